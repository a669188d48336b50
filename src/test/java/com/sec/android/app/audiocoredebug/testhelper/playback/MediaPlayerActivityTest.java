/*
 * Tests the MediaPlayer screen through Robolectric's MediaPlayer shadow. The create listener
 * registered in the constructor collects the shadow of each new player in creation order, so index
 * 0 is the first player the screen made. One test plays the default file with volume, speed and
 * pitch and lets it run to its end. The other picks a file through the chooser and a stream
 * through the dialog.
 */
package com.sec.android.app.audiocoredebug.testhelper.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.testhelper.utils.Constants;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.State;

public class MediaPlayerActivityTest extends Screen<MediaPlayerActivity> {
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    public MediaPlayerActivityTest() {
        super(MediaPlayerActivity.class);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void playsDefaultFileWithVolumeSpeedPitchUntilItEnds() {
        type(R.id.ev_mp_set_vol, "0.5");
        // Two Play taps still create only one player, as the size check shows.
        click(R.id.btn_mp_play, R.id.btn_mp_play);
        assertEquals(1, players.size());
        ShadowMediaPlayer player = players.get(0);
        // The default source is 0.mp3 in the app's directory.
        assertEquals(Uri.parse(Constants.mDirectoryPath + "0.mp3"), player.getSourceUri());
        assertEquals(State.STARTED, player.getState());
        assertEquals(0.5f, player.getLeftVolume(), 0f);
        // 3 is AudioManager.STREAM_MUSIC.
        assertEquals(3, player.getTheAudioStreamType());
        // Both bars work in hundredths: 150 shows 1.5x and 80 shows pitch 0.8.
        seek(R.id.sb_mp_play_speed, 150);
        seek(R.id.sb_mp_pitch, 80);
        assertEquals("1.5x Pitch 0.8", text(R.id.tv_mp_speed) + " " + text(R.id.tv_mp_pitch));

        // Advancing the main looper six seconds lets the clip finish, after which the screen has
        // released the player.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(State.END, player.getState());
        // Play after the end creates a second player, and Stop releases it.
        click(R.id.btn_mp_play, R.id.btn_mp_stop);
        assertEquals(State.END, players.get(1).getState());
    }

    @Test
    public void playsBrowsedFileOnChosenStream() {
        click(R.id.rd_btn_mp_file_manual_select, R.id.btn_mp_play, R.id.btn_mp_file_browser);
        // The chooser returns a file URI. The screen shows and plays only the path part, without
        // the file scheme.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), -1,
                new Intent().setData(Uri.parse("file:///sdcard/Music/song.mp3")));
        assertEquals("Playing with /sdcard/Music/song.mp3", text(R.id.tv_mp_playing_with));
        click(R.id.btn_mp_stream_select);
        // Item 0 selects stream 0, AudioManager.STREAM_VOICE_CALL.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(R.id.btn_mp_play);
        assertEquals(Uri.parse("/sdcard/Music/song.mp3"), players.get(0).getSourceUri());
        assertEquals(0, players.get(0).getTheAudioStreamType());
    }
}
