/*
 * Sends "audio.fwk.intent" broadcasts whose extras carry one command and its argument, then checks
 * AudioManager state and the latest toast. setUp builds and sets up TestHelperActivity before any
 * send, because the test relies on that activity having registered the receiver. setUp also grants
 * DUMP, so the broadcast passes the receiver's permission check; one test denies it again to show
 * the command is then dropped.
 */
package com.sec.android.app.audiocoredebug.testhelper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.sec.android.app.audiocoredebug.TestHelperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Broadcasts reach the AdbReceiver that TestHelperActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class AdbReceiverTest {
    private Context app;
    private AudioManager am;

    @Before
    public void setUp() {
        Robolectric.buildActivity(TestHelperActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // the sender stands in for the adb shell, which holds DUMP
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.DUMP);
    }

    /**
     * Extras come as alternating name/value pairs, e.g. send("sMode", "2") puts extra sMode="2";
     * an odd count throws ArrayIndexOutOfBoundsException on the last name. Idling the main looper
     * delivers the queued broadcast before send returns, so the assertions that follow see its
     * effects.
     */
    private void send(String... extras) {
        Intent intent = new Intent("audio.fwk.intent");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sparamSetsAndGparamAsksParameter() {
        send("sparam", "h4_key=on");
        assertEquals("on", am.getParameters("h4_key"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("h4_key=on"));

        // gparam takes a bare key, and the toast reports key=value read back from the parameter
        // set just above.
        send("gparam", "h4_key");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("h4_key=on"));
    }

    @Test
    public void aSenderWithoutTheShellPermissionIsNotHeard() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.DUMP);
        send("sparam", "h4_key=on");
        // With DUMP denied the command never runs, so h4_key was never stored and the parameter
        // query answers the empty string.
        assertEquals("", am.getParameters("h4_key"));
    }

    @Test
    public void onlyTheFirstCommandOfOneBroadcastRuns() {
        // Two commands in one intent: only sparam takes effect, so the mode stays at the default
        // MODE_NORMAL instead of becoming MODE_IN_CALL (2).
        send("sparam", "h4_key=1", "sMode", "2");
        assertEquals("1", am.getParameters("h4_key"));
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
    }

    @Test
    public void switchesAreOnOnlyForOn() {
        send("sPhone", "on");
        assertTrue(am.isSpeakerphoneOn());
        assertEquals("setSpeakerphoneOn on", ShadowToast.getTextOfLatestToast());
        send("sMicroMute", "on");
        assertTrue(am.isMicrophoneMute());
        send("sBtSco", "on");
        assertTrue(am.isBluetoothScoOn());
        assertEquals("setBluetoothScoOn on", ShadowToast.getTextOfLatestToast());

        send("sPhone", "off");
        // Matching is case-sensitive: "ON" turns the microphone mute off just as "off" would.
        send("sMicroMute", "ON");
        send("sBtSco", "off");
        assertFalse(am.isSpeakerphoneOn());
        assertFalse(am.isMicrophoneMute());
        assertFalse(am.isBluetoothScoOn());
    }

    @Test
    public void setsAndTellsModeAndRingerMode() {
        send("sMode", "2");
        assertEquals(AudioManager.MODE_IN_CALL, am.getMode());
        // gMode is given an empty value; the toast reports the mode 2 set just before.
        send("gMode", "");
        assertEquals("Mode =2", ShadowToast.getTextOfLatestToast());

        send("sRingerM", "1");
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
        assertEquals("setRingerMode 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsAndTellsStreamVolumeAndPlaysEffect() {
        // The argument splits on '_': stream 3 is STREAM_MUSIC and 5 is the volume read back
        // below; the last field is 0.
        send("sStreamV", "3_5_0");
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        send("gStreamV", "3");
        assertEquals("getStreamVolume stream = 3 volume =5", ShadowToast.getTextOfLatestToast());

        send("playSoundEffect", "0");
        assertEquals("playSoundEffect 0", ShadowToast.getTextOfLatestToast());
    }
}
