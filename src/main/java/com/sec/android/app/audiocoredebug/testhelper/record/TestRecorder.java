/*
 * Wraps an AudioRecorder and a MediaRecord built with the same source, rate, channel mask and call
 * flag, and forwards start, stop, path and session calls to the one chosen by the useAudioRecord
 * flag. The constructor and each setStereo call rebuild both through init. startRecording pushes
 * the settings into the chosen recorder before starting it, and release frees both.
 */
package com.sec.android.app.audiocoredebug.testhelper.record;

import android.content.Context;
import android.media.AudioFormat;
import android.util.Log;

public class TestRecorder {

    private int source;
    private int sampleRate;
    private int mChannel = AudioFormat.CHANNEL_IN_MONO;
    private boolean useAudioRec = false;
    private boolean isCall = false;
    private boolean isStereoRec = false;

    private AudioRecorder mAudioRec;
    private MediaRecord mMediaRec;
    private RecordingHomeActivity.Settings settings;
    /**
     * isCall goes to both recorders when they are built and again to setFromCall at start.
     */
    TestRecorder(int sampleRate, int source, boolean useAudioRecord, boolean isCall) {
        this.sampleRate = sampleRate;
        this.source = source;
        this.useAudioRec = useAudioRecord;
        this.isCall = isCall;
        init();
    }

    /**
     * Rebuilds both recorders, with mChannel following the last setStereo.
     */
    public void init() {
        // When this runs from the constructor isStereoRec is still false, so the first pair is
        // mono until setStereo(true) rebuilds them with the stereo mask.
        mChannel = isStereoRec ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        mAudioRec = new AudioRecorder(source, sampleRate, mChannel, isCall);
        mMediaRec = new MediaRecord(source, sampleRate, mChannel, isCall);
        Log.d("TestAudio", "start rec with " + source + " " + sampleRate + " " + mChannel);
    }

    public void setStereo(boolean isStereoRec) {
        this.isStereoRec = isStereoRec;
        init();
    }

    public void startRecording() throws Exception {
        // Both recorders are made again only if either one is missing.
        if (mAudioRec == null || mMediaRec == null) {
            init();
        }

        setParams();

        if (useAudioRec) {
            Log.i("TestAudio", "AudioRecord Recording ++");
            mAudioRec.startRecording();
        } else {
            Log.i("TestAudio", "MediaRecord Recording ++");
            mMediaRec.startRecording();
        }
    }

    public void setParams() {
        // The snapshot holds the values in effect for this start; only the recorder that will run
        // receives the setters below.
        settings = new RecordingHomeActivity.Settings(source, mChannel, useAudioRec, sampleRate);

        if (useAudioRec) {
            mAudioRec.setSource(source);
            mAudioRec.setSampleRate(sampleRate);
            mAudioRec.setFromCall(isCall);
        } else {
            mMediaRec.setSource(source);
            mMediaRec.setSampleRate(sampleRate);
            mMediaRec.setFromCall(isCall);
        }
        Log.i("TestAudio", (useAudioRec ? " AudioRec" : " MediaRec") +
                " source" + source + " SampleRate " + sampleRate + " isCall " + isCall);
    }

    public void stopRecording() {
        Log.i("TestAudio", (useAudioRec ? " AudioRec" : " MediaRec") + "stop Recording ++");
        if (useAudioRec) {
            mAudioRec.stopRecording();
        } else {
            mMediaRec.stopRecording();
        }
    }

    public void setContext(Context context) {
        if (mMediaRec != null) {
            mMediaRec.setContext(context);
        }
    }

    @Override
    public String toString() {
        // The fields are joined without separators, e.g. Media Record source 1sr 48000; the
        // session part is added only for AudioRecord.
        String info = useAudioRec ? "Audio Record " : "Media Record ";
        info += "source " + source;
        info += "sr " + sampleRate;
        info += useAudioRec ? (" session " + mAudioRec.sessionID()) : "";
        return info;
    }

    public void release() {
        Log.e("TestAudio", " release");
        // Both recorders are released, whichever one did the recording.
        if (mAudioRec != null) {
            mAudioRec.release();
        }
        if (mMediaRec != null) {
            mMediaRec.release();
        }
    }

    public String getRecordPath() {
        return useAudioRec ? mAudioRec.getRecordPath() : mMediaRec.getRecordPath();
    }

    public int sessionID() { return useAudioRec ? mAudioRec.sessionID() : mMediaRec.sessionID(); }
}
