package com.bradario.Multimeter.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public class ProcessTool {

    /**
     * Ends the app: closes the calling screen's task and kills this process.
     */
    public static void killProcess(Context context) {
        // Other contexts have no task to finish, but the process is killed all the same.
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
        Process.killProcess(Process.myPid());
    }
}
