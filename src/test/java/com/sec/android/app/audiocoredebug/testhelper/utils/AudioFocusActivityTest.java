/*
 * Exercises the audio focus screen. Two buttons open list dialogs that pick the stream and the
 * focus type, a request button asks AudioManager for focus with those choices, and an abandon
 * button releases it. Robolectric's ShadowAudioManager records each request and abandon, and the
 * tests call the recorded listener directly to simulate a focus change. The tests check that a
 * granted request locks both pickers, and that a loss, an abandon or a failed request leaves them
 * clickable.
 */
package com.sec.android.app.audiocoredebug.testhelper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.widget.Button;

import com.sec.android.app.audiocoredebug.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusActivityTest {
    private AudioFocusActivity activity;
    private ShadowAudioManager shadowAm;
    private Button stream, type;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AudioFocusActivity.class).setup().get();
        shadowAm = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        stream = activity.findViewById(R.id.btn_af_stream);
        type = activity.findViewById(R.id.btn_af_type);
    }

    /**
     * Opens the picker dialog and clicks the item at that list position. For the stream list the
     * position equals the stream value: STREAM_ALARM is 4, which the button label then shows.
     */
    private void choose(Button button, int item) {
        button.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void dialogsSetTheRequestAndGrantLocksButtons() {
        choose(stream, AudioManager.STREAM_ALARM);
        // Position 2 of the type list is AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE, as the label and the
        // recorded duration hint confirm.
        choose(type, 2);
        assertEquals("4", stream.getText().toString());
        assertEquals("AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE", type.getText().toString());

        activity.findViewById(R.id.btn_af_request).performClick();
        ShadowAudioManager.AudioFocusRequest request = shadowAm.getLastAudioFocusRequest();
        assertEquals(AudioManager.STREAM_ALARM, request.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE, request.durationHint);
        assertEquals("focus granted AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE",
                ShadowToast.getTextOfLatestToast());
        assertFalse(stream.isClickable());
        assertFalse(type.isClickable());
    }

    @Test
    public void focusChangeOrAbandonUnlocks() {
        // Requests focus with the screen's defaults; no picker is touched first.
        activity.findViewById(R.id.btn_af_request).performClick();
        // The activity itself is the focus listener, and it answers a loss by abandoning focus,
        // which also unlocks the pickers.
        shadowAm.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertSame(activity, shadowAm.getLastAbandonedAudioFocusListener());
        assertTrue(stream.isClickable() && type.isClickable());

        activity.findViewById(R.id.btn_af_request).performClick();
        assertFalse(stream.isClickable() || type.isClickable());
        activity.findViewById(R.id.btn_af_abandon).performClick();
        assertEquals("abandon ", ShadowToast.getTextOfLatestToast());
        assertTrue(stream.isClickable() && type.isClickable());
    }

    @Test
    public void failedRequestKeepsButtonsAndShowsNothing() {
        // Makes the next requestAudioFocus answer FAILED; the activity then shows no toast and
        // leaves both pickers clickable.
        shadowAm.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        activity.findViewById(R.id.btn_af_request).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(stream.isClickable());
        assertTrue(type.isClickable());
    }
}
