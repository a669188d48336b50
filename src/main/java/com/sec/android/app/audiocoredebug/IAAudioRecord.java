/*
 * Declares static native create and delete calls; this class loads no library itself.
 */
package com.sec.android.app.audiocoredebug;

public class IAAudioRecord {
    public static native boolean create();

    public static native void delete();
}
