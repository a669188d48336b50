/*
 * Records audio with MediaRecorder, in its default format and encoder, to one of two fixed files
 * under Constants.mDirectoryPath chosen by the call flag. The constructor and setters fix the
 * source, sample rate, channel mask and call flag. startRecording creates, prepares and starts a
 * recorder from them, and stopRecording stops and releases it. A Context set through setContext is
 * only used to show a toast when prepare fails.
 */
package com.sec.android.app.audiocoredebug.testhelper.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.sec.android.app.audiocoredebug.testhelper.utils.Constants;

public class MediaRecord {

    MediaRecorder recorder;
    int mInputSource = MediaRecorder.AudioSource.MIC;

    boolean mIsRecording = false;
    int sampleRate = 48000;

    /**
     * The file names are fixed, so each new recording of the same kind overwrites the previous
     * file.
     */
    public static String callPath = Constants.mDirectoryPath + "/vowifi.wav";
    public static String recordPath = Constants.mDirectoryPath + "/MediaRecord.wav";

    boolean isCall = false;
    int mChannels = AudioFormat.CHANNEL_IN_MONO;
    Context mContext = null;


    /**
     * channels is an AudioFormat input mask, not a count; startRecording maps CHANNEL_IN_MONO to 1
     * and any other mask to 2.
     */
    MediaRecord(int source, int sampleRate, int channels, boolean isCall) {
        this.mInputSource = source;
        this.sampleRate = sampleRate;
        this.isCall = isCall;
        this.mChannels = channels;
    }

    public void startRecording() throws Exception {
        recorder = new MediaRecorder();
        Log.e("TestAudio", "source " + mInputSource + " mChannels " +
                (mChannels==AudioFormat.CHANNEL_IN_MONO?1:2) + " sr " + sampleRate);
        recorder.setAudioSource(mInputSource);
        recorder.setAudioChannels(mChannels==AudioFormat.CHANNEL_IN_MONO?1:2);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        recorder.setAudioSamplingRate(sampleRate);
        if (isCall)
            recorder.setOutputFile(callPath);
        else
            recorder.setOutputFile(recordPath);
        try {
            recorder.prepare();
        } catch (Exception e) {
            createToast("exception =>>>>>>>>>");
            e.printStackTrace();
            // The cause is printed and replaced by a generic Exception, so the caller learns only
            // that recording failed, and start is never reached.
            throw new Exception(" media record failed ");
        }
        recorder.start();

        mIsRecording = true;
    }


    public void stopRecording() {
        // Only a started recorder is stopped; a second call, or one made before startRecording,
        // does nothing.
        if (recorder != null && mIsRecording) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // MediaRecorder throws when stopped before it received any audio, e.g. right
                // after start; the recorder is still released.
                e.printStackTrace();
            }
            recorder.release();
            mIsRecording = false;

        }
    }


    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setSource(int mInputSource) {
        this.mInputSource = mInputSource;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setFromCall(boolean fromCall) {
        this.isCall = fromCall;
    }

    public void createToast(String text) {
        if (mContext == null)
             return;

        Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0,
                0);
        toast.show();
    }

    public void release() {
        if (recorder != null)
            recorder.release();
    }

    /**
     * Always 0; no session id is read from the MediaRecorder, unlike AudioRecorder.sessionID.
     */
    public int sessionID() {
        return 0;
    }

    /**
     * Returns the full file path chosen by the call flag, including the directory and the .wav
     * extension, unlike AudioRecorder's relative path.
     */
    public String getRecordPath() {

        return isCall ? callPath : recordPath;
    }

}
