/*
 * Checks that the ringtone screen plays through a single MediaPlayer on the ring stream, and that
 * both the stop button and leaving the screen release it. A create listener records the shadow of
 * every MediaPlayer created, so the tests can count players and read their state.
 * DeviceApplication gives every source a 5000 ms clip, which lets the player prepare.
 */
package com.sec.android.app.audiocoredebug.testhelper.utils;

import static org.junit.Assert.assertEquals;

import android.media.AudioManager;

import com.sec.android.app.audiocoredebug.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class RingtoneActivityTest {
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<RingtoneActivity> controller;

    @Before
    public void setUp() {
        // The listener is set before the activity is built, so every player the screen creates is
        // captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = Robolectric.buildActivity(RingtoneActivity.class).setup();
    }

    @Test
    public void playsAndStopsTheRingtone() {
        RingtoneActivity activity = controller.get();
        activity.findViewById(R.id.btn_ringtone_play).performClick();
        // A second play while already playing must not create another player: the count stays at
        // 1.
        activity.findViewById(R.id.btn_ringtone_play).performClick();
        assertEquals(1, players.size());
        assertEquals(State.STARTED, players.get(0).getState());
        assertEquals(AudioManager.STREAM_RING, players.get(0).getTheAudioStreamType());

        activity.findViewById(R.id.btn_ringtone_stop).performClick();
        // END is the state after release(), not STOPPED, so stop also releases the player.
        assertEquals(State.END, players.get(0).getState());
    }

    @Test
    public void leavingTheScreenStopsTheRingtone() {
        controller.get().findViewById(R.id.btn_ringtone_play).performClick();
        // Runs the lifecycle through destroy; the player still ends released without a stop click.
        controller.pause().stop().destroy();
        assertEquals(State.END, players.get(0).getState());
    }
}
