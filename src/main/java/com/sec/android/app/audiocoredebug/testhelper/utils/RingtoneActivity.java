package com.sec.android.app.audiocoredebug.testhelper.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.sec.android.app.audiocoredebug.R;

/**
 * Plays and stops the first SIM's ringtone on the ring stream through RingtonePlayer.
 */
public class RingtoneActivity extends Activity {
    private static final int RINGTONE_TYPE_SIM1 = 1;

    private RingtonePlayer mRingtonePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);
    }

    public void playRingtone(View v) {
        // One player at a time: a second press while ringing does nothing.
        if (mRingtonePlayer != null)
            return;
        mRingtonePlayer = new RingtonePlayer(getApplicationContext(), AudioManager.STREAM_RING, RINGTONE_TYPE_SIM1);
        mRingtonePlayer.play();
    }

    public void stopRingtone(View v) {
        if (mRingtonePlayer == null)
            return;
        mRingtonePlayer.stop();
        mRingtonePlayer = null;
    }

    @Override
    protected void onDestroy() {
        stopRingtone(null);
        super.onDestroy();
    }
}
