/*
 * Shared static tables for the test helper: band names, sample rates, sound file labels, a storage
 * path, and names for audio stream type numbers. All of them are built when the class loads, and
 * mDirectoryPath is fixed at that point from the external storage directory.
 */
package com.sec.android.app.audiocoredebug.testhelper.utils;

import android.os.Environment;

public class Constants {
    public static String[] bandTypes = {"NB", "WB", "SWB"};
    public static String mExtStorageDirectory;
    public static String mDirectoryPath = Environment.getExternalStorageDirectory().toString() + "/TestAudio/";
    public static final String[] mStreams = new String[17];
    static {
        // Static initializers run in text order, so this block has to come after the array is
        // created. It fills index i with streamToString(i), e.g. mStreams[3] is "MUSIC:", and the
        // -1 name never lands in the array.
        for (int i = 0; i < 17; i++)
            mStreams[i] = streamToString(i);
    }
    public static String mFileName = "file_name";
    public static String fileNames[] = {"Default (0.mp3) ", "Silence (1.mp3) ", "Custom (2.mp3)", };
    public static int SampleRate[] = {8000, 16000, 32000, 44100, 48000, 88200, 96000, 192000};

    /**
     * 0 gives 8000, 1 gives 16000, 2 gives 32000, and any other position falls back to 16000.
     */
    public static int getSampleRateForBand(int pos)
    {
        switch (pos) {
            case 0:
                return 8000;
            case 1:
                return 16000;
            case 2:
                return 32000;
            default:
                return 16000;
        }
    }

    public static String streamToString(int sType) {
        switch (sType) {
            case -1:
                return "AUDIO_STREAM_DEFAULT";
            case 3:
                return "MUSIC:";
            case 2:
                return "RING";
            case 1:
                return "SYSTEM";
            case 0:
                return "VOICE_CALL";
            case 4:
                return "ALARM";
            case 9:
                return "TTS";
            case 15:
                return "SEC_VOICE_COMMUNICATION";
            case 16:
                return "VOICENOTE";
            case 5:
                return "NOTIFICATION";
            case 6:
                return "BLUETOOTH_SCO";
            case 8:
                return "DTMF";
            case 13:
                return "FM_RADIO";
            case 10:
                return "ACCESSIBILITY";
            case 7:
                return "ENFORCED_AUDIBLE";
            case 14:
                return "VIDEO_CALL";
            case 11:
                return "REROUTING";
            case 12:
                return "PATCH";
            default:
                return "default";
        }
    }
}
