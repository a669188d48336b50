/*
 * Checks the setup test-case screen, which shows four PASS/FAIL rows and a totals line. The screen
 * reads g_setup_testcase from the audio parameter store while it is created, so each test stores
 * the reply before building the activity. With the reply 6 the first three rows pass, and with a
 * reply that is not a number only the first row passes.
 */
package com.sec.android.app.audiocoredebug.testhelper.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioSystem;
import android.widget.Button;
import android.widget.TextView;

import com.sec.android.app.audiocoredebug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The framework booleans read here are false (unprocessed) and true (hearing aid). */
@RunWith(RobolectricTestRunner.class)
public class AudioSetupTCTest {

    /**
     * Joins the four row labels and the result text with single spaces, in screen order, so one
     * assertEquals checks the whole screen.
     */
    private static String rows(Activity a) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.btn_setuptc_unprocessed, R.id.btn_setuptc_hearingaid,
                R.id.btn_setuptc_a2dpoffload, R.id.btn_setuptc_maxopencnt}) {
            s.append(((Button) a.findViewById(id)).getText()).append(' ');
        }
        return s.append(((TextView) a.findViewById(R.id.tv_setuptc_result)).getText()).toString();
    }

    @Test
    public void rowsFollowBooleansAndSetupBits() {
        AudioSystem.setParameters("g_setup_testcase=6");
        Activity a = Robolectric.buildActivity(AudioSetupTC.class).setup().get();
        assertEquals("PASS PASS PASS FAIL Total: 4, PASS: 3, FAIL: 1", rows(a));
        // A failing row is drawn in red.
        assertEquals(Color.RED,
                ((Button) a.findViewById(R.id.btn_setuptc_maxopencnt)).getCurrentTextColor());
    }

    @Test
    public void replyThatIsNotANumberCountsAsZero() {
        // "n/a" does not parse as a number and is treated as 0, so only the first row passes.
        AudioSystem.setParameters("g_setup_testcase=n/a");
        Activity a = Robolectric.buildActivity(AudioSetupTC.class).setup().get();
        assertEquals("PASS FAIL FAIL FAIL Total: 4, PASS: 1, FAIL: 3", rows(a));
    }
}
