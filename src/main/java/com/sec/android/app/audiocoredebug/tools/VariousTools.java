/*
 * Controls audio debug features through the platform AudioManager, and copies dump or log files
 * between directories. The instance methods each send or query a key=value audio parameter on the
 * manager obtained in the constructor. A few read persistent system properties instead, and none
 * keeps state beyond that manager. The nested copyThread works apart from any instance: it scans
 * one directory and, on its own thread, copies the files whose extension fits its mode into
 * another directory, one at a time.
 */
package com.sec.android.app.audiocoredebug.tools;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemProperties;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class VariousTools {
    /**
     * Paths are built once at class initialization from the data and external storage roots, so
     * they reflect those roots as reported when the class first loads; several of these constants
     * resolve to the same path.
     */
    public static final String                   DUMP_FILE_DIR = Environment.getDataDirectory() + "/snd/audiopcm",
                                                 LOG_FILE_DIR = Environment.getDataDirectory() + "/snd/audiopcm",
                                                 DUMP_FILE_DIR_MPS = Environment.getDataDirectory() + "/misc/media",
                                                 SDCARD_PCM_DIR = Environment.getExternalStorageDirectory().getPath()+
                                                                                                "/audiopcm",
                                                 SDCARD_LOG_DIR = Environment.getExternalStorageDirectory().getPath()+
                                                                                                "/audiolog",
                                                 SYSTEM_PCM_DUMP_DIR = Environment.getDataDirectory() +
                                                                                            "/log/audiopcm",
                                                 VENDOR_PCM_DUMP_DIR = Environment.getDataDirectory() +
                                                                                            "/vendor/log/audiopcm",
                                                 MPS_PCM_DUMP_DIR = Environment.getDataDirectory() +
                                                                                            "/misc/media",
                                                 SDCARD_PCM_DUMP_DIR = Environment.getExternalStorageDirectory().
                                                                                              getPath() + "/log/audiopcm",
                                                 ALWAYSDUMP_DIR = Environment.getDataDirectory() +
                                                                                            "/log/audiopcm/alwaysdump",
                                                 SDCARD_ALWAYSDUMP_DIR = Environment.getExternalStorageDirectory()
                                                                                              .getPath() +
                                                                                            "/log/audiopcm/alwaysdump";

    private final Context mContext;
    private AudioManager mAudioManager;

    /**
     * Every instance method calls through the manager fetched here, so the context must be able to
     * supply the audio service.
     */
    public VariousTools(Context context) {
        mContext = context;
        if (mAudioManager == null)
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The value is passed through as given, and the return is always 0 whatever the audio layer
     * does with the request.
     */
    public int setDump(int on) {
        mAudioManager.setParameters("g_pcm_dump_state=" + on);
        return 0;
    }

    /**
     * The argument forms the value half of the query; the result is true only when the reply is
     * exactly "on", and any other reply, including an empty one, gives false.
     */
    public boolean isDumpOn(String dump_string) {
        String value = mAudioManager.getParameters("g_pcm_dump_state=" + dump_string);
        Log.i("AudioVariousTools","isDumpOn(" + dump_string + ")=\"" + value + "\"");
        return value.equals("on");
    }

    /**
     * Reads a persistent system property instead of asking the audio manager, and counts it as on
     * if its text contains a 1 anywhere, so "1" and "10" both give true and an unset, empty
     * property gives false.
     */
    public boolean getDumpLogStatus() {
        return (SystemProperties.get("persist.audio.dumpstate").contains("1")) ? true :false;
    }

    /**
     * Sends one of two fixed codes on the same dump parameter that setDump uses; the matching
     * getter reads a system property, so the two agree only if whatever handles the parameter also
     * updates that property.
     */
    public void setDumpLogStatus(boolean enable) {
        if (enable) {
            mAudioManager.setParameters("g_pcm_dump_state=19");
        } else {
            mAudioManager.setParameters("g_pcm_dump_state=20");
        }
    }

    /**
     * Same contains-1 rule as getDumpLogStatus, applied to a separate property.
     */
    public boolean getDumpFileLogStatus() {
        return (SystemProperties.get("persist.audio.filedumpstate").contains("1")) ? true :false;
    }

    /**
     * Uses its own pair of codes on the shared dump parameter, distinct from the pair in
     * setDumpLogStatus.
     */
    public void setDumpFileLogStatus(boolean enable) {
        if (enable) {
            mAudioManager.setParameters("g_pcm_dump_state=21");
        } else {
            mAudioManager.setParameters("g_pcm_dump_state=22");
        }
    }

    public void setGoogleResamplerEnabled(boolean enabled) {
        // The %s argument is a fixed word, so the default locale does not change the string;
        // enabled false gives the key followed by =false.
        final String param = String.format(Locale.getDefault(), "g_effect_google_resampler_enable=%s",
                                           enabled ? "true" : "false");

        Log.i("AudioVariousTools", "setGoogleResamplerEnabled(\"" + param + "\")");
        mAudioManager.setParameters(param);
    }

    public boolean isGoogleResamplerEnabled() {
        // The query key carries "=true", and only a reply of exactly "true" counts as enabled; any
        // other reply reads as disabled.
        final String key = "g_effect_google_resampler_enable=true";
        final String value = mAudioManager.getParameters(key);

        Log.i("AudioVariousTools", "isGoogleResamplerEnabled()=\"" + value + "\"");
        return "true".equals(value);
    }

    public boolean getAPCallPcmDumpState() {
        // Unlike isDumpOn, the key has no value part; only an exact "on" reply gives true.
        return mAudioManager.getParameters("g_pcm_dump_ap_call_state").equals("on");
    }

    public void setAPCallPcmDumpState(boolean enable) {
        if (enable) {
            mAudioManager.setParameters("g_pcm_dump_ap_call_state=on");
        } else {
            mAudioManager.setParameters("g_pcm_dump_ap_call_state=off");
        }
    }

    /**
     * Static, so it holds no reference to a VariousTools instance; callers give it a source and a
     * target directory and start it, and run reports outcomes only through the log.
     */
    public static class copyThread extends Thread {
        /**
         * False selects dump mode, which takes the pcm, log and raw extensions; true selects
         * audio-log mode, which takes the logs extension only.
         */
        boolean     mAudioLog = false;
        File sourceF;
        File targetF;

        public copyThread(File sf, File tf) {
            sourceF = sf;
            targetF = tf;
        }

        public copyThread(File sf, File tf, boolean mAudioLog) {
            sourceF = sf;
            targetF = tf;
            this.mAudioLog = mAudioLog;
        }

        @Override
        public void run() {
            File tempF;

            // listFiles returns null when the source is not a directory or cannot be read, which
            // ends the run with a log line; an empty directory simply copies nothing.
            File[] fileList = sourceF.listFiles();
            if (fileList != null) {
                for (File fileName : fileList) {
                    String name = fileName.getName();
                    // lastIndexOf gives -1 when there is no dot, so the whole name becomes the
                    // extension: "a.b.pcm" yields "pcm", but "README" yields "README" and is
                    // skipped; matching is case-sensitive.
                    String ext = name.substring(name.lastIndexOf(".") + 1, name.length());

                    Log.e("AudioVariousTools", "FILE " + name);

                    // Audio logs copy only ".logs" files; otherwise only dump files are copied
                    if (mAudioLog) {
                        if (!("logs").equals(ext)) {
                            Log.e("AudioVariousTools", "skip ");
                            continue;
                        }
                    } else if (!("pcm").equals(ext) && !("log").equals(ext) && !("raw").equals(ext)) {
                        Log.e("AudioVariousTools", "skip ");
                        continue;
                    }

                    // The copy keeps the source name inside the target directory, and
                    // FileOutputStream truncates any existing file of that name.
                    tempF = new File(targetF.getAbsolutePath() + File.separator + fileName.getName());
                    FileInputStream input = null;
                    FileOutputStream output = null;

                    try {
                        input = new FileInputStream(fileName);
                        output = new FileOutputStream(tempF);
                        // Copies in 4096-byte chunks, writing only the count read each time, so
                        // the last partial chunk is not padded.
                        byte[] buf = new byte[4096];
                        int size;

                        while((size = input.read(buf)) != -1) {
                            output.write(buf, 0, size);
                        }
                    } catch (FileNotFoundException e) {
                        // A missing target directory or an unopenable source lands here; the
                        // failure is only logged and the loop moves on to the next file.
                        Log.e("AudioVariousTools", "skip this file cause of FileNotFoundException");
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Read or write errors after opening are also logged and skipped, which
                        // can leave a partly written target file.
                        Log.e("AudioVariousTools", "skip this file ");
                        e.printStackTrace();
                    } finally {
                        // Streams are closed for each file inside the loop, so handles do not pile
                        // up across a large directory.
                        try {
                            if (input != null) {
                                input.close();
                            }
                            if (output != null) {
                                output.close();
                            }
                        } catch (IOException e) {
                            Log.e("AudioVariousTools", "skip this file finally ");
                            e.printStackTrace();
                        }
                    }
                }
            } else{
                Log.e("AudioVariousTools", "no file!!");
            }
        }
    }
}
