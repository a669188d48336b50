/*
 * Copies microphone input straight to an AudioTrack so the captured sound plays back live, with an
 * optional LoudnessEnhancer on the track's session. Start builds the recorder and track once,
 * starts both and launches a thread that keeps reading from the recorder and writing to the track
 * while mIsRec is set. Stop halts both objects and clears the flag but keeps them for the next
 * Start. The enhancer toggle and gain bar act only once a session is running.
 */
package com.sec.android.app.audiocoredebug.testhelper.playback;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sec.android.app.audiocoredebug.R;

/**
 * Activity class for loop back recording.This first reads data from microphone and set it back to the AudioFlinger using audio Trac.
 */
public class LoopBackActivity extends Activity {

  private Button startBtn, stopBtn;
  ToggleButton btnLE;
  SeekBar seekBarLoudness;

  AudioRecord mAudioRecord;
  AudioTrack mAudioTrack;
  LoudnessEnhancer mLoundnessEnhancer;

  /**
   * Read once when the activity is constructed; per-chunk read logs appear only when the tag is
   * loggable at debug.
   */
  private boolean DEBUG = Log.isLoggable("TestAudio", Log.DEBUG);

  /**
   * The recorder's fixed format; the track uses the public fields below, which start at the same
   * 44100 Hz mono.
   */
  private final int RECORDER_SAMPLERATE = 44100;
  private final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
  private final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
  private int mAudioSource = MediaRecorder.AudioSource.MIC;


  private int mMinBufferSize;
  private int mRecBufferSize;
  private byte[] mBuffer;

  private Thread mRecordingThread = null;
  /**
   * Shared between the UI thread and the copy thread; the copy thread loops while it is set.
   */
  private volatile boolean mIsRec = false;

  int mProgress = 100;

