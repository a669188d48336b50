/*
 * Runs a factory check of the always-on voice wake-up path. It sets audio parameters that turn on
 * keyword detection, puts the screen to sleep and plays a recorded keyword clip through the
 * speaker, then waits for the device to report a detection. A worker thread started in onCreate
 * runs enable() and posts WHAT_DIABLE_WAITPOPUP, and the Handler then sleeps the screen and starts
 * playback. A detection arrives as a broadcast or a kernel uevent and reaches wakeUpVoice(), which
 * shows PASS. If the clip finishes without one, FAIL is shown instead. Both outcomes turn the
 * screen on and call endTest() and finish() 500 ms later.
 */
package com.sec.android.app.audiocoredebug.testhelper.factorytest.always_mic_on;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UEventObserver;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sec.android.app.audiocoredebug.R;

import java.util.Timer;
import java.util.TimerTask;

public class UIAlwaysMicOnAudience extends Activity implements View.OnClickListener {
    /**
     * Read from the "testID" extra, with -1 when it is absent; the shown code only logs it.
     */
    public int TEST_ID = -1;
    /**
     * Counts handled WHAT_PLAY_START messages. A value of 1 while IsTestPass is false means the
     * single clip already played to its end without a detection.
     */
    private int retryCount = 0;
    /**
     * Set only by wakeUpVoice(). Once it is true, later WHAT_PLAY_START messages play nothing.
     */
    private boolean IsTestPass = false;
    private Timer mTimer = null;
    /**
     * When this equals "WOLFSON" (ignoring case), the test uses a different clip and also switches
     * the factory_test_route parameter on and off.
     */
    private String mTestCase = null;
    /**
     * This and keywordParam are whole "key=value" strings handed to AudioManager.setParameters;
     * setReferenceData() supplies defaults when they are null or empty.
     */
    private String gammaParam = null;
    private String keywordParam = null;

    private AudioManager mAudioManager;

    private TextView testResultView;
    private Button startButton;
    private Button exitButton;

    /**
     * endTest() writes this back to STREAM_MUSIC. Because onCreate sets it to 0, the music stream
     * is left at 0 once the test ends.
     */
    private int mOldVolume;

    private boolean mIsPlaying = false;

    private MediaPlayer mMediaPlayer;



    /**
     * Set at the end of endTest() so that onDestroy() does not tear everything down a second time.
     */
    private boolean mIsEndTestCalled = false;
    /**
     * Whichever runs first of the Handler, the 3-second timer, endTest() or setTestResultFail()
     * dismisses this dialog and sets it to null, so each of them checks for null first.
     */
    private ProgressDialog waitPopup = null;
    private static final int WHAT_DIABLE_WAITPOPUP = 1001;
    private static final int WHAT_PLAY_START = 1002;
    private static final int WHAT_LCD_ON = 1003;
    private static final int WHAT_END_TEST = 1004;
    private static final int WHAT_UPDATE_FAIL = 1005;
    private static final int WHAT_DO_WAKE_UP = 1006;
    private PowerManager.WakeLock mWakeLock = null;
    private PowerManager.WakeLock mPartialWakeLock = null;
    private PowerManager.WakeLock mMediaScanWakeLock = null;


