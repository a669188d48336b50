package com.sec.android.app.audiocoredebug.testhelper.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;

/**
 * Rings the ringtone of the given type (1: the first SIM's, 128: the second SIM's) on the given
 * stream, looping until stop. When the framework has no ringtone of that type, the default
 * ringtone rings.
 */
public class RingtonePlayer {
    private final Context mContext;
    private final int mStreamType;
    private final int mRingtoneType;
    private MediaPlayer mPlayer;

    public RingtonePlayer(Context context, int streamType, int ringtoneType) {
        mContext = context;
        mStreamType = streamType;
        mRingtoneType = ringtoneType;
    }

    public void play() {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, mRingtoneType);
        if (uri == null)
            uri = Settings.System.DEFAULT_RINGTONE_URI;
        Log.i("TestAudio", "Ringtone type " + mRingtoneType + " stream " + mStreamType + " " + uri);
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setAudioStreamType(mStreamType);
            mPlayer.setDataSource(mContext, uri);
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e("TestAudio", "Ringtone cannot play " + uri + " " + e);
            stop();
        }
    }

    public void stop() {
        if (mPlayer == null)
            return;
        if (mPlayer.isPlaying())
            mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }
}
