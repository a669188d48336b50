/*
 * Runs a factory echo test that plays a looping tone through a routed output while recording
 * stereo input, turns each read buffer into two RMS levels with FactoryRMS, and grades those
 * levels against per-item min~max specs. The request code in the launching intent picks the spec
 * strings, the static TestInfo thresholds and the recorder subclass; onCreate builds one TestInfo
 * per spec and binds its row views. Gaining window focus calls testStart, and losing focus or
 * pausing calls testStop. A background thread in AudioRecording reads audio, drops the first
 * mDropCount levels and posts the rest through mHandler, so update and TestInfo.addMeasure run on
 * the UI thread. The sequential recorder subclasses switch output path, mic selection and
 * mic-check parameter from the recording thread after each MEASURE_MAX_COUNT readings, and a run
 * in which every item passes sets RESULT_OK and finishes.
 */
package com.sec.android.app.audiocoredebug.testhelper.factorytest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.android.app.audiocoredebug.R;

import java.util.ArrayList;

import sec.audio.solution.FactoryRMS;

/**
 * Holds state shared by the inner recorder and player classes: mAudioPlayer, mMediaPlayer,
 * mInputMicSelector, mTestItemInfo and mDropCount are reached from the recording thread as well as
 * from the UI thread.
 */
public class UIEchoTestActivity extends Activity implements View.OnClickListener {

    /**
     * Handler message that ends the run for request code 95; its value differs from
     * AudioRecording.UPDATE_RMS (0) and UPDATE_RMS_MIC2_MIC3 (1), which share the same switch in
     * mHandler.
     */
    private static final int TEST_FINISH = 4;

    // set spk, rcv, ear volume(%)
    public static final int[] volume = new int[]{80, 100, 80};

    // set 0:spk, 1:rcv, 3:hdmi, 4:off
    public static final int[] audio_path = new int[]{0, 1, 0};

    private final String[] AUDIO_PATH = {"spk","rcv","ear", "hdmi", "off", "always_mic_on", "speaker-l", "speaker-r", "spk1", "spk2", "spk3", "spk4", "spk1spk2", "spk3spk4"};

    /**
     * Number of RMS readings the recording thread discards after each start or route switch,
     * compared against AudioRecording.initDataFlag; getPath raises it to 2 during onCreate, before
     * any recording starts.
     */
    public int mDropCount = 1;
    FactoryRMS mFactoryRMS;
    /**
     * Set by SetKindOfTest from the number of spec entries; setTestMicPath reads it to choose the
     * mic path and testStart to choose the three-phase recorder.
     */
    public int MicTestCase = 0; // MicTestCase = 1 : one mics , MicTestCase =2 : Two mics ,MicTestCase =3 - three mics
    /**
     * One entry per comma-separated spec from setTestItemInfo, rebuilt on each retest; update
     * feeds element i the i-th value of each posted reading.
     */
    TestInfo[] mTestItemInfo;
    Button mRetestButton;
    Button mExitButton;
    private AudioManager mAudioManager;
    private boolean mCmdTestMode = false;
    /**
     * Request code from the launching intent, 2020 when absent; it selects the spec, thresholds,
     * UI rows, recorder subclass and the way update finishes the activity.
     */
    protected int TEST_ID = -1;
    private AudioPlayer mAudioPlayer;
    private AudioRecording mAudioRecording;
    /**
     * Gates the automatic restart after retest; it is only ever assigned false, so retest always
     * calls testStart.
     */
    private boolean mIscheckingJig = false;
    InputMicSelector mInputMicSelector;
    private String CheckMode = "";
    private String BASELUX = "100";
    private String DataDestpath = "/data/log";
    private String MicEchoFilePath = DataDestpath + "/15MicEchoData.txt";
    /**
     * Chooses the mic path for the third phase of AudioRecordingMic1Mic2Mic3Sequentially; it
     * starts false and nothing in this class sets it.
     */
    private static boolean mIsSupportDualSPKTest = false;
    /**
     * Single player used by AudioPlayer.playSound, isPlayingSound and stopSound; null when no tone
     * is loaded, which isPlayingSound reports as not playing.
     */
    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("TestAudio", "Echo test enter");

        // The player must exist before setTestFeature runs, because that method enables or
        // disables it per request code.
        mAudioPlayer = new AudioPlayer(this);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer = null;
        mFactoryRMS = new FactoryRMS();

        // A missing requestCode falls back to 2020, the single-item case; isCmd is read as a flag
        // where any non-zero value means command mode.
        TEST_ID = getIntent().getIntExtra("requestCode", 2020);
        mCmdTestMode = getIntent().getIntExtra("isCmd", 0) != 0;
        Log.e("EchoTest", "onCreate: TEST_ID: " + TEST_ID);
        Log.e("EchoTest", "onCreate: mCmdTestMode: " + mCmdTestMode);

        // Writes the static TestInfo thresholds before any TestInfo is created; these statics are
        // shared by every TestInfo and keep their values across activity instances in the same
        // process.
        setTestFeature(TEST_ID);
        setContentView(R.layout.activity_factorytest_echotest);

        // Save Spec Min/Max
        setTestItemInfo(TEST_ID);

        // Outside command mode the jig-check flag is forced off, so a retest restarts the run at
        // once.
        if (!mCmdTestMode) {
            mIscheckingJig = false;
        }
        // initUI indexes mTestItemInfo, so it must follow setTestItemInfo; it also binds the
        // retest and exit buttons that testStart disables and testStop enables.
        initUI(TEST_ID);

        SetUIRate();

