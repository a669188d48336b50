/*
 * Declares static native calls (create with two flags returning a boolean, setSilence, delete);
 * this class loads no library itself.
 */
package com.sec.android.app.audiocoredebug;

public class IAAudioPlayback {
    public static native boolean create(boolean usePVStream, boolean useVolControl);

    public static native void delete();

    public static native void setSilence(boolean isSilence);
}
