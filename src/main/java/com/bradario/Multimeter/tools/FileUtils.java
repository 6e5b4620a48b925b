package com.bradario.Multimeter.tools;

import java.io.File;

public class FileUtils {

    public static boolean renameFile(String oldPath, String newPath) {
        return new File(oldPath).renameTo(new File(newPath));
    }

    public static boolean deleteLocalFile(String path) {
        return new File(path).delete();
    }
}
