/*
 * Opens the audio function list after AudioSystem reports the resampler parameter as true. It
 * checks that the resampler switch opens checked and that each click on its row sets the opposite
 * value.
 */
package com.sec.android.app.audiocoredebug;

import static org.junit.Assert.*;

import android.media.AudioSystem;
import android.view.ViewGroup;
import android.widget.Switch;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AudioFunctionActivityTest {
    private static final String KEY = "g_effect_google_resampler_enable";

    @Test
    public void resamplerSwitchFromReplySendsTrueFalse() {
        AudioSystem.setParameters(KEY + "=true");
        AudioFunctionActivity a = Robolectric.buildActivity(AudioFunctionActivity.class).setup().get();
        // The resampler is the second child of list_layout, so a change to the row order breaks
        // this lookup.
        ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.list_layout)).getChildAt(1);
        Switch sw = row.findViewById(R.id.item_switch);
        assertTrue(sw.isChecked());
        // The click goes to the whole row, not to the switch, and the row turns its switch.
        row.performClick();
        assertEquals("false", DumpFiles.param(KEY));
        row.performClick();
        assertEquals("true", DumpFiles.param(KEY));
    }
}
