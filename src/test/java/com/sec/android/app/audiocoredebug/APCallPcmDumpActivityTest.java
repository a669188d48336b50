/*
 * Starts the AP call dump screen after AudioSystem reports the AP call state as on. It checks that
 * the toggle opens checked and that each tap sets the opposite state. It also checks that delete
 * leaves g_pcm_dump_state at 24.
 */
package com.sec.android.app.audiocoredebug;

import static org.junit.Assert.*;

import android.media.AudioSystem;
import android.widget.ToggleButton;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class APCallPcmDumpActivityTest {
    @Rule
    public final DumpFiles files = new DumpFiles();

    @Test
    public void toggleStartsFromReplySendsOnOffAndDeleteEndsWith24() {
        // Set before setup so that the activity reads "on" while it is created, which is why the
        // toggle must open checked.
        AudioSystem.setParameters("g_pcm_dump_ap_call_state=on");
        APCallPcmDumpActivity a = Robolectric.buildActivity(APCallPcmDumpActivity.class).setup().get();
        ToggleButton toggle = a.findViewById(R.id.TBTN_APCALL);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // Checks the on, off and delete values through DumpFiles.param for each key.
        assertEquals("off", DumpFiles.param("g_pcm_dump_ap_call_state"));
        toggle.performClick();
        assertEquals("on", DumpFiles.param("g_pcm_dump_ap_call_state"));
        a.findViewById(R.id.BTN_APCALLDELETE).performClick();
        assertEquals("24", DumpFiles.param("g_pcm_dump_state"));
    }
}
