/*
 * Captures raw 16-bit PCM from an AudioRecord and writes it to a .pcm file under
 * Constants.mDirectoryPath. The constructor and setters fix the source, sample rate, channel mask
 * and call flag. startRecording then builds the AudioRecord, opens a file named from its session
 * id, and starts a worker thread that copies each read buffer to the stream while mIsRec is true.
 * stopRecording clears the flag, joins the thread and stops capture, and release frees the
 * AudioRecord and closes the file. Calls go in the order startRecording, stopRecording, release,
 * and sessionID needs the AudioRecord that startRecording creates.
 */
package com.sec.android.app.audiocoredebug.testhelper.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import com.sec.android.app.audiocoredebug.testhelper.utils.Constants;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {


    /**
     * Subdirectories for call captures, picked by sample rate in intializeAudioRecord; they are
     * relative to Constants.mDirectoryPath.
     */
    private static String mDirectoryPath_NB = "/Tx/nb/";
    private static String mDirectoryPath_WB = "/Tx/wb/";
    private static String mDirectoryPath_SWB = "/Tx/swb/";
    private static String mDirectoryPath_FBAND = "/Tx/fb/";

    private static String mRecordDirPath = "/Record/";
    private int bufferSize;
    private byte[] mBuffer;
    File mOutFile = null;
    private String mRecordPath;
    private AudioRecord mAudioRecord = null;
    /**
     * Volatile because the worker thread polls it while stopRecording clears it from the caller's
     * thread.
     */
    volatile boolean mIsRec;
    boolean fromCall = false;
    private int mAudioSource;
    private int mSamplerate;
    private int mChannels;
    Thread mRecordingThread;
    DataOutputStream mOutput;


    public AudioRecorder(int source, int sampleRate, int channels) {
        this(source, sampleRate, channels, false);
    }

    public AudioRecorder(int source, int sampleRate, int channels, boolean fromCall) {
        mChannels = channels;
        mSamplerate = sampleRate;
        mAudioSource = source;
        this.fromCall = fromCall;
        Log.e("TestAudio", "source" + source + " sampleRate " + mSamplerate + " channels " + mChannels + "fromCall "
                + this.fromCall);
    }

    public void setSource(int source) {
        this.mAudioSource = source;
    }

    public void setSampleRate(int sampleRate) {
        this.mSamplerate = sampleRate;
    }

    public void setFromCall(boolean fromCall) {
        this.fromCall = fromCall;
    }

    private void intializeAudioRecord() throws IOException {
        // The buffer is the platform minimum for this rate, mask and 16-bit encoding, and the
        // worker also uses it as its read size.
        bufferSize = AudioRecord.getMinBufferSize(mSamplerate, mChannels, AudioFormat.ENCODING_PCM_16BIT);

        Log.e("TestAudio", " sampleRate " + mSamplerate + " channels " + mChannels + "fromCall " + fromCall);
        mAudioRecord = new AudioRecord(mAudioSource, mSamplerate, mChannels, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        int session_id = mAudioRecord.getAudioSessionId();

        try {
            if (fromCall) {
                // Call recordings go to a Tx directory chosen by the sample rate
                String directory = mDirectoryPath_WB;
                String currentSessionType = "wb";
                // Rates other than the four listed keep the wb directory and tag. Example: 32000
                // Hz with session 25 gives mRecordPath /Tx/swb/Tx_swb25 and the file
                // Constants.mDirectoryPath + /Tx/swb/Tx_swb25.pcm.
                switch (mSamplerate) {
                    case 8000:
                        directory = mDirectoryPath_NB;
                        currentSessionType = "nb";
                        break;
                    case 16000:
                        directory = mDirectoryPath_WB;
                        break;
                    case 32000:
                        directory = mDirectoryPath_SWB;
                        currentSessionType = "swb";
                        break;
                    case 48000:
                        directory = mDirectoryPath_FBAND;
                        currentSessionType = "full_band_";
                        break;
                }

                mRecordPath = directory + "Tx_" + currentSessionType + session_id;



                // The prefixed directory only feeds the log line below; the file path is built
                // from mRecordPath.
                directory = Constants.mDirectoryPath + directory;
                Log.e("TestAudio", "Create AudioRec File at====> " + directory + "Tx" + session_id + "sample rate " + mSamplerate);
                mOutput = new DataOutputStream(new FileOutputStream(Constants.mDirectoryPath + mRecordPath + ".pcm"));
            } else {
                // Non-call captures go to /Record/Record plus the session id, e.g.
                // /Record/Record25.pcm for session 25.
                mRecordPath = mRecordDirPath + "Record" + session_id;
                Log.e("TestAudio", "Create AudioRec File at " + mRecordPath);
                mOutput = new DataOutputStream(new FileOutputStream(Constants.mDirectoryPath + mRecordPath + ".pcm"));
            }

        } catch (IOException e) {
            // The caller's startRecording fails with it, so no recording runs without its file.
            e.printStackTrace();
            throw e;
        }
    }

    public void startRecording() throws Exception {
        intializeAudioRecord();

        // Allocated only after intializeAudioRecord, because bufferSize is set there.
        mBuffer = new byte[bufferSize];

        try {
            mAudioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // A failed start reaches the caller as a plain Exception, and no worker thread is
            // started.
            throw new Exception("Audio Record start exception");
        }
        Log.e("TestAudio", "rec session ====>>" + mAudioRecord.getAudioSessionId());
        mIsRec = true;

        mRecordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads up to bufferSize bytes per pass. Zero or negative counts, which
                // AudioRecord returns on errors, are skipped, and write failures are ignored, so
                // the loop ends only when mIsRec turns false.
                while (mIsRec) {
                    int count = mAudioRecord.read(mBuffer, 0, bufferSize);
                    try {
                        if (mOutput != null && count > 0)
                            mOutput.write(mBuffer, 0, count);

                    } catch (IOException e) {
                    }
                }

            }
        });

        mRecordingThread.start();

    }

    /**
     * Clears the flag, then waits for the thread to leave its loop before the AudioRecord is
     * stopped under it. A second call returns at once.
     */
    public void stopRecording() {
        if (!mIsRec)
            return;
        mIsRec = false;
        try {
            mRecordingThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mAudioRecord.stop();

    }

    /**
     * Call after stopRecording, since the worker thread reads from the AudioRecord and writes to
     * the stream while mIsRec is true.
     */
    public void release() {
        if (mAudioRecord != null)
            mAudioRecord.release();
        try {
            if (mOutput != null)
                mOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isRecording() {
        return mIsRec;
    }

    public int sessionID() {
        return mAudioRecord.getAudioSessionId();
    }

    /**
     * The path has no directory prefix or .pcm extension, e.g. /Record/Record25, and is null
     * before startRecording.
     */
    public String getRecordPath() {
        return mRecordPath;
    }
}
