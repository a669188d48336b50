package com.sec.android.app.audiocoredebug.testhelper.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Small UI helpers shared by the test helper classes.
 */
public class Helper {

    /** Shows msg in a short toast. */
    public static void createToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
