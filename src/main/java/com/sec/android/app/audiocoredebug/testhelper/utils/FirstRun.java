package com.sec.android.app.audiocoredebug.testhelper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;

/**
 * On the app's first run, makes the folders under Constants.mDirectoryPath that the recorders
 * write into; later runs do nothing. Only the constructor does work.
 */
public class FirstRun {
    private static final String PREFS = "first_run";
    private static final String KEY_DONE = "done";
    private static final String[] DIRS = {"Record", "Tx/nb", "Tx/wb", "Tx/swb", "Tx/fb"};

    public FirstRun(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONE, false)) return;

        for (String dir : DIRS) {
            File f = new File(Constants.mDirectoryPath + dir);
            if (!f.isDirectory() && !f.mkdirs()) {
                Log.e("FirstRun", "could not create " + f);
            }
        }
        prefs.edit().putBoolean(KEY_DONE, true).apply();
    }
}