        // Both run before the window gains focus, so the first testStart already sees the
        // overwritten volumes and a drop count of 2.
        getVolume();
        getPath();
    }

    /**
     * Fills the phase volumes from a fixed spec string; the array is static, so the values persist
     * for later activity instances.
     */
    protected void getVolume() {
        String testcase = "";
        testcase = "VOLUME(70,85)";

        Log.e("EchoTest", "getVolume: testcase : " + testcase);

        // Worked through: substring(7) strips the seven characters of "VOLUME(" leaving "70,85)",
        // the cut at ")" leaves "70,85", and the split then writes volume[0]=70 and volume[1]=85
        // while volume[2] keeps 80.
        testcase = testcase.substring(7);
        testcase = testcase.substring(0, testcase.indexOf(")"));
        testcase = testcase.trim();
        String[] arraySpec = testcase.split(",");

        for (int i = 0; i < arraySpec.length; i++) {
            volume[i] = Integer.parseInt(arraySpec[i]);
            Log.e("EchoTest", "getVolume: volume " + i + ": " + volume[i]);
        }
    }

    /**
     * Sets the drop count from a fixed string: the VOLUME spec assigned first is only logged, then
     * replaced by "2", so mDropCount becomes 2.
     */
    protected void getPath() {
        String testcase = "";
        testcase = "VOLUME(70,85)";

        Log.e("EchoTest", "getPath: testcase : " + testcase);

        testcase = "2";

        // Integer.valueOf returns a boxed value that is unboxed into the int field; non-numeric
        // text here would throw NumberFormatException.
        mDropCount = Integer.valueOf(testcase);
        Log.e("EchoTest", "getPath: drop count[count] : " + mDropCount);
    }

    /**
     * Chooses how many readings each item takes (MEASURE_MAX_COUNT), how many in-spec readings
     * pass it (SUCCESS_DATA_COUNT), whether it may pass early, whether mics are measured one after
     * another, and whether a tone is played. Request code -1 leaves TESTCASE_MIC_SEQUENTIAL at its
     * previous value, and an unlisted code leaves all of these unchanged, with the player disabled
     * because mPlayerEnable starts false.
     */
    protected void setTestFeature(int testid) {
        if (testid == -1) {
            TestInfo.MEASURE_MAX_COUNT = 15;
            TestInfo.SUCCESS_DATA_COUNT = 3;
            TestInfo.MEASURE_STOP_IN_CASE_SPECIN = true;
            // With the player disabled playSound does nothing, and the recording thread computes
            // RMS only while isPlayingSound is true.
            mAudioPlayer.setEnable(false);
        } else if (testid == 95) {
            TestInfo.MEASURE_MAX_COUNT = 3;
            TestInfo.SUCCESS_DATA_COUNT = 2;
            TestInfo.MEASURE_STOP_IN_CASE_SPECIN = false;
            TestInfo.TESTCASE_MIC_SEQUENTIAL = true;
            mAudioPlayer.setEnable(true);
        } else if (testid == 2017) {
            TestInfo.MEASURE_MAX_COUNT = 3;
            TestInfo.SUCCESS_DATA_COUNT = 2;
            TestInfo.MEASURE_STOP_IN_CASE_SPECIN = false;
            TestInfo.TESTCASE_MIC_SEQUENTIAL = false;

            // containsTestCase returns false for every argument, so 2017 keeps
            // TESTCASE_MIC_SEQUENTIAL false and uses the simultaneous recorder.
            if (containsTestCase("SEQUENTIAL")) {
                TestInfo.TESTCASE_MIC_SEQUENTIAL = true;
            }

            mAudioPlayer.setEnable(true);
        } else if (testid == 2019) {
            TestInfo.MEASURE_MAX_COUNT = 15;
            TestInfo.SUCCESS_DATA_COUNT = 3;
            TestInfo.MEASURE_STOP_IN_CASE_SPECIN = true;
            TestInfo.TESTCASE_MIC_SEQUENTIAL = false;
            mAudioPlayer.setEnable(false);
        } else if (testid == 2020) {
            // 2020 measures one item with at most 3 readings, 2 of them in spec to pass and no
            // early stop, so all 3 readings are always taken.
            TestInfo.MEASURE_MAX_COUNT = 3;
            TestInfo.SUCCESS_DATA_COUNT = 2;
            TestInfo.MEASURE_STOP_IN_CASE_SPECIN = false;
            TestInfo.TESTCASE_MIC_SEQUENTIAL = false;
            mAudioPlayer.setEnable(true);
        }

        // Cleared for every request code, so with these settings the recording thread never swaps
        // the two channels.
        TestInfo.SWAP_RMS_LEFT_RIGHT = false;

        TestInfo.printCondition();
    }

    @Override
    protected void onPause() {
        // Stops recording and playback whenever the activity leaves the foreground; testStop skips
        // a null recorder, so a second call after focus loss only repeats the player and button
        // steps.
        super.onPause();

        Log.v("EchoTest", "onPause !");

        testStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        // Focus, not onResume, drives the run: each gain calls testStart and each loss calls
        // testStop. When focus returns a fresh recorder starts, but the TestInfo objects are not
        // rebuilt, so their readings keep accumulating.
        super.onWindowFocusChanged(focused);
        Log.e("EchoTest", "onWindowFocusChanged: focused : " + focused);
        if (focused) {
            testStart();
        } else {
            Log.e("TestAudio", "Echo test end");
            testStop();
        }
    }

    /**
     * Builds one TestInfo per comma-separated spec and parses its min~max limits. Example: code
     * 2017 gives "15~90,15~90", so two items with mSpecMIN 15 and mSpecMAX 90, and MicTestCase 2.
     * An entry that does not split into exactly two parts on ~ keeps mIsSupport false, so
     * checkResult can never succeed; a non-numeric bound becomes -1 but the item still counts as
     * supported.
     */
    private boolean setTestItemInfo(int testid) {
        String strspec = "";

        switch (testid) {
            case -1:
                strspec = "10~50";
                break;
            case 95:
            case 2017:
                strspec = "15~90,15~90";
                break;
            case 2019:
                strspec = "10~50,10~50";
                break;
            case 2020:
                strspec = "20~80";
                break;
            default:
                strspec = "0~100";
                break;
        }
        String[] arraySpec = strspec.split(",");

        if (arraySpec == null) {
            Log.e("EchoTest", "setTestItemInfo: No Spec data ");
            return false;
        }

        // MicTestCase must be set before testStart, which picks the three-phase recorder from it.
        SetKindOfTest(arraySpec);

        // Replacing the array discards earlier measurements; on retest every item starts with an
        // empty list and zeroed counts.
        mTestItemInfo = new TestInfo[arraySpec.length];

        String[] arraySpecmin_max;
        for (int i = 0; i < arraySpec.length; i++) {
            mTestItemInfo[i] = new TestInfo(this);
            if (arraySpec != null) {
                arraySpecmin_max = arraySpec[i].split("~");
            } else {
                arraySpecmin_max = null;
            }
            if (arraySpecmin_max.length != 2) {
                Log.e("EchoTest", "setTestItemInfo: Wrong spec ");
                continue;
            }

            Log.e("EchoTest", "setTestItemInfo: arraySpec " + i + ": " + arraySpec[i]);
            try {
                mTestItemInfo[i].mSpecMIN = Integer.parseInt(arraySpecmin_max[0]);
                mTestItemInfo[i].mSpecMAX = Integer.parseInt(arraySpecmin_max[1]);
            } catch (NumberFormatException e) {
                mTestItemInfo[i].mSpecMIN = -1;
                mTestItemInfo[i].mSpecMAX = -1;
            }
            // Only entries with two ~ parts reach this line, so a malformed entry keeps the
            // default false.
            mTestItemInfo[i].mIsSupport = true;
        }

        return true;
    }

    /**
     * Binds each TestInfo to its row of TextViews and shows its spec text. Code -1 uses the mic2
     * row for its only item, 2020 uses the mic1 row without a title view, and 95, 2017 and 2019
     * map items 0, 1 and 2 to the rows mic1 to mic3.
     */
    private void initUI(int testid) {
        Log.e("EchoTest", "initUI: testId: " + testid);
        switch (testid) {
            case -1:
                ((LinearLayout) findViewById(R.id.mic2)).setVisibility(View.VISIBLE);
                mTestItemInfo[0].title = ((TextView) findViewById(R.id.mic2_title));
                mTestItemInfo[0].spec = ((TextView) findViewById(R.id.mic2_spec));
                mTestItemInfo[0].meas = ((TextView) findViewById(R.id.mic2_meas));
                mTestItemInfo[0].result = ((TextView) findViewById(R.id.mic2_result));
                mTestItemInfo[0].setTag("MIC2");

                mTestItemInfo[0].spec.setText(getResources().getString(R.string.echo_test_spec) + mTestItemInfo[0].mSpecMIN + " ~ " + mTestItemInfo[0].mSpecMAX);
                break;
            case 2020:
                ((LinearLayout) findViewById(R.id.mic1)).setVisibility(View.VISIBLE);
                mTestItemInfo[0].spec = ((TextView) findViewById(R.id.mic1_spec));
                mTestItemInfo[0].meas = ((TextView) findViewById(R.id.mic1_meas));
                mTestItemInfo[0].result = ((TextView) findViewById(R.id.mic1_result));
                mTestItemInfo[0].setTag("MIC1");

                mTestItemInfo[0].spec.setText(getResources().getString(R.string.echo_test_spec) + mTestItemInfo[0].mSpecMIN + " ~ " + mTestItemInfo[0].mSpecMAX);
                break;
            case 95:
            case 2017:
            case 2019:
                for (int i = 0; i < mTestItemInfo.length; i++) {
                    if (i == 0) {
                        ((LinearLayout) findViewById(R.id.mic1)).setVisibility(View.VISIBLE);
                        mTestItemInfo[i].title = ((TextView) findViewById(R.id.mic1_title));
                        mTestItemInfo[i].spec = ((TextView) findViewById(R.id.mic1_spec));
                        mTestItemInfo[i].meas = ((TextView) findViewById(R.id.mic1_meas));
                        mTestItemInfo[i].result = ((TextView) findViewById(R.id.mic1_result));
                        mTestItemInfo[i].setTag("MIC1");
                    } else if (i == 1) {
                        ((LinearLayout) findViewById(R.id.mic2)).setVisibility(View.VISIBLE);
                        mTestItemInfo[i].title = ((TextView) findViewById(R.id.mic2_title));
                        mTestItemInfo[i].spec = ((TextView) findViewById(R.id.mic2_spec));
                        mTestItemInfo[i].meas = ((TextView) findViewById(R.id.mic2_meas));
                        mTestItemInfo[i].result = ((TextView) findViewById(R.id.mic2_result));
                        mTestItemInfo[i].setTag("MIC2");
                    } else if (i == 2) {
                        ((LinearLayout) findViewById(R.id.mic3)).setVisibility(View.VISIBLE);
                        mTestItemInfo[i].title = ((TextView) findViewById(R.id.mic3_title));
                        mTestItemInfo[i].spec = ((TextView) findViewById(R.id.mic3_spec));
                        mTestItemInfo[i].meas = ((TextView) findViewById(R.id.mic3_meas));
                        mTestItemInfo[i].result = ((TextView) findViewById(R.id.mic3_result));
                        mTestItemInfo[i].setTag("MIC3");
                    }

                    mTestItemInfo[i].spec.setText(getResources().getString(R.string.echo_test_spec) + mTestItemInfo[i].mSpecMIN + " ~ " + mTestItemInfo[i].mSpecMAX);
                    mTestItemInfo[i].spec.setTextColor(Color.BLACK);
                }
                break;

        }

        // Runs again on every retest; setOnClickListener replaces the previous listener, so clicks
        // are not delivered twice.
        mRetestButton = (Button) findViewById(R.id.retest_button);
        mRetestButton.setOnClickListener(this);
        mExitButton = (Button) findViewById(R.id.exit_button);
        mExitButton.setOnClickListener(this);
    }

    /**
     * Created during construction on the UI thread without a looper argument, so it runs on the
     * main looper and moves readings from the recording thread into update.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            // Messages posted by the recording thread can arrive after finish has been called;
            // they are dropped here.
            if (isFinishing()) {
                Log.e("EchoTest", "mHandler.handleMessage: Already finished UIEchoTest!");
                return;
            }

            switch (msg.what) {
                case AudioRecording.UPDATE_RMS:
                    Log.e("EchoTest", "mHandler.handleMessage: UPDATE_RMS, msg.arg1=" + msg.arg1 + ", msg.arg2=" + msg.arg2);
                    update(new int[]{msg.arg1, msg.arg2});
                    break;
                case AudioRecording.UPDATE_RMS_MIC2_MIC3:
                    Log.e("EchoTest", "mHandler.handleMessage: UPDATE_RMS, msg.arg1=" + msg.arg1 + ", msg.arg2=" + msg.arg2 + ", msg.obj=" + msg.obj);
                    // The third value travels in msg.obj as the Integer boxed by obtainMessage and
                    // is unboxed by the cast.
                    update(new int[]{msg.arg1, msg.arg2, (int) msg.obj});
                    break;
                case TEST_FINISH: {
                    Log.e("EchoTest", "mHandler.handleMessage:msg.what= TEST_FINISH,after 5 seconds, call finish()");

                    try {
                        // Blocks the UI thread for 3000 ms before finishing; together with the
                        // 1000 ms delay in update, a passing 95 run ends about 4 seconds after the
                        // last reading.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    finish();

                    Log.e("TestAudio", "Echo test end");
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Feeds reading i to item i, so ary must hold at least as many values as there are items:
     * UPDATE_RMS carries two and UPDATE_RMS_MIC2_MIC3 three. The local checkResult is true only
     * when every addMeasure returned true, meaning every item is complete, and then recording and
     * playback stop.
     */
    private void update(int[] ary) {
        Log.e("EchoTest", "update ");
        if (mTestItemInfo.length <= 0) {
            return;
        }

        boolean checkResult = true;
        for (int i = 0; i < mTestItemInfo.length; i++) {
            // An item fed EMPTY_DATA returns false unless it is already complete, so in sequential
            // mode the run cannot stop while a later mic is still waiting for its phase.
            if (mTestItemInfo[i].addMeasure(ary[i]) == false) {
                checkResult = false;
            }
        }
        Log.e("EchoTest", "update checkResult : " + checkResult);

        if (checkResult) {
            testStop();
        }

        // Stricter than the local flag: every item must also be supported and passed, so a run
        // that completes with a FAIL has recording stopped but leaves the activity open with
        // RESULT_CANCELED.
        if (checkResult()) {
            setResult(Activity.RESULT_OK);

            switch (TEST_ID) {
                case 2017:
                    finish();
                    break;
                case 2019:
                case 2020:
                    finish();
                    break;
                case 95:
                    setResult(Activity.RESULT_OK);
                    Log.e("EchoTest", "update:sendEmptyMessageDelayed TEST_FINISH");
                    // Code 95 finishes through TEST_FINISH instead, so the PASS rows stay on
                    // screen during this delay and the handler's sleep before finish.
                    mHandler.sendEmptyMessageDelayed(TEST_FINISH, 1000);
                    break;
            }
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

    }


    /**
     * Returns true only when every item is supported, complete and passed; testStop calls it just
     * for the log line and ignores the result.
     */
    private boolean checkResult() {
        boolean ret = true;

        for (int i = 0; i < mTestItemInfo.length; i++) {
            if (mTestItemInfo[i].mIsSupport == false || mTestItemInfo[i].mIsTestComplete == false || mTestItemInfo[i].mIsTestPass == false) {
                ret = false;
            }
        }

        Log.e("EchoTest", "checkResult result: " + ret);

        return ret;
    }

    private void SetUIRate() {
    }

    /**
     * Stops the recorder, then the tone, then the output route, and re-enables the buttons.
     * stopRecording waits for the recording thread to end and always returns true, so the
     * reference is cleared and the next testStart builds a new recorder.
     */
    private void testStop() {
        Log.e("EchoTest", "testStop ");
        if (mAudioRecording != null) {
            if (mAudioRecording.stopRecording()) {
                mAudioRecording = null;
            }
        }

        // stopSound waits after stopping (100 ms after spk, 200 ms after rcv) so the route goes
        // off only after playback has settled; setPath(4) sends factory_test_route=off when the
        // player is enabled.
        mAudioPlayer.stopSound();
        mAudioPlayer.setPath(4);

        checkResult();

        // The run is over, so retest and exit can be used again.
        mRetestButton.setEnabled(true);
        mExitButton.setEnabled(true);
    }

    /**
     * Wraps tone playback and output routing; every action except isPlayingSound does nothing
     * while disabled. It keeps the last path it set so stopSound can choose its delay, and works
     * through the activity's mMediaPlayer and mAudioManager fields.
     */
    public class AudioPlayer {

        private boolean mPlayerEnable = false;
        private final Context mContext;
        /**
         * Last value passed to setPath, including values it does not route; 0 and 1 select the 100
         * ms and 200 ms delays in stopSound.
         */
        private int mLatestPath = 0;

        public AudioPlayer(Context context) {
            mContext = context;
        }

        public void setEnable(boolean enable) {
            Log.e("UIEchoTest.AudioPlayer", "setEnable: enable: " + enable);
            mPlayerEnable = enable;
        }

        /**
         * Routes the test output by AudioManager parameter: 0 to spk, 1 to rcv, 4 to off. Any
         * other value sends nothing but is still stored as the latest path.
         */
        public void setPath(int path) {
            if (!mPlayerEnable) {
                Log.e("UIEchoTest.AudioPlayer", "setPath: mPlayerEnable: " + mPlayerEnable);
                return;
            }

            Log.e("UIEchoTest.AudioPlayer", "setPath: path: " + path);
            if (path == 0) {
                mAudioManager.setParameters("factory_test_route=spk");
            } else if (path == 1) {
                mAudioManager.setParameters("factory_test_route=rcv");
            } else if (path == 4) {
                mAudioManager.setParameters("factory_test_route=off");
            }

            mLatestPath = path;
        }

        /**
         * Sets the music stream to index 15 with no flags; the volume argument is only logged, so
         * entries of the volume array do not change the level.
         */
        public void setVolumn(int volume) {
            Log.e("UIEchoTest.AudioPlayer", "setVolumn: mPlayerEnable: " + mPlayerEnable);
            if (!mPlayerEnable) return;

            Log.e("UIEchoTest.AudioPlayer", "setVolumn: volume: " + volume);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        }

        /**
         * Creates a new looping MediaPlayer for the echo1000hz raw resource on each call, whatever
         * resId is passed, and stores it in mMediaPlayer; the sequential recorders call stopSound
         * first, which releases the previous player.
         */
        public void playSound(int resId) {
            Log.e("UIEchoTest.AudioPlayer", "playSound: mPlayerEnable: 2 " + mPlayerEnable);
            if (!mPlayerEnable) return;

            mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.echo1000hz);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
            Log.e("UIEchoTest.AudioPlayer", "playSound: start  R.raw.echo1000hz");
        }

        /**
         * Not gated by the enable flag; the recording thread calls it for every buffer to decide
         * whether that buffer is measured.
         */
        public boolean isPlayingSound() {
            boolean r = false;

            if (mMediaPlayer != null) r = mMediaPlayer.isPlaying();

            Log.e("UIEchoTest.AudioPlayer", "isPlayingSound: r: " + r);
            return r;
        }

        public void stopSound() {
            Log.e("UIEchoTest.AudioPlayer", "stopSound: mPlayerEnable: " + mPlayerEnable);
            if (!mPlayerEnable) {
                return;
            }

            // Only a playing tone is stopped and released; a player that exists but is not playing
            // is left in place and no delay is taken.
            if (!isPlayingSound()) {
                Log.e("UIEchoTest.AudioPlayer", "stopSound: not isPlayingSound");
                return;
            }

            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            // The delay depends on the route that was playing: 100 ms after 0, 200 ms after 1,
            // none for other paths.
            if (mLatestPath == 0) {
                Log.e("UIEchoTest.AudioPlayer", "stopSound:  sleep 100ms to avoid pop sound when changed path spk > path off");
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mLatestPath == 1) {
                Log.e("UIEchoTest.AudioPlayer", "stopSound: sleep 200ms to avoid pop sound when changed path rcv > path off");
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Maps the spec count to MicTestCase: one spec gives 1, three give 3, and any other count,
     * including two, gives 2.
     */
    public void SetKindOfTest(String arrSpec[]) {
        switch (arrSpec.length) {
            case 1:
                MicTestCase = 1;
                break;
            case 3:
                MicTestCase = 3;
                break;
            default:
                MicTestCase = 2;
                break;
        }

        Log.e("EchoTest", "SetKindOfTest: MicTestCase: " + MicTestCase);
    }

    /**
     * Returns false for every argument, so the SEQUENTIAL check in setTestFeature never sets the
     * flag.
     */
    private boolean containsTestCase(String strContains) {
        boolean isContains = false;

        return isContains;
    }

    @Override
    public void onClick(View view) {
        // Retest stops the run, clears the PASS/FAIL texts, rebuilds the items and rebinds the
        // views before starting again; exit stops and finishes. Both buttons are disabled during a
        // run, so these fire only after testStop.
        switch (view.getId()) {
            case R.id.retest_button: {
                testStop();

                for (int i = 0; i < mTestItemInfo.length; i++) {
                    // The result views are cleared through the old items before setTestItemInfo
                    // replaces them; the measured-value text stays until the next reading
                    // overwrites it.
                    mTestItemInfo[i].result.setText("");
                }

                // Creates fresh TestInfo objects so counts and measured lists start from zero; the
                // static thresholds from setTestFeature keep their values.
                setTestItemInfo(TEST_ID);

                initUI(TEST_ID);

                if (!mIscheckingJig) {
                    testStart();
                }
                break;
            }
            case R.id.exit_button: {
                testStop();
                Log.e("EchoTest", "onClick: exit_button, call finish()");
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Selects mic path 0 for a single-item test and 3 otherwise, then sends
     * factory_test_mic_check=2mic in both cases. InputMicSelector only stores the number, so the
     * parameter is what reaches the audio system.
     */
    private void setTestMicPath(InputMicSelector inputMicSelector, int mic) {
        if (MicTestCase == 1) {
            inputMicSelector.setPath(0);
        } else {
            inputMicSelector.setPath(3);
        }

        mAudioManager.setParameters("factory_test_mic_check=2mic");
    }

    /**
     * Builds a recorder for the request code, configures input, mic check and output route, and
     * starts the recording thread before the tone; the thread skips buffers until isPlayingSound
     * is true. Code -1 keeps only the second updateInternal argument (rmsValue[0]), 2020 only the
     * first (rmsValue[1]), and 95, 2017 and 2019 use both, one after another when
     * TESTCASE_MIC_SEQUENTIAL is set.
     */
    private void testStart() {
        Log.e("EchoTest", "testStart: ");
        Log.e("TestAudio", "Echo test start");

        // Both buttons are disabled while a run is in progress; testStop enables them again.
        mRetestButton.setEnabled(false);
        mExitButton.setEnabled(false);

        mInputMicSelector = new InputMicSelector();

        switch (TEST_ID) {
            case -1: {
                AudioRecodingMicSelectable selectable = new AudioRecodingMicSelectable(this, mHandler);
                selectable.setMicId(1);
                mAudioRecording = selectable;
                break;
            }
            case 2020: {
                AudioRecodingMicSelectable selectable = new AudioRecodingMicSelectable(this, mHandler);
                selectable.setMicId(0);
                mAudioRecording = selectable;
                break;
            }
            case 95:
            case 2017:
            case 2019: {
                if (TestInfo.TESTCASE_MIC_SEQUENTIAL) {
                    if (MicTestCase == 3) {
                        mAudioRecording = new AudioRecordingMic1Mic2Mic3Sequentially(this, mHandler);
                    } else {
                        mAudioRecording = new AudioRecordingMic1Mic2Sequentially(this, mHandler);
                    }
                } else {
                    mAudioRecording = new AudioRecording(this, mHandler);
                }
                break;
            }
            default: {
                mAudioRecording = new AudioRecording(this, mHandler);
                break;
            }
        }
        // Creates the AudioRecord that the thread checks; it must run before startRecording, since
        // the thread exits at once when mRecorder is null or not initialized.
        mAudioRecording.initInputSetting(null);
        // Mic check is switched on here and off again in stopRecording; setTestMicPath then
        // changes it to 2mic.
        mAudioManager.setParameters("factory_test_mic_check=on");

        setTestMicPath(mInputMicSelector, 0);

        // The first phase takes its route and volume from index 0 of the static arrays, so with
        // these values the tone starts on spk.
        mAudioPlayer.setPath(audio_path[0]);
        mAudioPlayer.setVolumn(volume[0]);

        mAudioRecording.startRecording();
        mAudioPlayer.playSound(R.raw.echo1000hz);
    }

    /**
     * Splits a run into three phases of MEASURE_MAX_COUNT readings each, passing the current mic's
     * value and EMPTY_DATA for the others. With code 95 (MEASURE_MAX_COUNT 3): readings 1-3 feed
     * mic1 and the third switches to rcv; readings 4-6 feed mic2 and the sixth switches to the
     * third route; reading 7 onward feeds mic3 with the first argument's value. The switches run
     * on the recording thread inside updateInternal.
     */
    public class AudioRecordingMic1Mic2Mic3Sequentially extends AudioRecording {

        private int mMeasureCount = 0;

        AudioRecordingMic1Mic2Mic3Sequentially(Context context, Handler handler) {
            super(context, handler);

            TAG = "UIEchoTest.AudioRecordingMic1Mic2Mic3Sequentially";

            mMeasureCount = 0;
        }

        @Override
        protected void updateInternal(int mic1, int mic2) {
            mMeasureCount++;
            Log.e(TAG, "updateInternal mMeasureCount: " + mMeasureCount);

            int mic3 = TestInfo.EMPTY_DATA;

            if (mMeasureCount <= TestInfo.MEASURE_MAX_COUNT) {
                // measuring mic1
                mic2 = TestInfo.EMPTY_DATA;
                // Resetting initDataFlag makes the thread drop the next mDropCount readings after
                // the route switch, and stopSound also makes it skip buffers until the new tone
                // plays.
                if (mMeasureCount == TestInfo.MEASURE_MAX_COUNT) {
                    Log.e(TAG, "updateInternal initDataFlag set initial value ");
                    initDataFlag = 0; // drop the initial data of the next play again
                    mAudioPlayer.stopSound();
                    mAudioPlayer.setPath(audio_path[1]); //play rcv
                    mInputMicSelector.setPath(3);
                    mAudioManager.setParameters("factory_test_mic_check=2mic");
                    mAudioPlayer.setVolumn(volume[1]);
                    mAudioPlayer.playSound(R.raw.echo1000hz);
                }
            } else if (mMeasureCount <= TestInfo.MEASURE_MAX_COUNT * 2) {
                // measuring mic2
                mic1 = TestInfo.EMPTY_DATA;
                if (mMeasureCount == TestInfo.MEASURE_MAX_COUNT * 2) {
                    Log.e(TAG, "updateInternal initDataFlag set initial value secondly");
                    initDataFlag = 0; // drop the initial data of the next play again
                    mAudioPlayer.stopSound();
                    mAudioPlayer.setPath(audio_path[2]); //play spk
                    mAudioPlayer.setVolumn(volume[2]);
                    if (mIsSupportDualSPKTest) {
                        mInputMicSelector.setPath(3);
                    } else {
                        mInputMicSelector.setPath(2);
                    }
                    mAudioManager.setParameters("factory_test_mic_check=third");
                    mAudioPlayer.playSound(R.raw.echo1000hz);
                }
            } else {
                // measuring mic3
                mic3 = mic1;
                mic1 = TestInfo.EMPTY_DATA;
                mic2 = TestInfo.EMPTY_DATA;
            }

            Log.e(TAG, "updateInternal mic1: " + mic1 + ", mic2: " + mic2 + ", mic3: " + mic3);

            // obtainMessage boxes mic3 into msg.obj, which the handler unboxes as the third value.
            mHandler.sendMessage(mHandler.obtainMessage(AudioRecording.UPDATE_RMS_MIC2_MIC3, mic1, mic2, mic3));
        }
    }

    /**
     * Two-phase version of the same scheme: readings up to MEASURE_MAX_COUNT feed item 0 and later
     * ones feed item 1. The switch to rcv happens on reading MEASURE_MAX_COUNT only when there is
     * more than one item; a single item completes on that reading anyway.
     */
    public class AudioRecordingMic1Mic2Sequentially extends AudioRecording {

        private int mMeasureCount = 0;

        AudioRecordingMic1Mic2Sequentially(Context context, Handler handler) {
            super(context, handler);

            TAG = "UIEchoTest.AudioRecordingMic1Mic2Sequentially";

            mMeasureCount = 0;
        }

        @Override
        protected void updateInternal(int mic1, int mic2) {
            mMeasureCount++;
            Log.e(TAG, "updateInternal mMeasureCount: " + mMeasureCount);

            if (mMeasureCount <= TestInfo.MEASURE_MAX_COUNT) {
                // measuring mic1
                mic2 = TestInfo.EMPTY_DATA;

                if (mMeasureCount == TestInfo.MEASURE_MAX_COUNT) {
                    if (mTestItemInfo.length > 1) {
                        Log.e(TAG, "updateInternal initDataFlag set initial value ");
                        initDataFlag = 0; // drop the initial data of the next play again
                        mAudioPlayer.stopSound();

                        mAudioPlayer.setPath(audio_path[1]); //play rcv

                        // With more than one item this selects mic path 3 and sends
                        // factory_test_mic_check=2mic again.
                        setTestMicPath(mInputMicSelector, 1);

                        mAudioPlayer.setVolumn(volume[1]);
                        mAudioPlayer.playSound(R.raw.echo1000hz);
                    }
                }
            } else {
                // measuring mic2
                mic1 = TestInfo.EMPTY_DATA;
            }

            Log.e(TAG, "updateInternal mic1: " + mic1 + ", mic2: " + mic2);

            mHandler.sendMessage(mHandler.obtainMessage(AudioRecording.UPDATE_RMS, mic1, mic2));
        }
    }

    /**
     * Forwards a single value so one-item tests fill item 0: mic id 0 forwards the first argument,
     * 1 the second, and -1 or any other id keeps the base two-value message. The second message
     * argument is fixed at 0 and update ignores it when there is one item.
     */
    public class AudioRecodingMicSelectable extends AudioRecording {

        private int _micId = -1;


        AudioRecodingMicSelectable(Context context, Handler handler) {
            super(context, handler);

            TAG = "UIEchoTest.AudioRecodingMicSelectable";
        }

        /**
         * Returns this for chaining; testStart sets the id right after construction, before
         * recording starts.
         */
        public AudioRecodingMicSelectable setMicId(int micId) {
            _micId = micId;
            return this;
        }

        @Override
        protected void updateInternal(int mic1, int mic2) {
            switch (_micId) {
                default:
                case -1:
                    super.updateInternal(mic1, mic2);
                    break;
                case 0:
                    mHandler.sendMessage(mHandler.obtainMessage(AudioRecording.UPDATE_RMS, mic1, 0));
                    break;
                case 1:
                    mHandler.sendMessage(mHandler.obtainMessage(AudioRecording.UPDATE_RMS, mic2, 0));
                    break;
            }
        }
    }

    /**
     * Owns one AudioRecord and the thread that reads it. initInputSetting must run before
     * startRecording, and stopRecording interrupts the thread and waits until it has released the
     * recorder. Subclasses change only updateInternal, which the recording thread calls with each
     * kept reading.
     */
    public class AudioRecording {

        /**
         * Recorded as stereo, so each buffer yields two RMS levels.
         */
        protected int audioSource = MediaRecorder.AudioSource.CAMCORDER;
        protected static final int UPDATE_RMS = 0;
        protected static final int UPDATE_RMS_MIC2_MIC3 = 1;
        protected int mBufferSize = 0;
        byte[] buffer = null;
        protected AudioRecord mRecorder = null;
        protected int mReadBytes = 0;
        public Thread mThread = null;
        protected boolean mIsRecording = false;
        protected AudioManager mAudioManager;

        /**
         * Counts readings dropped since the last reset; the sequential subclasses set it to 0 on a
         * route switch so the next mDropCount readings are discarded again.
         */
        public int initDataFlag = 0;
        protected Handler mHandler;
        protected String TAG = "UIEchoTest.AudioRecording";

        AudioRecording(Context context, Handler handler) {
            mAudioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            mHandler = handler;
        }

        /**
         * Sizes the buffer at five times the minimum for 16 kHz stereo 16-bit PCM and creates the
         * recorder with that size; the thread asks for the whole buffer on each read. It returns
         * false in every case, and testStart ignores the value.
         */
        protected boolean initInputSetting(String fileName) {
            final int SAMPLE_RATE = 16000;

            mBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            mBufferSize *= 5;
            buffer = new byte[mBufferSize];
            mRecorder = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
            mReadBytes = 0;

            return false;
        }

        /**
         * Runs one FactoryRMS pass over the first size bytes and returns the two levels that
         * Calc_RMS_deinit writes into a new two-element array. Returns null when the activity's
         * FactoryRMS is null, when data is null, or when size is 0 or negative, which is how
         * AudioRecord.read reports errors.
         */
        public short[] getRMSValue(byte[] data, int size) {
            Log.e(TAG, "getRMSValue: data length = " + data.length + ", size = " + size);
            short rmsValue[] = null;
            if (mFactoryRMS == null) {
                Log.e(TAG, "getRMSValue: mFactoryRMS is null");
                return rmsValue;
            } else {
                if (data != null && size > 0) {
                    mFactoryRMS.Calc_RMS_init(size);
                    mFactoryRMS.Calc_RMS_exe(data, size);

                    rmsValue = new short[2];
                    mFactoryRMS.Calc_RMS_deinit(rmsValue);
                    Log.e(TAG, "getRMSValue: L=" + rmsValue[0] + ", R=" + rmsValue[1]);
                } else {
                    Log.e(TAG, "getRMSValue: data is null or size is lower than 0");
                }

                return rmsValue;
            }


        }

        /**
         * Starts the reader thread and returns true at once, before the thread has checked the
         * recorder. The loop reads after each 200 ms pause, measures only while the tone plays,
         * and ends when interrupted; the thread then stops and releases the recorder and clears
         * mIsRecording, which stopRecording waits on.
         */
        public boolean startRecording() {
            Log.e(TAG, "startRecording: ");

            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A recorder that failed to initialize, e.g. with the mic busy, cannot start.
                    if (mRecorder == null || mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                        return;
                    }
                    mRecorder.startRecording();

                    while (mRecorder != null) {
                        // Set inside the loop so stopRecording keeps interrupting until the thread
                        // has passed its cleanup.
                        mIsRecording = true;
                        // Polls every 50 ms until the recorder reports recording; an interrupt
                        // here only leaves this wait, and the exception clears the flag, so the
                        // loop goes on until a later interrupt.
                        while (mRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                            Log.e(TAG, "wating recording... ");
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                Log.e(TAG, "InterruptedException ");
                                break;
                            }
                        }

                        try {
                            // Paces the readings; an interrupt arriving during this sleep ends the
                            // loop.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "InterruptedException 2");
                            break;
                        }

                        // Reads up to the whole buffer; the result is the byte count or a negative
                        // error code and is passed on as size.
                        mReadBytes = mRecorder.read(buffer, 0, mBufferSize);
                        // Buffers read while no tone plays, such as between a sequential switch's
                        // stopSound and playSound, are discarded.
                        boolean isPlayingSound = mAudioPlayer.isPlayingSound();
                        if (isPlayingSound) {
                            Log.e(TAG, "startRecording getting RMS");
                            short rmsValue[] = getRMSValue(buffer, mReadBytes); // rmsValue[0] : left mic, rmsValue[1] : right mic
                            // An empty or failed read gives no values; it is skipped.
                            if (rmsValue == null) {
                                // continue skips the isInterrupted check below, but a pending
                                // interrupt is still caught by the next sleep.
                                continue;
                            }
                            short mic1 = rmsValue[0];
                            short mic2 = rmsValue[1];

                            // the first mDropCount RMS values are skipped
                            if (initDataFlag < mDropCount) {
                                Log.e(TAG, "MicTestRecoder.doInBackground initDataFlag=" + initDataFlag + ", mDropCount=" + mDropCount);
                                Log.e(TAG, "MicTestRecoder.doInBackground Initial RMS Value is skipped");
                                initDataFlag++;
                            } else {
                                if (TestInfo.SWAP_RMS_LEFT_RIGHT) {
                                    Log.e(TAG, "MicTestRecoder.doInBackground SWAP_RMS_LEFT_RIGHT");
                                    short temp;
                                    temp = mic1;
                                    mic1 = mic2;
                                    mic2 = temp;
                                }

                                // Arguments go in as (rmsValue[1], rmsValue[0]) after any swap, so
                                // the first updateInternal slot holds rmsValue[1].
                                updateInternal(mic2, mic1);
                            }
                        } else {
                            Log.e(TAG, "startRecording: Skip because Audio Player is stopped");
                        }

                        // Catches an interrupt that arrived while the thread was not sleeping, for
                        // example during read.
                        if (mThread.isInterrupted()) {
                            break;
                        }
                    }
                    // Cleanup runs on the thread itself once the loop ends, by break or by
                    // mRecorder becoming null; the early return above skips it.
                    if (mRecorder != null) {
                        if (mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                            mRecorder.stop();
                        }
                        mRecorder.release();
                        mRecorder = null;
                    }
                    mIsRecording = false;
                }
            });
            mThread.start();
            Log.e(TAG, "startRecording  Started");
            return true;
        }

        /**
         * Default delivery: both values in one UPDATE_RMS message, handled by update on the UI
         * thread.
         */
        protected void updateInternal(int mic1, int mic2) {
            mHandler.sendMessage(mHandler.obtainMessage(AudioRecording.UPDATE_RMS, mic1, mic2));
        }

        /**
         * Interrupts the thread every 100 ms until it clears mIsRecording, blocking the calling
         * thread until the recorder is released; if the thread never set mIsRecording, the loop
         * runs once. It then turns the mic check off and always returns true.
         */
        public boolean stopRecording() {
            Log.e(TAG, "stopRecording  ");
            initDataFlag = 0;

            if (mThread != null) {
                do {
                    mThread.interrupt();
                    try {
                        Thread.sleep(100);
                        Log.e(TAG, "wating to terminate mThread...");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (mIsRecording);
            }
            Log.e(TAG, "micCheckOnOff  factory_test_mic_check=off");
            mAudioManager.setParameters("factory_test_mic_check=off");
            mThread = null;
            Log.e(TAG, "stopRecording Done: ");
            return true;
        }

    }

    /**
     * One measured item: its spec limits, its readings and its verdict, plus the four views that
     * show them. The static fields are run-wide settings written by setTestFeature and read by
     * every instance and by the recorder classes.
     */
    public static class TestInfo {
        TextView title;
        TextView spec;
        TextView meas;
        TextView result;
        public Context mContext;
        public int mSpecMIN;
        public int mSpecMAX;
        public boolean mIsTestComplete = false;
        public boolean mIsTestPass = false;
        public boolean mIsSupport = false;
        private final ArrayList<Integer> mMeasuredData = new ArrayList<Integer>();
        public static int MEASURE_MAX_COUNT = 15;
        public static boolean MEASURE_STOP_IN_CASE_SPECIN = true;
        public int mSpecInCount = 0;
        public static int SUCCESS_DATA_COUNT = 3;
        /**
         * Marks a slot with no reading in the current phase; addMeasure neither stores nor counts
         * it.
         */
        public static int EMPTY_DATA = Integer.MIN_VALUE;
        private String mTag = "MIC";
        public static boolean TESTCASE_MIC_SEQUENTIAL = false;
        public static boolean SWAP_RMS_LEFT_RIGHT = false;

        TestInfo(Context context) {
            mContext = context;
        }

        public void setTag(String tag) {
            mTag = tag;
        }

        /**
         * Adds one reading and returns true once the item is complete. It stores and displays the
         * reading, counts it when mSpecMIN <= data <= mSpecMAX, then passes early or decides after
         * MEASURE_MAX_COUNT readings. Example with code 2020 (20~80, 3 readings, 2 needed, no
         * early stop): 25, 90, 50 gives two in-spec readings at the third, so PASS; 25, 90, 95
         * gives one, so FAIL. With code 2019 (10~50, early stop, 3 needed) the third in-spec
         * reading passes at once.
         */
        public boolean addMeasure(int data) {
            // Once complete, further readings are ignored and true is returned, so update still
            // sees this item as complete.
            if (mIsTestComplete) {
                Log.e("EchoTest:TestInfo", "addMeasure: mIsTestComplete true, mTag: " + mTag);
                return true;
            } else // add measure data
            {
                if (data == EMPTY_DATA) {
                    Log.e("EchoTest:TestInfo", "addMeasure: skip rms empty data mTag: " + mTag);
                    return false;
                }
                Log.e("EchoTest:TestInfo", "addMeasure: Initial Data: " + data);
                mMeasuredData.add(data);
                // ArrayList.toString gives "[a, b]"; stripping the brackets leaves "a, b" for
                // display.
                String str = mMeasuredData.toString();
                str = str.substring(1, str.length() - 1);
                meas.setText(mContext.getResources().getString(R.string.echo_test_meas) + '\n' + str);

                Log.e("EchoTest:TestInfo", "addMeasure: mSpecMIN: " + mSpecMIN + ", mSpecMAX: " + mSpecMAX);
                // check spec in
                Log.e("EchoTest:TestInfo", "addMeasure: ata: " + data + ", str: " + str);
                if ((data >= mSpecMIN) && (data <= mSpecMAX)) {
                    mSpecInCount++;
                }

                // The early pass applies only when MEASURE_STOP_IN_CASE_SPECIN is set; otherwise
                // readings continue up to MEASURE_MAX_COUNT even after enough are in spec.
                if (MEASURE_STOP_IN_CASE_SPECIN && (mSpecInCount >= SUCCESS_DATA_COUNT)) {
                    mIsTestPass = true;
                    mIsTestComplete = true;
                    result.setText("PASS");
                    result.setTextColor(mIsTestPass ? Color.BLUE : Color.RED);
                    Log.e("TestAudio", "Echo test PASS");
                    return true;
                }

                // Reached only without an early pass, so the verdict rests on the in-spec count
                // over all MEASURE_MAX_COUNT readings.
                if (mMeasuredData.size() >= MEASURE_MAX_COUNT) {
                    // set result string
                    if (mSpecInCount >= SUCCESS_DATA_COUNT) {
                        mIsTestPass = true;
                        result.setText("PASS");
                        Log.e("TestAudio", "Echo test PASS");
                    } else {
                        mIsTestPass = false;
                        result.setText("FAIL");
                        Log.e("TestAudio", "Echo test Fail");
                    }
                    mIsTestComplete = true;
                    result.setTextColor(mIsTestPass ? Color.BLUE : Color.RED);
                    return true;
                }

                return false;
            }
        }

        public static void printCondition() {
            Log.e("EchoTest:TestInfo", "printCondition: MEASURE_MAX_COUNT: " + MEASURE_MAX_COUNT);
            Log.e("EchoTest:TestInfo", "printCondition: SUCCESS_DATA_COUNT: " + SUCCESS_DATA_COUNT);
            Log.e("EchoTest:TestInfo", "printCondition: MEASURE_STOP_IN_CASE_SPECIN: " + MEASURE_STOP_IN_CASE_SPECIN);
            Log.e("EchoTest:TestInfo", "printCondition: TESTCASE_MIC_SEQUENTIAL: " + TESTCASE_MIC_SEQUENTIAL);
            Log.e("EchoTest:TestInfo", "printCondition: SWAP_RMS_LEFT_RIGHT: " + SWAP_RMS_LEFT_RIGHT);
        }
    }

    /**
     * Remembers the last mic path number and nothing else; the routing itself comes from the
     * setParameters calls made beside each setPath.
     */
    public static class InputMicSelector {
        /**
         * -1 means no path chosen yet; testStart creates a new selector for each run.
         */
        public int mState = -1;

        public InputMicSelector() {
        }

        // returns true if the state changed
        public boolean setPath(int state) {
            boolean ret;
            ret = mState != state;
            mState = state;
            return ret;
        }


    }

}
