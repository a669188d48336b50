/*
 * Tests FifteenModeHomeActivity's loopback, tone and always-mic-on buttons. Loopback and tone
 * clicks block until their run ends, so click times performClick, and a result of at least 3000 ms
 * shows a three-second run took place. Afterwards each test reads the parameters the activity left
 * in the shared AudioManager and the music volume it set to 15. The always-mic-on test changes the
 * model property and checks which screen, if any, was started.
 */
package com.sec.android.app.audiocoredebug.testhelper.factorytest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemProperties;

import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.testhelper.factorytest.always_mic_on.UIAlwaysMicOnAudience;
import com.sec.android.app.audiocoredebug.testhelper.factorytest.always_mic_on.UIAlwaysMicOnSoundTrigger;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class FifteenModeHomeActivityTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly set-up
     * activity and its own AudioManager reference.
     */
    private final FifteenModeHomeActivity activity =
            Robolectric.buildActivity(FifteenModeHomeActivity.class).setup().get();
    private final AudioManager am = activity.getSystemService(AudioManager.class);

    /** Clicks the button; returns how long its test blocked, in ms. */
    private long click(int id) {
        long start = System.nanoTime();
        activity.findViewById(id).performClick();
        // Converts nanoseconds to whole milliseconds: 3,004,500,000 ns gives 3004.
        return (System.nanoTime() - start) / 1000000;
    }

    @Test
    public void loopbacksRunThreeSecondsOnTheirPathsThenTurnOff() {
        loopback(R.id.btn_15mode_rcv_loopback, "mic_rcv");
        loopback(R.id.btn_15mode_spk_loopback, "mic_spk");
    }

    private void loopback(int button, String path) {
        // Set low first, so reading 15 afterwards shows the loopback set it rather than a leftover
        // value from before.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        assertTrue(click(button) >= 3000);
        assertEquals("off", am.getParameters("factory_test_loopback"));
        assertEquals(path, am.getParameters("factory_test_path"));
        assertEquals("packet", am.getParameters("factory_test_type"));
        assertEquals("48000", am.getParameters("audio_samplerate"));
        assertEquals(15, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void tonesPlayTheirClipOnTheirRouteThenRouteOffAndRelease() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        List<String> routes = new ArrayList<>();
        // The route is read as each player is created, so each entry is the route in force when
        // that clip was set up.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> {
            players.add(shadow);
            routes.add(am.getParameters("factory_test_route"));
        });
        assertTrue(click(R.id.btn_15mode_rcv_200hz) >= 3000);
        assertTrue(click(R.id.btn_15mode_spk_test) >= 3000);
        assertEquals("off", am.getParameters("factory_test_route"));
        assertEquals(15, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(List.of("rcv", "spk"), routes);
        assertEquals(R.raw.ver1_rcv_200hz_48000, players.get(0).getSourceResId());
        assertEquals(R.raw.over_the_horizon_spktest, players.get(1).getSourceResId());
        // Every player the two tones made has reached END, the state after release.
        for (ShadowMediaPlayer p : players) {
            assertEquals(ShadowMediaPlayer.State.END, p.getState());
        }
    }

    @Test
    public void alwaysMicOnScreenFollowsTheModel() {
        // The home picks the screen from ro.product.model. This value starts nothing, the next one
        // opens the audience screen, and the third opens the sound-trigger screen.
        SystemProperties.set("ro.product.model", "SM-A505F");
        click(R.id.btn_15mode_always_mic_on);
        assertNull(shadowOf(activity).getNextStartedActivity());

        SystemProperties.set("ro.product.model", "SM-G950F");
        click(R.id.btn_15mode_always_mic_on);
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(UIAlwaysMicOnAudience.class.getName(), i.getComponent().getClassName());

        SystemProperties.set("ro.product.model", "robolectric");
        click(R.id.btn_15mode_always_mic_on);
        i = shadowOf(activity).getNextStartedActivity();
        assertEquals(UIAlwaysMicOnSoundTrigger.class.getName(), i.getComponent().getClassName());
    }
}
