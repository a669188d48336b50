/*
 * Runs a factory check that a sound-trigger service raises a detection while a bundled audio clip
 * plays with the screen off. onCreate starts and binds AlwaysMicOnSoundTriggerService, then a
 * Handler chain of numbered messages drives each step. It loads the model, puts the screen to
 * sleep under a partial wake lock, and plays the clip once. A detection reported through
 * handleDetection marks PASS, and the clip finishing without one marks FAIL. Both outcomes wake
 * the screen and run endTest, which unloads the model, resets routing and volume, drops wake locks
 * and cancels pending steps before the activity finishes.
 */
package com.sec.android.app.audiocoredebug.testhelper.factorytest.always_mic_on;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sec.android.app.audiocoredebug.R;

import java.util.Timer;
import java.util.UUID;

/**
 * Registered with the bound service as its UserActivity, so the service can report the model to
 * use through addModel and a detection through handleDetection.
 */
public class UIAlwaysMicOnSoundTrigger extends Activity implements AlwaysMicOnSoundTriggerService.UserActivity,
        View.OnClickListener {
    //======================================================
    //==================  Variables    =====================
    //======================================================
    public int TEST_ID = -1;
    private AudioManager mAudioManager;
    private PowerManager mPowerManager;
    private MediaPlayer mMediaPlayer = null;

    ///////// Screen On/Off ////////////////
    private PowerManager.WakeLock mWakeLock = null;
    private PowerManager.WakeLock mPartialWakeLock = null;
    private PowerManager.WakeLock mMediaScanWakeLock = null;

    //////// STHAL /////////
    private AlwaysMicOnSoundTriggerService mService = null;
    /**
     * Counts how many times message 1002 has run in the current pass; a second run with no pass
     * recorded ends the test as FAIL.
     */
    private int retryCount = 0;
    /**
     * Set only by wakeUpVoice; once true, a later 1002 neither plays the clip again nor records a
     * failure.
     */
    private boolean IsTestPass = false;
    private boolean testResult1 = false;
    private boolean testResult2 = false;
    private Timer mTimer = null;
    private String mTestCase = null;
    private boolean mIsEndTestCalled = false;
    private boolean mIsPlaying;
    private boolean mIsEarPath = false;
    /**
     * Forced to false in onCreate, so the second main/sub result row stays hidden and the 1004
     * step always finishes the activity instead of rerunning.
     */
    private boolean mIsSupportMainSubMicSwitch = false;
    private boolean bNeedMainSubSwitch = false;
    /**
     * Static, so the UUID reported by addModel outlives this activity instance; it stays null
     * until the service calls addModel.
     */
    private static UUID mSelectedModelUuid = null;
    private int mOldVolume;
    private String mModelName = null;

    //////// UI ///////////
    private Button exitButton;
    private TextView testResultView;
    private TextView mainSub1stView;
    private TextView mainSub2ndView;
    private TextView testResult2View;
    private ProgressDialog waitPopup = null;

    //======================================================
    //==================  Functions    =====================
    //======================================================

    //------------------------------------------------------
    //  CPU PARTIAL WAKE LOCK
    //------------------------------------------------------
    public void doPartialWakeLock(boolean wake) {
        // Creates the CPU-only lock lazily and acquires it only when not already held, so repeated
        // calls never stack acquisitions. Releasing also drops the reference, so the next acquire
        // builds a fresh lock.
        Log.e("UIAlwaysMicOnSoundTrigger", "doPartialWakeLock: wake=" + wake);
        if (wake) {
            if (mPartialWakeLock == null) {
                mPartialWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "UIAlwaysMicOnSoundTrigger Partial");
            }
            if (!mPartialWakeLock.isHeld()) {
                mPartialWakeLock.acquire();
                Log.e("UIAlwaysMicOnSoundTrigger", "doPartialWakeLock: PARTIAL WAKELOCK ON");
            }
        } else {
            if (mPartialWakeLock != null) {
                if (mPartialWakeLock.isHeld()) {
                    mPartialWakeLock.release();
                    Log.e("UIAlwaysMicOnSoundTrigger", "doPartialWakeLock: PARTIAL WAKELOCK OFF");
                }
                // Nulling here lets a later wake=true call build a new lock rather than reuse a
                // released one.
                mPartialWakeLock = null;
            }
        }
    }

    //------------------------------------------------------
    //  FULL WAKE LOCK
    //------------------------------------------------------
    public void doWakeLock(boolean wake) {
        // Same lazy create and guarded acquire as doPartialWakeLock, but with a lock that turns
        // the screen on when acquired and keeps it on briefly after release.
        Log.e("UIAlwaysMicOnSoundTrigger", "doWakeLock: wake=" + wake);
        if (wake) {
            if (mWakeLock == null) {
                mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                        "UIAlwaysMicOnSoundTrigger");
            }
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
                Log.e("UIAlwaysMicOnSoundTrigger", "doWakeLock: FULL WAKELOCK ON");
            }
        } else {
            if (mWakeLock != null) {
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                    Log.e("UIAlwaysMicOnSoundTrigger", "doWakeLock: FULL WAKELOCK OFF");
                }
                mWakeLock = null;
            }
        }
    }

    //------------------------------------------------------
    //  SCREEN ON/OFF
    //------------------------------------------------------
    public void setScreenState(boolean state) {
        Log.e("UIAlwaysMicOnSoundTrigger", "setScreenState: state=" + state);
        // Turning the screen on counts as user activity and then drops the CPU lock, which is no
        // longer needed once the display is awake.
        if (state) {
            mPowerManager.userActivity(SystemClock.uptimeMillis(), false);
            doPartialWakeLock(false);
        } else {
            // The partial lock is taken before goToSleep so the CPU, and with it this Handler and
            // the media playback, keep running with the display off.
            doPartialWakeLock(true);
            mPowerManager.goToSleep(SystemClock.uptimeMillis());
        }
    }

    //------------------------------------------------------
    //  SCREEN STATE
    //------------------------------------------------------
    public boolean isScreenOn() {
        return mPowerManager.isScreenOn();
    }

    //------------------------------------------------------
    //  MEDIA PLAYER STOP & RELEASE
    //------------------------------------------------------
    public void release() {
        // Safe to call repeatedly: after the first call the player is null and nothing happens.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mIsPlaying = false;
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    //------------------------------------------------------
    //          UI HANDLER
    //------------------------------------------------------
    public Handler mHandler = new Handler() {
        // Message codes form the test sequence: 1001 arm and sleep, 1002 play or fail, 1003 wake
        // the screen, 1004 end, 1005 show FAIL, 1006 detection.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // Clearing the flag lets onDestroy run endTest again if the activity is torn
                    // down during this new pass.
                    mIsEndTestCalled = false;
                    // This runs 500 ms after bindService; if the connection has not arrived yet,
                    // enable only logs and no model is loaded.
                    enable();
                    // The partial lock is acquired before the full lock is released, so the CPU
                    // never loses both locks between the two calls.
                    doPartialWakeLock(true);
                    doWakeLock(false);
                    setScreenState(false);
                    mHandler.sendEmptyMessageDelayed(1002, 100);
                    break;
                case 1002:
                    Log.e("UIAlwaysMicOnSoundTrigger", "WHAT_PLAY_START: retryCount : " + retryCount + "IsTestPass : " + IsTestPass);
                    hideWaitPopup();
                    // Trace: the first 1002 sees retryCount 0, starts the clip and increments to
                    // 1. When the clip completes, the next 1002 sees 1 with no pass and fails, so
                    // the clip is played only once.
                    if (retryCount == 1 && !IsTestPass) {
                        retryCount = 0;
                        setTestResultFail();
                        break;
                    } else if (!IsTestPass) {
                        String fileName = "higalaxy_k3g_v1";

                        Log.e("UIAlwaysMicOnSoundTrigger", "WHAT_PLAY_START: fileName : " + fileName);
                        // Playback is not looped; the completion listener below is what schedules
                        // the next decision step.
                        mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.higalaxy_k3g_v1);
                        mMediaPlayer.setLooping(false);
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer arg0) {
                                release();
                                // Completion re-enters 1002 after 20 ms, which records a FAIL
                                // unless a detection has set IsTestPass in the meantime.
                                mHandler.sendEmptyMessageDelayed(1002, 20);
                            }
                        });
                        mMediaPlayer.start();
                        mIsPlaying = true;
                    }
                    retryCount++;
                    break;
                case 1003:
                    lcdOn();
                    // The 500 ms gap gives the screen time to come on before endTest runs.
                    mHandler.sendEmptyMessageDelayed(1004, 500);
                    break;
                case 1004:
                    endTest();
                    // bNeedMainSubSwitch is only ever set to false here, so with the support flag
                    // also false the else branch runs and the activity finishes.
                    if (mIsSupportMainSubMicSwitch && bNeedMainSubSwitch) {
                        bNeedMainSubSwitch = false;
                        IsTestPass = false;
                        retryCount = 0;
                        mHandler.sendEmptyMessageDelayed(1001, 500);
                    } else {
                        finish();
                    }
                    break;
                case 1005:
                    // Guards against updating views after the activity has begun finishing, since
                    // this message is left pending by endTest.
                    if (!UIAlwaysMicOnSoundTrigger.this.isFinishing() && testResultView != null) {
                        // Chooses the second result row only for the sub-mic pass on a non-ear
                        // path; with switching disabled the first row is updated.
                        if (mIsSupportMainSubMicSwitch && !bNeedMainSubSwitch && !mIsEarPath) {
                            testResult2View.setTextColor(Color.RED);
                            testResult2View.setText("FAIL");
                            Log.e("TestAudio", "AlwaysMicOn test FAIL");
                            Log.e("UIAlwaysMicOnSoundTrigger", "handleMessage  Fail - Update fail2");
                        } else {
                            testResultView.setTextColor(Color.RED);
                            testResultView.setText("FAIL");
                            Log.e("TestAudio", "AlwaysMicOn test FAIL");
                            Log.e("UIAlwaysMicOnSoundTrigger", "handleMessage  Fail - Update fail");
                        }
                    }
                    break;
                case 1006:
                    wakeUpVoice();
                    break;
            }
        }
    };

    //------------------------------------------------------
    //          ACTIVITY SOUND Model
    //------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TEST_ID = getIntent().getIntExtra("testID", -1);
        mTestCase = getIntent().getStringExtra("testCase");

        String audioPath = getIntent().getStringExtra("audioPath");
        if (audioPath != null) {
            // Any value other than "ear", compared without case, leaves the default speaker path.
            mIsEarPath = audioPath.equalsIgnoreCase("ear");
        }
        Log.e("UIAlwaysMicOnSoundTrigger", "onCreate()  testID=" + TEST_ID + ", testCase=" + mTestCase + ", mIsEarPath=" + mIsEarPath);
        Log.e("TestAudio", "AlwaysMicOn test enter");

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mMediaPlayer = null;

        setContentView(R.layout.ui_alwaysmicon);

        if (TEST_ID == 69) {
            TextView title = (TextView) findViewById(R.id.alwaysmictitle);
            title.setText("Always On Earmic");
        }

        testResultView = (TextView) findViewById(R.id.alwaysmicpassfail);
        mainSub1stView = (TextView) findViewById(R.id.alwaysmictest1);
        mainSub2ndView = (TextView) findViewById(R.id.alwaysmictest2);
        testResult2View = (TextView) findViewById(R.id.alwaysmicpassfail2);
        exitButton = (Button) findViewById(R.id.exit_button);
        exitButton.setOnClickListener(this);

        // Hard-coded off, which the hide check below and the 1004 and result-row branches all
        // depend on.
        mIsSupportMainSubMicSwitch = false;

        if (mIsEarPath || !mIsSupportMainSubMicSwitch) {
            mainSub1stView.setVisibility(View.GONE);
            mainSub2ndView.setVisibility(View.GONE);
            testResult2View.setVisibility(View.GONE);
        }

        mOldVolume = 0;
        Log.e("UIAlwaysMicOnSoundTrigger", "initialize()  mOldVolume = " + mOldVolume);

        if (mIsEarPath) {
            // Index 7 for the ear path and 13 otherwise; flags 0 means no volume UI is shown.
            // endTest later sets this stream to 0.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        } else {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 13, 0);
        }

        // Indeterminate popup shown until the first 1002 or endTest dismisses it.
        waitPopup = ProgressDialog.show(this, "", "Model file load     ", true);

        // Starting the service as well as binding it keeps it alive independently of the binding;
        // onDestroy both unbinds and stops it.
        startService(new Intent(getBaseContext(), AlwaysMicOnSoundTriggerService.class));
        bindService(new Intent(this, AlwaysMicOnSoundTriggerService.class), mConnection, Context.BIND_AUTO_CREATE);
        // The 500 ms delay gives the binding a chance to connect before enable needs mService.
        mHandler.sendEmptyMessageDelayed(1001, 500);
    }

    @Override
    protected void onDestroy() {
        // Detaching the callback before unbinding stops the service from reporting into a
        // destroyed activity.
        if (mService != null) {
            mService.setUserActivity(null);
            unbindService(mConnection);
        }
        stopService(new Intent(getBaseContext(), AlwaysMicOnSoundTriggerService.class));

        Log.e("UIAlwaysMicOnSoundTrigger", "onDestroy()");
        // Covers teardown that did not pass through the exit button or the 1004 step, so the
        // model, route, volume and wake locks are still reset.
        if (!mIsEndTestCalled) {
            Log.e("UIAlwaysMicOnSoundTrigger", "onDestroy()  endTest is not called");
            endTest();
        }
        Log.e("TestAudio", "AlwaysMicOn test end");
        super.onDestroy();
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Synchronized on the activity, the same monitor used in onServiceConnected.
            synchronized (UIAlwaysMicOnSoundTrigger.this) {
                mService.setUserActivity(null);
                mService = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (UIAlwaysMicOnSoundTrigger.this) {
                // The binder cast succeeds only for the service's own local binder, so this
                // binding works only within the same process.
                mService = ((AlwaysMicOnSoundTriggerService.SoundTriggerTestBinder) service).getService();
                mService.setUserActivity(UIAlwaysMicOnSoundTrigger.this);
            }
        }
    };

    //------------------------------------------------------
    //                enable
    //------------------------------------------------------
    private void enable() {
        if (mService == null) {
            Log.e("UIAlwaysMicOnSoundTrigger", "enable:  Could not load sound model: not bound to AlwaysMicOnSoundTriggerService");
        } else {
            // The ear route is selected before loading the model; disable always resets the route
            // to off.
            if (mIsEarPath) {
                mAudioManager.setParameters("factory_test_route=ear");
            }
            Log.e("UIAlwaysMicOnSoundTrigger", "enable:  loadModel and startRecognition : uuid[" + mSelectedModelUuid + "]");
            mService.loadModel(mSelectedModelUuid);
        }
    }

    //------------------------------------------------------
    //                disable
    //------------------------------------------------------
    private void disable() {
        if (mService == null) {
            Log.e("UIAlwaysMicOnSoundTrigger", "disable:  Can't stop recognition: not bound to AlwaysMicOnSoundTriggerService");
        } else {
            Log.e("UIAlwaysMicOnSoundTrigger", "disable:  unloadModel : uuid[" + mSelectedModelUuid + "]");
            // Skipped when unbound, but the route reset below still runs.
            mService.unloadModel(mSelectedModelUuid);
        }
        Log.e("UIAlwaysMicOnSoundTrigger", "disable:  factory_test_route=off");
        mAudioManager.setParameters("factory_test_route=off");
    }

    //------------------------------------------------------
    //                  wakeUpVoice
    //------------------------------------------------------
    public void wakeUpVoice() {
        Log.e("UIAlwaysMicOnSoundTrigger", "wakeUpVoice:  startRecognition : uuid[" + mSelectedModelUuid + "]");
        // Dereferences mService without a null check, unlike enable and disable.
        mService.startRecognition(mSelectedModelUuid);
        // Stopping playback here means the completion listener does not queue another 1002.
        release();
        IsTestPass = true;

        // Mirrors the row choice in message 1005, so PASS and FAIL land on the same row for a
        // given pass.
        if (mIsSupportMainSubMicSwitch && !bNeedMainSubSwitch && !mIsEarPath) {
            testResult2 = true;
            testResult2View.setTextColor(Color.BLUE);
            testResult2View.setText("PASS");
            Log.e("TestAudio", "AlwaysMicOn test PASS");
        } else {
            testResult1 = true;
            testResultView.setTextColor(Color.BLUE);
            testResultView.setText("PASS");
            Log.e("TestAudio", "AlwaysMicOn test PASS");
        }

        // Hands off to the same wake-screen and end sequence used by the failure path.
        mHandler.sendEmptyMessage(1003);
    }

    //------------------------------------------------------
    //  PRESS EXIT BUTTON
    //------------------------------------------------------
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_button) {
            Log.e("UIAlwaysMicOnSoundTrigger", "onClick()  exit_button Click");
            // endTest runs before finish so onDestroy sees mIsEndTestCalled and skips a second
            // run.
            endTest();
            finish();
        }
    }

    //------------------------------------------------------
    //  HIDE LOAD POPUP
    //------------------------------------------------------
    private void hideWaitPopup() {
        if (waitPopup != null) {
            Log.e("UIAlwaysMicOnSoundTrigger", "hideWaitPopup()  hideWaitPopup by force");
            if (waitPopup.isShowing()) {
                waitPopup.dismiss();
            }
            // Nulling the field makes later calls a no-op.
            waitPopup = null;
        }
    }

    //------------------------------------------------------
    //                   2. END TEST
    //------------------------------------------------------
    private void endTest() {
        Log.e("UIAlwaysMicOnSoundTrigger", "endTest()");
        hideWaitPopup();

        // The model is unloaded and the route reset before the player is released and the volume
        // lowered.
        disable();

        release();

        // Sets music volume to 0 instead of a saved level; mOldVolume is only logged.
        if (!bNeedMainSubSwitch) {
            Log.e("UIAlwaysMicOnSoundTrigger", "endTest   setVolumn: mOldVolume: 0");
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }

        // Ensures the user sees the result even if the test ended while the screen was asleep.
        if (!isScreenOn()) {
            lcdOn();
        }

        if (mTimer != null) {
            mTimer.cancel();
        }

        // Both locks are released last, after lcdOn may have just re-acquired the full one.
        doPartialWakeLock(false);
        doWakeLock(false);

        // Message 1005 is deliberately left in the queue, so a FAIL display already posted still
        // appears after the test ends.
        mHandler.removeMessages(1001);
        mHandler.removeMessages(1002);
        mHandler.removeMessages(1003);
        mHandler.removeMessages(1004);
        mHandler.removeMessages(1006);
        // Read by onDestroy to skip a second run; reset to false by message 1001.
        mIsEndTestCalled = true;
    }

    //------------------------------------------------------
    //                   3. SET TEST RESULT FAIL
    //------------------------------------------------------
    private void setTestResultFail() {
        Log.e("UIAlwaysMicOnSoundTrigger", "setTestResultFail()");
        hideWaitPopup();

        release();
        // Posted before 1003 with no delay, so the FAIL text is shown first; the 1004 step that
        // follows does not remove 1005.
        mHandler.sendEmptyMessage(1005);

        mHandler.sendEmptyMessage(1003);
    }

    //------------------------------------------------------
    //                   4. LCD ON
    //------------------------------------------------------
    private void lcdOn() {
        Log.e("UIAlwaysMicOnSoundTrigger", "lcdOn() ");

        // The full lock, created with the wake-up flag, turns the display on; the partial lock is
        // then dropped and user activity is signalled.
        doWakeLock(true);
        doPartialWakeLock(false);
        setScreenState(true);
    }

    @Override
    public void addModel(UUID uuid, String name) {
        mModelName = name;
        // Stores the UUID that the next enable, disable or wakeUpVoice call passes to the service.
        mSelectedModelUuid = uuid;
    }

    @Override
    public void handleDetection(UUID uuid) {
        // Posting to mHandler moves the callback onto the main thread before wakeUpVoice touches
        // any views.
        mHandler.sendEmptyMessage(1006);
    }
}
