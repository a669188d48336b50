/*
 * Menu screen with one handler per playback test, each opening that test's activity. Every handler
 * takes a View, the signature Android needs for click handlers named in a layout's onClick
 * attribute, and ignores it.
 */
package com.sec.android.app.audiocoredebug.testhelper.playback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sec.android.app.audiocoredebug.R;

public class PlaybackHomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_home);
    }

    /**
     * Each launcher starts a new activity on top of this one, so Back returns to this menu.
     */
    public void launchSoundPool(View view) {
        startActivity(new Intent(this,SoundPoolActivity.class));
    }

    public void launchAudioTrack(View view) {
        startActivity(new Intent(this,AudioTrackActivity.class));
    }

    public void launchMediaPlayer(View view) {
        startActivity(new Intent(this,MediaPlayerActivity.class));
    }

    public void launchToneGenerator(View view) {
            startActivity(new Intent(this,ToneGeneratorActivity.class));
    }

    public void launchLoopBack(View view) {
            startActivity(new Intent(this,LoopBackActivity.class));
    }
    public void launchAAudio(View view) {
        startActivity(new Intent(this,AaudioPlayback.class));
    }
    public void launchTestVolumeMonitor(View view) {
        startActivity(new Intent(this,TestVolumeMonitor.class));
    }
}