    /**
     * Created while the activity is constructed on the main thread, so its messages run there. The
     * worker thread and the uevent observer post to it instead of touching views themselves.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Runs once enable() has finished. It holds a partial wake lock so the CPU keeps
            // playing and listening with the screen off, drops any full lock, sleeps the screen
            // and starts playback 100 ms later.
            case WHAT_DIABLE_WAITPOPUP:
                if (waitPopup != null) {
                    if(waitPopup.isShowing()) {
                        waitPopup.dismiss();
                    }
                    waitPopup = null;
                }
                doPartialWakeLock(true);
                doWakeLock(false);
                setScreenState(false);
                mHandler.sendEmptyMessageDelayed(WHAT_PLAY_START, 100);
                break;

            case WHAT_PLAY_START:
                Log.e("UIAlwaysMicOnAudience", "WHAT_PLAY_START: retryCount : " + retryCount + "IsTestPass : " + IsTestPass);
                // Trace: the first message sees retryCount 0, plays the clip and raises the count
                // to 1. When the clip completes, the reposted message sees 1 with no pass and
                // reports FAIL.
                if(retryCount == 1 && IsTestPass == false) {
                    retryCount = 0;
                    setTestResultFail();
                    break;
                } else if (!IsTestPass){
                    int fileName;
                    if ("WOLFSON".equalsIgnoreCase(mTestCase)) {
                        Log.e("UIAlwaysMicOnAudience", "WHAT_PLAY_START: fileName : higalaxy_k3g_v1");
                        fileName = R.raw.higalaxy_k3g_v1;
                    } else {
                        Log.e("UIAlwaysMicOnAudience", "WHAT_PLAY_START: fileName : higalaxy4");
                        fileName = R.raw.higalaxy4;
                    }
                    // MediaPlayer.create returns a player that is already prepared, so start() can
                    // be called straight away.
                    mMediaPlayer = MediaPlayer.create(getApplicationContext(), fileName);
                    mMediaPlayer.setLooping(false);
                    // Completion frees the player and posts WHAT_PLAY_START again. That message
                    // reports the failure unless a detection has already set IsTestPass.
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            release();
                            mHandler.sendEmptyMessageDelayed(WHAT_PLAY_START, 20);
                        }
                    });

                    mMediaPlayer.start();
                    mIsPlaying = true;
                }
                // The count rises even when IsTestPass is true and nothing was played.
                retryCount++;
                break;

            // Both the pass and the fail paths arrive here. The screen comes on first, and the
            // test ends half a second later.
            case WHAT_LCD_ON:
                lcdOn();
                mHandler.sendEmptyMessageDelayed(WHAT_END_TEST, 500);
                break;


            // endTest() sets mIsEndTestCalled, so onDestroy(), which runs after finish(), skips
            // the teardown.
            case WHAT_END_TEST:
                endTest();
                finish();
                break;

            case WHAT_UPDATE_FAIL:
                // Skips the view update once the activity is finishing.
                if(!isFinishing()) {
                    if (testResultView != null) {
                        testResultView.setTextColor(Color.RED);
                        testResultView.setText("FAIL");
                        Log.e("TestAudio", "AlwaysMicOn test FAIL");
                        Log.e("UIAlwaysMicOnAudience", "handleMessage  Fail - Update fail");
                    }
                }
                break;

            // Posted by the uevent observer, so that wakeUpVoice() changes views on the main
            // thread.
            case WHAT_DO_WAKE_UP:
                wakeUpVoice();
                break;
            }
        }
    };

    /**
     * Creates the lock lazily, and only acquires it when it is not held, so repeated true calls
     * acquire once. Releasing also drops the reference, so the next true call builds a new lock.
     */
    public void doPartialWakeLock(boolean bStart) {
        Log.e("UIAlwaysMicOnAudience", "doPartialWakeLock: wake=" + bStart);
        if (bStart) {
            if (mPartialWakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                mPartialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UIAlwaysMicOnSoundTrigger Partial");
            }
            if (mPartialWakeLock.isHeld() == false) {
                mPartialWakeLock.acquire();
                Log.e("UIAlwaysMicOnAudience", "doPartialWakeLock: PARTIAL WAKELOCK ON");
            }
        } else {
            if (mPartialWakeLock != null) {
                if (mPartialWakeLock.isHeld()) {
                    mPartialWakeLock.release();
                    Log.e("UIAlwaysMicOnAudience", "doPartialWakeLock: PARTIAL WAKELOCK OFF");
                }
                mPartialWakeLock = null;
            }
        }
    }

