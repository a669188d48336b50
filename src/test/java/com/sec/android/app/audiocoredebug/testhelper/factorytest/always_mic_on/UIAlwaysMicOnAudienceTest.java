/*
 * Tests the always-mic-on screen that the fifteen-mode home opens for one model string. setUp sets
 * that model, takes the intent from the home's button, builds the screen and waits for the first
 * MediaPlayer, which appears only after wakeup has been enabled on its own thread. Each test then
 * reaches a verdict through a wakeup-key broadcast, a kernel uevent, or by letting time run out.
 * assertEnded checks that the screen is finishing, that wakeup and route are off, and that every
 * player is released.
 */
package com.sec.android.app.audiocoredebug.testhelper.factorytest.always_mic_on;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.*;
import android.widget.TextView;

import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.testhelper.factorytest.FifteenModeHomeActivity;

import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class UIAlwaysMicOnAudienceTest {
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private UIAlwaysMicOnAudience activity;
    private AudioManager am;

    @Before
    public void setUp() throws Exception {
        // Set before the home click, because the home chooses which screen to open from this
        // value.
        SystemProperties.set("ro.product.model", "SM-G950F");
        FifteenModeHomeActivity home = Robolectric.buildActivity(FifteenModeHomeActivity.class).setup().get();
        home.findViewById(R.id.btn_15mode_always_mic_on).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Installed before the screen is built, so every player the screen creates is collected.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
        activity = Robolectric.buildActivity(UIAlwaysMicOnAudience.class, intent).setup().get();
        am = activity.getSystemService(AudioManager.class);
        // enable() runs on its own thread, then the phrase starts
        for (int i = 0; i < 1000 && players.isEmpty(); i++) {
            Thread.sleep(10);
            // The sleep lets the enable thread run, and idling the main looper delivers whatever
            // it posts.
            idle(100);
        }
        // The first player loads the phrase clip.
        assertEquals(R.raw.higalaxy_k3g_v1, players.get(0).getSourceResId());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String result() {
        return ((TextView) activity.findViewById(R.id.alwaysmicpassfail)).getText().toString();
    }

    /** A kernel uevent (NUL-ended key=value pairs) through the framework's observer thread. */
    private static void uevent(String message) {
        Object thread = ReflectionHelpers.getStaticField(UEventObserver.class, "sThread");
        // sThread is the framework's static observer thread, and sendEvent hands it the message as
        // the kernel would. idle(0) then runs anything posted to the main thread without moving
        // the clock.
        ReflectionHelpers.callInstanceMethod(thread, "sendEvent", ClassParameter.from(String.class, message));
        idle(0);
    }

    private void assertEnded() {
        // Idles 500 ms of looper time so delayed shutdown steps run before the checks.
        idle(500);
        assertTrue(activity.isFinishing());
        assertEquals("off", am.getParameters("g_voice_wakeup_enable"));
        assertEquals("off", am.getParameters("factory_test_route"));
        for (ShadowMediaPlayer p : players) {
            assertEquals(ShadowMediaPlayer.State.END, p.getState());
        }
    }

    @Test
    public void wakeupKeyBroadcastShowsPass() {
        assertEquals("on", am.getParameters("g_voice_wakeup_enable"));
        assertEquals("always_mic_on", am.getParameters("factory_test_route"));
        // The model files set for this screen end with these quiet en_us names.
        assertTrue(am.getParameters("keyword_grammar_path").endsWith("_grammar_quiet_en_us_v2.bin"));
        assertTrue(am.getParameters("voice_keyword_path").endsWith("_am_quiet_en_us_v2.bin"));
        activity.sendBroadcast(new Intent("com.sec.android.intent.action.VOICE_WAKEUP_KEY"));
        idle(0);
        assertEquals("PASS", result());
        assertEnded();
    }

    @Test
    public void wakeupWordOneShowsPassOtherWordsAreIgnored() {
        // Word id 2 leaves the result blank; only id 1 shows PASS.
        uevent("VOICE_WAKEUP_WORD_ID=2\0");
        assertEquals("", result());
        uevent("VOICE_WAKEUP_WORD_ID=1\0");
        assertEquals("PASS", result());
        assertEnded();
    }

    @Test
    public void phraseEndingWithoutWakeupShowsFail() {
        // 5100 ms of looper time pass without any wakeup, and the screen shows FAIL.
        idle(5100);
        assertEquals("FAIL", result());
        assertEnded();
    }
}
