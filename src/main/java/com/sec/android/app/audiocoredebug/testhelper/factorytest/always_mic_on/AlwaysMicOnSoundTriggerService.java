package com.sec.android.app.audiocoredebug.testhelper.factorytest.always_mic_on;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.soundtrigger.SoundTriggerDetector;
import android.media.soundtrigger.SoundTriggerManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * Holds the always-mic-on sound model on the platform's sound trigger for UIAlwaysMicOnSoundTrigger:
 * tells the bound activity its model, loads it and runs recognition, and hands each detection back.
 */
public class AlwaysMicOnSoundTriggerService extends Service {
    private static final String TAG = "AlwaysMicOnSoundTriggerService";

    /** What the activity implements to learn the model and hear of detections. */
    public interface UserActivity {
        void addModel(UUID modelUuid, String name);

        void handleDetection(UUID modelUuid);
    }

    public class SoundTriggerTestBinder extends Binder {
        public AlwaysMicOnSoundTriggerService getService() {
            return AlwaysMicOnSoundTriggerService.this;
        }
    }

    private static final UUID MODEL_UUID = UUID.fromString("a1b2c3d4-0000-4000-8000-000000000001");
    private static final UUID VENDOR_UUID = UUID.fromString("a1b2c3d4-0000-4000-8000-000000000002");
    private static final String MODEL_NAME = "always_mic_on";

    private final IBinder mBinder = new SoundTriggerTestBinder();
    private SoundTriggerManager mSoundTriggerManager;
    private SoundTriggerDetector mDetector;
    private UserActivity mUserActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        mSoundTriggerManager = (SoundTriggerManager) getSystemService(Context.SOUND_TRIGGER_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        unloadModel(MODEL_UUID);
        super.onDestroy();
    }

    /** A new activity is told the model at once; null stops the callbacks. */
    public synchronized void setUserActivity(UserActivity activity) {
        mUserActivity = activity;
        if (activity != null) {
            activity.addModel(MODEL_UUID, MODEL_NAME);
        }
    }

    /** Puts the model on the sound trigger and starts recognition on it. */
    public synchronized void loadModel(UUID modelUuid) {
        if (mSoundTriggerManager == null || modelUuid == null) {
            Log.e(TAG, "loadModel: no sound trigger or model, uuid[" + modelUuid + "]");
            return;
        }
        // The data is empty: the device's sound trigger keeps the factory keyword itself.
        mSoundTriggerManager.updateModel(SoundTriggerManager.Model.create(modelUuid, VENDOR_UUID, new byte[0]));
        mDetector = mSoundTriggerManager.createSoundTriggerDetector(modelUuid, mCallback, null);
        startRecognition(modelUuid);
    }

    /** Recognition stops at each detection; this arms it again. */
    public synchronized void startRecognition(UUID modelUuid) {
        if (mDetector == null) {
            Log.e(TAG, "startRecognition: model not loaded, uuid[" + modelUuid + "]");
            return;
        }
        boolean started = mDetector.startRecognition(SoundTriggerDetector.RECOGNITION_FLAG_NONE);
        Log.e(TAG, "startRecognition: uuid[" + modelUuid + "] started=" + started);
    }

    public synchronized void unloadModel(UUID modelUuid) {
        if (mDetector == null) {
            return;
        }
        mDetector.stopRecognition();
        mDetector = null;
        mSoundTriggerManager.deleteModel(modelUuid);
        Log.e(TAG, "unloadModel: uuid[" + modelUuid + "]");
    }

    private final SoundTriggerDetector.Callback mCallback = new SoundTriggerDetector.Callback() {
        @Override
        public void onAvailabilityChanged(int status) {
            Log.e(TAG, "onAvailabilityChanged: " + status);
        }

        @Override
        public void onDetected(SoundTriggerDetector.EventPayload eventPayload) {
            Log.e(TAG, "onDetected");
            UserActivity activity;
            synchronized (AlwaysMicOnSoundTriggerService.this) {
                activity = mUserActivity;
            }
            if (activity != null) {
                activity.handleDetection(MODEL_UUID);
            }
        }

        @Override
        public void onError() {
            Log.e(TAG, "onError");
        }

        @Override
        public void onRecognitionPaused() {
        }

        @Override
        public void onRecognitionResumed() {
        }
    };
}
