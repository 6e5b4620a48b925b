package com.bradario.Multimeter.tools;

import java.io.File;

public class FileUtils {

    public static boolean renameFile(String oldPath, String newPath) {
        // A file already at the new path is kept: the rename fails instead of replacing it.
        File target = new File(newPath);
        return !target.exists() && new File(oldPath).renameTo(target);
    }

    public static boolean deleteLocalFile(String path) {
        return new File(path).delete();
    }
}
