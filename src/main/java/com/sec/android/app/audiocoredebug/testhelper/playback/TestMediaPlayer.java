package com.sec.android.app.audiocoredebug.testhelper.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

/**
 * Wraps a MediaPlayer that the constructor prepares for the given stream and path. The constructor
 * releases the player and throws IOException if the source cannot be set or prepared.
 */
public class TestMediaPlayer {
    private MediaPlayer mMediaPlayer = null;
    private Context mContext = null;
    private String mFilePath;
    private int mStreamType = AudioManager.STREAM_MUSIC;
    private boolean mIsPlaying = false;

    public TestMediaPlayer(Context context, int streamType, String path) throws IOException {
        this.mStreamType = streamType;
        this.mFilePath = path;
        this.mContext  = context;
        mMediaPlayer = new MediaPlayer();
        // Must come before prepare() for the stream type to apply.
        mMediaPlayer.setAudioStreamType(mStreamType);
        try {
            mMediaPlayer.setDataSource(context, Uri.parse(mFilePath));
            mMediaPlayer.prepare();
        } catch (IOException e) {
            mMediaPlayer.release();
            throw e;
        }
    }

    public void start() {
        Log.e("TestAudio", "MediaPlayer start " + getAudioSessionId());
        mMediaPlayer.start();
        mIsPlaying = true;
    }

    public void stop() {
        Log.e("TestAudio", "MediaPlayer stop " + getAudioSessionId());
        // Stops playback and releases the player; the instance is not used after this.
        mMediaPlayer.stop();
        mMediaPlayer.release();
        mIsPlaying = false;
    }

    public int getAudioSessionId() {
        return mMediaPlayer.getAudioSessionId();
    }

    public boolean isPlaying() {
        // True only between start() and stop() while the player is actually playing, so it turns
        // false once playback ends on its own.
        return mIsPlaying && mMediaPlayer.isPlaying();
    }

    public void setLooping(boolean value) {
        mMediaPlayer.setLooping(value);
    }
}
