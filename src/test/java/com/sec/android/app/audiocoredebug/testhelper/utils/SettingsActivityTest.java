/*
 * Checks that the settings screen, opened from the manual call screen's menu, stores four choices
 * in the WfdApp SharedPreferences. It also checks that both call screens show the stored output
 * stream and input source once resumed. Both call screens are set up before settings opens, so the
 * test covers screens that were already running when the choices changed. The settings activity is
 * built from the intent that the menu click started.
 */
package com.sec.android.app.audiocoredebug.testhelper.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.widget.Button;

import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.testhelper.call.CallIncomingActivity;
import com.sec.android.app.audiocoredebug.testhelper.call.CallManualActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void choicesAreStoredAndShownOnReturn() {
        ActivityController<CallIncomingActivity> incoming = Robolectric.buildActivity(CallIncomingActivity.class).setup();
        ActivityController<CallManualActivity> manual = Robolectric.buildActivity(CallManualActivity.class).setup();
        shadowOf(manual.get()).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(manual.get()).getNextStartedActivity()).setup().get();
        int[] buttons = {R.id.btn_setting_stream, R.id.btn_setting_source, R.id.btn_setting_band, R.id.btn_setting_rate};
        // Each entry is a list position, not always the stored value. Position 4 of the stream
        // list stores STREAM_ALARM (4), and position 20 of the source list stores HOTWORD (1999).
        // Band position 2 stores 2, and rate position 4 stores 48000.
        int[] items = {AudioManager.STREAM_ALARM, 20, 2, 4};
        for (int i = 0; i < buttons.length; i++) {
            settings.findViewById(buttons[i]).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items[i]);
        }
        // Mode 0 is MODE_PRIVATE; the file name must match the one the screens read.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("WfdApp", 0);
        assertEquals(AudioManager.STREAM_ALARM, prefs.getInt("manOutputSrc", -1));
        assertEquals(MediaRecorder.AudioSource.HOTWORD, prefs.getInt("manInputSrc", -1));
        assertEquals(2, prefs.getInt("man_call_band", -1));
        assertEquals(48000, prefs.getInt("man_call_sample_rate", -1));

        for (ActivityController<?> screen : new ActivityController<?>[] {incoming, manual}) {
            // Each call screen is paused and resumed, then must show stream 4 and HOTWORD's value
            // 1999 on its buttons.
            screen.pause().resume();
            assertEquals("START OUTPUT 4", screen.get().<Button>findViewById(R.id.btn_manual_output).getText().toString());
            assertEquals("START INPUT 1999", screen.get().<Button>findViewById(R.id.btn_manual_input).getText().toString());
        }
    }
}
