package com.android.frameworks.gofservicetests.utils.log;

import java.io.IOException;

/**
 * Access to the device log that ThreadtimeLog lines are read from.
 */
public class LogCapture {

    /** Clears the device log ("logcat -c") and waits until that is done. */
    public static void clearLog() throws IOException, InterruptedException {
        Runtime.getRuntime().exec("logcat -c").waitFor();
    }
}