  /**
   * see {@link AudioManager} stream type.
   */
  public int mStreamType = AudioManager.STREAM_SYSTEM;
  /**
   * sample rate see {@link AudioTrack#getSampleRate()}
   */
  public int mSampleRate = 44100;
  /**
   * see {@link AudioFormat#CHANNEL_OUT_STEREO} {@link AudioFormat#CHANNEL_OUT_MONO}.
   */
  public int mChannelConf = AudioFormat.CHANNEL_OUT_MONO;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_loop_back);
    Log.d("TestAudio", "onCreate " + DEBUG);

    startBtn = (Button) findViewById(R.id.btn_start);
    stopBtn = (Button) findViewById(R.id.btn_stop);
    btnLE = (ToggleButton) findViewById(R.id.btn_loudness);
    seekBarLoudness = (SeekBar) findViewById(R.id.seekBarLoudness);

    stopBtn.setEnabled(false);
    btnLE.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggling while idle does nothing; the enhancer is made on the first toggle during a
        // session.
        if (mIsRec) {
          if (mLoundnessEnhancer == null) {
            // Bound to the track's session, and the track is reused across sessions, so the
            // enhancer is made only once.
            mLoundnessEnhancer = new LoudnessEnhancer(mAudioTrack.getAudioSessionId());
          }
          if(isChecked)
          {
            mLoundnessEnhancer.setEnabled(true);
          }
          else
          {
            mLoundnessEnhancer.setEnabled(false);
          }

        }
      }
    });

    seekBarLoudness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mLoundnessEnhancer == null) {
          return;
        }
        // Position 0 is ignored, so the last nonzero gain stays in effect.
        if (progress == 0) {
          return;
        }
        mProgress = progress;
        // The bar position is passed as the enhancer's target gain in millibels, so 100 means 1
        // dB.
        mLoundnessEnhancer.setTargetGain(mProgress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
  }

  @Override
  protected void onDestroy() {
    // Ends the copy thread and frees the enhancer, track and recorder.
    mIsRec = false;
    if (mLoundnessEnhancer != null)
      mLoundnessEnhancer.release();
    if (mAudioTrack != null)
      mAudioTrack.release();
    if (mAudioRecord != null)
      mAudioRecord.release();
    super.onDestroy();
  }

  /**
   * onclick listener for the start button
   *
   * @param view {@link View}
   */
  public void startLoopBack(View view) {

    if (mIsRec) {
      Toast.makeText(getApplicationContext(), "Already active ", Toast.LENGTH_SHORT).show();
      return;
    }

    startBtn.setEnabled(false);
    stopBtn.setEnabled(true);
    init();
    startLoop();
  }

  /**
   * starts recording on AudioRecord and starts loop back on new thread
   */
  public void startLoop() {

    // One buffer sized to the recorder buffer is reused for every read.
    mBuffer = new byte[mRecBufferSize];

    try {
      // If either start throws, mIsRec stays false, the copy thread never starts and Start is
      // offered again.
      mAudioTrack.play();
      mAudioRecord.startRecording();
    } catch (IllegalStateException e) {
      e.printStackTrace();
      startBtn.setEnabled(true);
      stopBtn.setEnabled(false);
      return;
    }

    // Set only after both starts succeed, which lets the copy thread's loop begin.
    mIsRec = true;

    mRecordingThread = new Thread(new Runnable() {

      @Override
      public void run() {
        while (mIsRec) {
          if (DEBUG) Log.e("TestAudio", "read ++ ");
          // Non-blocking, so the count passed on may be 0 when nothing is ready yet and the loop
          // spins.
          int read = mAudioRecord.read(mBuffer, 0, mRecBufferSize, AudioRecord.READ_NON_BLOCKING);
          if (DEBUG) Log.e("TestAudio", "read -- ");
          writeToTrack(mBuffer, read);
        }
      }
    });
    mRecordingThread.start();
  }

  /**
   * write bytes to the track
   *
   * @param buffer byte array
   * @param pLen   bytes to be written
   */
  public void writeToTrack(byte[] buffer, int pLen) {

    if (mIsRec) {
      // Non-blocking, so bytes the track cannot take right now are dropped, not queued.
      mAudioTrack.write(buffer, 0, pLen, AudioTrack.WRITE_NON_BLOCKING);
    }
  }

  /**
   * stop AudioRecord and AudioTrack
   *
   * @param view {@link View}
   */
  public void release(View view) {

    if (!mIsRec) {
      Toast.makeText(getApplicationContext(), "Nothing active ", Toast.LENGTH_SHORT).show();
      return;
    }

    // The objects are stopped but not released; the next Start reuses them, and onDestroy releases
    // them.
    mAudioTrack.stop();
    mAudioRecord.stop();

    mIsRec = false;
    startBtn.setEnabled(true);
    stopBtn.setEnabled(false);
  }

  /**
   * create and initialize the  AudioRecord and AudioTrack
   */
  public void init()
  {
    // Built only on the first Start; later changes to the public format fields are not applied.
    if (mAudioTrack == null) {
      mMinBufferSize = AudioTrack.getMinBufferSize(mSampleRate, mChannelConf,
        RECORDER_AUDIO_ENCODING);
      mAudioTrack = new AudioTrack(mStreamType, mSampleRate, mChannelConf,
        RECORDER_AUDIO_ENCODING, mMinBufferSize, AudioTrack.MODE_STREAM);
    }

    if (mAudioRecord == null) {
      mRecBufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS,
        RECORDER_AUDIO_ENCODING);
      // The recorder buffer is raised to at least the track's minimum, so one read can hold a full
      // track buffer.
      if (mRecBufferSize < mMinBufferSize) {
        mRecBufferSize = mMinBufferSize;
      }
      mAudioRecord = new AudioRecord(mAudioSource,
        RECORDER_SAMPLERATE, RECORDER_CHANNELS,
        RECORDER_AUDIO_ENCODING, mRecBufferSize);
    }

    Log.e("TestAudio", "Size Track " + mMinBufferSize + " Record" + mRecBufferSize);
  }

}
