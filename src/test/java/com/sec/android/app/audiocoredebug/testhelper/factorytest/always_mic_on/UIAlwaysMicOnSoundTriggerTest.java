/*
 * Tests the sound-trigger always-mic-on screen. setUp makes bindService return the binder of an
 * AlwaysMicOnSoundTriggerService created here, opens the screen with the fifteen-mode home's
 * intent, and idles 600 ms for binding, model load and the phrase.
 * ShadowDeviceSoundTriggerManager.detect reports a detection. Its return value is 1 during the run
 * and 0 after the model is unloaded. A detection must give PASS and 5.1 s without one must give
 * FAIL. Both cases end with the screen finishing and the phrase player released.
 */
package com.sec.android.app.audiocoredebug.testhelper.factorytest.always_mic_on;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.testhelper.factorytest.FifteenModeHomeActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.*;

import stubs.ShadowDeviceSoundTriggerManager;

@RunWith(RobolectricTestRunner.class)
public class UIAlwaysMicOnSoundTriggerTest {
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private UIAlwaysMicOnSoundTrigger activity;

    @Before
    public void setUp() {
        // Robolectric hands bindService the binder of a service created here
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and onBind is called here, with a null intent, before the screen
        // exists to bind it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlwaysMicOnSoundTriggerService.class),
                Robolectric.buildService(AlwaysMicOnSoundTriggerService.class).create().get().onBind(null));
        FifteenModeHomeActivity home = Robolectric.buildActivity(FifteenModeHomeActivity.class).setup().get();
        home.findViewById(R.id.btn_15mode_always_mic_on).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
        activity = Robolectric.buildActivity(UIAlwaysMicOnSoundTrigger.class, intent).setup().get();
        idle(600); // bound, model loaded with recognition running, phrase playing
        // By this point exactly one player exists: the phrase.
        assertEquals(1, players.size());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String result() {
        return ((TextView) activity.findViewById(R.id.alwaysmicpassfail)).getText().toString();
    }

    private void assertEnded() throws Exception {
        // Idles 500 ms of looper time so delayed shutdown runs before the checks.
        idle(500);
        assertTrue(activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(0, ShadowDeviceSoundTriggerManager.detect()); // model unloaded
    }

    @Test
    public void detectionShowsPass() throws Exception {
        // A return of 1 means a loaded model received the detection. idle(0) then delivers the
        // posted result to the screen.
        assertEquals(1, ShadowDeviceSoundTriggerManager.detect());
        idle(0);
        assertEquals("PASS", result());
        assertEnded();
    }

    @Test
    public void noDetectionShowsFail() throws Exception {
        // 5100 ms of looper time pass with no detection, so the screen shows FAIL.
        idle(5100);
        assertEquals("FAIL", result());
        assertEnded();
    }
}