    /**
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and ON_AFTER_RELEASE
     * keeps it on briefly after release. Otherwise this follows the same create, acquire and
     * release pattern as doPartialWakeLock.
     */
    public void doWakeLock(boolean bStart) {
        Log.e("UIAlwaysMicOnAudience", "doWakeLock: wake=" + bStart);
        if (bStart) {
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock((PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK), "UIAlwaysMicOnSoundTrigger");
            }
            if (mWakeLock.isHeld() == false) {
                mWakeLock.acquire();
                Log.e("UIAlwaysMicOnAudience", "doWakeLock: FULL WAKELOCK ON");
            }
        } else {
            if (mWakeLock != null) {
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                    Log.e("UIAlwaysMicOnAudience", "doWakeLock: FULL WAKELOCK OFF");
                }
                mWakeLock = null;
            }
        }
    }

    /**
     * For off, the partial lock is taken before goToSleep so the CPU keeps running for playback
     * and detection. For on, user activity is reported before the partial lock is dropped.
     */
    public void setScreenState(boolean fOn) {
        Log.e("UIAlwaysMicOnAudience", "setScreenState: state=" + fOn);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (fOn) {
            pm.userActivity(SystemClock.uptimeMillis(), false);
            doPartialWakeLock(false);
        } else {
            doPartialWakeLock(true);
            pm.goToSleep(SystemClock.uptimeMillis());
        }
    }


    public boolean isScreenOn() {
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     * Does nothing when no player exists, so the pass, fail and teardown paths can each call it.
     * Setting the field to null is what later calls test.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mIsPlaying = false;

            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All four extras are optional. A missing testCase leaves mTestCase null, which selects
        // the default clip and skips the WOLFSON routing.
        TEST_ID = getIntent().getIntExtra("testID", -1);
        mTestCase = getIntent().getStringExtra("testCase");
        gammaParam = getIntent().getStringExtra("gammapath");
        keywordParam = getIntent().getStringExtra("keywordpath");
        Log.e("UIAlwaysMicOnAudience", "onCreate()  testID=" + TEST_ID + ", testCase=" + mTestCase);
        Log.e("UIAlwaysMicOnAudience", "onCreate()  gammaParam=" + gammaParam + ", keywordParam=" + keywordParam);
        Log.e("TestAudio", "AlwaysMicOn test enter");

        // Get Resource
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mMediaPlayer = null;

        setContentView(R.layout.ui_alwaysmicon);

        testResultView = (TextView) findViewById(R.id.alwaysmicpassfail);

        startButton = (Button) findViewById(R.id.start_button);
        startButton.setClickable(true);
        startButton.setOnClickListener(this);
        startButton.setVisibility(View.GONE);

        exitButton = (Button) findViewById(R.id.exit_button);
        exitButton.setOnClickListener(this);

        // The route goes to the speaker and the music stream is set to index 13, so the clip is
        // loud enough for the microphone to pick up.
        mAudioManager.setParameters("factory_test_route=spk");
        mOldVolume = 0;

        Log.e("UIAlwaysMicOnAudience", "initialize()  mOldVolume = " + mOldVolume);

		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 13, 0);

        // An indeterminate dialog stays up while enable() runs on the worker thread.
        waitPopup = ProgressDialog.show(this, "", "Sensor On     ", true);

        // The order is: enable(), which makes blocking setParameters calls, then scheduling the
        // 3-second fallback dismissal, then handing control to the Handler.
        Thread t = new Thread(new Runnable() {
            public void run() {
                enable();
                diableWaitPopup();
                mHandler.sendEmptyMessage(WHAT_DIABLE_WAITPOPUP);
            }
        });
        t.start();
    }

    /**
     * Registered from the worker thread inside enable(). onReceive runs on the main thread, so it
     * calls wakeUpVoice() directly rather than posting a message.
     */
    private void registerWakeUpBroadcastReceiver() {
        Log.e("UIAlwaysMicOnAudience", "registerWakeUpBroadcastReceiver() ");
        mWakeUpReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                String action = intent.getAction();
                Log.e("UIAlwaysMicOnAudience", "registerWakeUpBroadcastReceiver() onReceive action : " + action);
                if(action.equals("com.sec.android.intent.action.VOICE_WAKEUP_KEY")) {
                    wakeUpVoice();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sec.android.intent.action.VOICE_WAKEUP_KEY");
        registerReceiver(mWakeUpReceiver, filter);
    }

    /**
     * The null check means a receiver that was never registered, or was already removed, is not
     * unregistered.
     */
    private void unRegisterWakeUpBroadcastReceiver() {
        Log.e("UIAlwaysMicOnAudience", "unRegisterWakeUpBroadcastReceiver() ");
        if(mWakeUpReceiver != null) {
            unregisterReceiver(mWakeUpReceiver);
            mWakeUpReceiver = null;
        }
    }

    /**
     * A fallback that dismisses the dialog after 3000 ms from a Timer thread unless the activity
     * is finishing. It normally finds waitPopup already null, because the Handler clears it first.
     */
    private void diableWaitPopup() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (waitPopup != null) {
                    Log.e("UIAlwaysMicOnAudience", "diableWaitPopup():  diableWaitPopup by force");
                    if(waitPopup.isShowing()) {
                        waitPopup.dismiss();
                    }
                    waitPopup = null;
                }
            }
        }, 3000);
    }
    protected void onResume() {
        super.onResume();
    }
    /**
     * Fills in default parameter strings when they are missing, then sends the keyword path before
     * the grammar path. The result is always true.
     */
    private boolean setReferenceData() {
        boolean ret = true;

        Log.e("UIAlwaysMicOnAudience", "setReferenceData()");
        if (this.gammaParam == null || this.gammaParam.isEmpty()) {
            this.gammaParam = "g_voice_wakeup_keyword_grammar_path=higalaxy_en_us_gram6.bin";
        }
        if (this.keywordParam == null || this.keywordParam.isEmpty()) {
            this.keywordParam = "g_voice_wakeup_keyword_path=voice_keyword_path=";
        }

        if(mAudioManager != null){
            Log.e("UIAlwaysMicOnAudience", "setReferenceData()  keywordParam : " + this.keywordParam);
            mAudioManager.setParameters(this.keywordParam);
            Log.e("UIAlwaysMicOnAudience", "setReferenceData()  gammaParam : " + this.gammaParam);
            mAudioManager.setParameters(this.gammaParam);
        } else {
            Log.e("UIAlwaysMicOnAudience", "setReferenceData()  setParam : mAudioManager is null");
        }
        Log.e("UIAlwaysMicOnAudience", "setReferenceData()  return = " + ret);
        return ret;
    }

    private BroadcastReceiver mWakeUpReceiver = null;

    /**
     * Receives kernel uevents that carry VOICE_WAKEUP_WORD_ID. Only the value "1" counts as a
     * detection, and it is posted to the Handler because this runs on the observer's own thread.
     */
    private final UEventObserver mUEventObserver = new UEventObserver() {
        @Override
        public void onUEvent(UEventObserver.UEvent event) {
            String wordId = event.get("VOICE_WAKEUP_WORD_ID");
            Log.e("UIAlwaysMicOnAudience", "get UEvent : " + wordId);
            if (wordId != null && "1".equalsIgnoreCase(wordId)) {
                mHandler.sendEmptyMessage(WHAT_DO_WAKE_UP);
            }
            else{
                Log.e("UIAlwaysMicOnAudience", "UEvent is wrong.");
            }
        }
    };

    /**
     * Both listeners are in place before "g_voice_wakeup_enable=on" is sent, so an early detection
     * is not lost. The reference data and the WOLFSON route are set before detection is switched
     * on.
     */
    private void enable(){
        registerWakeUpBroadcastReceiver();
        mUEventObserver.startObserving("VOICE_WAKEUP_WORD_ID");

        setReferenceData();
        if ("WOLFSON".equalsIgnoreCase(mTestCase)) {
            mAudioManager.setParameters("factory_test_route=always_mic_on");
        }

        mAudioManager.setParameters("g_voice_wakeup_enable=on");
    }

    /**
     * Undoes enable() in reverse order. The listeners are removed first, and the route is reset
     * only after detection is switched off.
     */
    private void disable(){
        unRegisterWakeUpBroadcastReceiver();
        mUEventObserver.stopObserving();

        mAudioManager.setParameters("g_voice_wakeup_enable=off");
        if ("WOLFSON".equalsIgnoreCase(mTestCase)) {
            mAudioManager.setParameters("factory_test_route=off");
        }
    }

    /**
     * Stopping playback here first means the completion listener never fires, so no failure
     * message follows a pass. The method always returns true.
     */
    public boolean wakeUpVoice() {
        Log.e("UIAlwaysMicOnAudience", "wakeUpVoice():  VOICE_WAKEUP");
        release();

        IsTestPass = true;

        testResultView.setTextColor(Color.BLUE);
        testResultView.setText("PASS");
        Log.e("TestAudio", "AlwaysMicOn test PASS");

        mHandler.sendEmptyMessage(WHAT_LCD_ON);

        return true;
    }

    /**
     * The exit button tears down and closes the test at any stage. Because mIsEndTestCalled is
     * then set, onDestroy() skips endTest().
     */
    public void onClick(View v) {
        int nId = v.getId();
        if (nId == R.id.exit_button) {
            Log.e("UIAlwaysMicOnAudience", "onClick():  exit_button Click");
            endTest();
            finish();
        }
    }


    /**
     * Undoes the whole session: dialog, detection and routing, player, volume, screen, timer and
     * locks. Pending Handler messages are removed last, so a queued playback, screen-on or end
     * message cannot act on the torn-down state.
     */
    private void endTest() {
        Log.e("UIAlwaysMicOnAudience", "endTest() ");
        if (waitPopup != null) {
            Log.e("UIAlwaysMicOnAudience", "diableWaitPopup(): disableWaitPopup by force ");
            if(waitPopup.isShowing()) {
                waitPopup.dismiss();
            }
            waitPopup = null;
        }
        disable();

        release();

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOldVolume, 0);

        // lcdOn() takes a full lock with ACQUIRE_CAUSES_WAKEUP. The doWakeLock(false) call below
        // then releases it, and ON_AFTER_RELEASE keeps the screen lit briefly.
        if (!isScreenOn()) {
            lcdOn();
        }

        if (mTimer != null) {
            mTimer.cancel();
        }

        doPartialWakeLock(false);
        doWakeLock(false);

        mHandler.removeMessages(WHAT_DIABLE_WAITPOPUP);
        mHandler.removeMessages(WHAT_PLAY_START);
        mHandler.removeMessages(WHAT_LCD_ON);
        mHandler.removeMessages(WHAT_END_TEST);
        mHandler.removeMessages(WHAT_DO_WAKE_UP);
        mIsEndTestCalled = true;
    }

    /**
     * Shows FAIL through the Handler, then turns the screen on. WHAT_LCD_ON then schedules
     * WHAT_END_TEST, which closes the activity.
     */
    private void setTestResultFail() {
        Log.e("UIAlwaysMicOnAudience", "setTestResultFail() ");
        if (waitPopup != null) {
            if (waitPopup.isShowing()) {
                waitPopup.dismiss();
            }
            waitPopup = null;
        }

        release();

        mHandler.sendEmptyMessage(WHAT_UPDATE_FAIL);

        mHandler.sendEmptyMessage(WHAT_LCD_ON);
    }

    /**
     * The full lock is taken before the partial lock is dropped, so there is no moment when the
     * device holds no lock while waking.
     */
    private void lcdOn() {
        Log.e("UIAlwaysMicOnAudience", "lcdOn() ");
        doWakeLock(true);
        doPartialWakeLock(false);
        setScreenState(true);
    }

    protected void onPause() {
        Log.e("UIAlwaysMicOnAudience", "onPause() ");
        super.onPause();
    }


    protected void onStop() {
        Log.e("UIAlwaysMicOnAudience", "onStop() ");
        super.onStop();
    }
    /**
     * Runs the teardown when the activity is destroyed by some route other than the exit button or
     * WHAT_END_TEST.
     */
    protected void onDestroy() {
        Log.e("UIAlwaysMicOnAudience", "onDestroy() ");
        if (!mIsEndTestCalled) {
            Log.e("UIAlwaysMicOnAudience", "onDestroy() endTest is not called");
            endTest();
        }
        super.onDestroy();
    }
}
