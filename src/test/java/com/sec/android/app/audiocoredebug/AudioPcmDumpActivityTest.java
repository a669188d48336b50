/*
 * Tests the PCM dump switch list. Each named point row sends its own on or off code through
 * g_pcm_dump_state. "All" sets the point switches, and "Always dump" and its save row send their
 * own codes. Reopening the screen shows the states last set. Copy and delete move or clear the
 * dump folders on the SD card.
 */
package com.sec.android.app.audiocoredebug;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.sec.android.app.audiocoredebug.tools.VariousTools;

import java.io.File;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AudioPcmDumpActivityTest {
    @Rule
    public final DumpFiles files = new DumpFiles();

    private static final String[] POINTS = {"Proxy", "Track", "Resampler", "Effects", "Thread", "HAL"};
    /**
     * ON and OFF match POINTS by index. For example, Track sends 5 when turned on and 4 when
     * turned off.
     */
    private static final String[] ON = {"1", "5", "7", "11", "9", "3"}, OFF = {"0", "4", "6", "10", "8", "2"};
    private ViewGroup list;

    private void open() {
        list = Robolectric.buildActivity(AudioPcmDumpActivity.class).setup().get().findViewById(R.id.list_layout);
    }

    /**
     * Finds a row by its item_text label and fails the test when no row carries that label.
     */
    private View row(String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_text);
            if (text != null && label.contentEquals(text.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + label);
    }

    private boolean on(String label) {
        return ((Switch) row(label).findViewById(R.id.item_switch)).isChecked();
    }

    /**
     * Clicks the row and returns the g_pcm_dump_state value that follows the click.
     */
    private String click(String label) {
        row(label).performClick();
        return DumpFiles.param("g_pcm_dump_state");
    }

    @Test
    public void reopenedRowsShowTheSentStatesHeadOff() {
        open();
        click("All");
        click("Always dump");
        click("Proxy");
        open();
        // The list holds 22 rows.
        assertEquals(22, list.getChildCount());
        assertFalse(on("Proxy"));
        for (int i = 1; i < POINTS.length; i++) assertTrue(POINTS[i], on(POINTS[i]));
        assertTrue(on("Always dump"));
        assertFalse(on("All"));
    }

    @Test
    public void pointSwitchesSendOnOffCodes() {
        open();
        for (int i = 0; i < POINTS.length; i++) {
            assertEquals(POINTS[i], ON[i], click(POINTS[i]));
            assertEquals(POINTS[i], OFF[i], click(POINTS[i]));
        }
    }

    @Test
    public void allSetsPointSwitchesOnly() {
        open();
        // All sends 14 and checks the six point switches, but not Always dump. Turning it off
        // sends 13 and unchecks all six points.
        assertEquals("14", click("All"));
        for (String p : POINTS) assertTrue(p, on(p));
        assertFalse(on("Always dump"));
        assertEquals("13", click("All"));
        for (String p : POINTS) assertFalse(p, on(p));
    }

    @Test
    public void alwaysdumpSwitchAndSave() {
        open();
        // Always dump sends 26 when on and 27 when off, and its save row sends 25.
        assertEquals("26", click("Always dump"));
        assertEquals("27", click("Always dump"));
        assertEquals("25", click("Save always dump"));
    }

    @Test
    public void copyToSdCardFolders() throws Exception {
        DumpFiles.write(VariousTools.SYSTEM_PCM_DUMP_DIR, "system.pcm");
        DumpFiles.write(VariousTools.VENDOR_PCM_DUMP_DIR, "vendor.raw");
        DumpFiles.write(VariousTools.MPS_PCM_DUMP_DIR, "mps.log");
        DumpFiles.write(VariousTools.ALWAYSDUMP_DIR, "always.pcm");
        open();
        row("Copy to SD card").performClick();
        DumpFiles.joinCopies();
        for (String name : new String[] {"system.pcm", "vendor.raw", "mps.log"}) {
            assertTrue(name, new File(VariousTools.SDCARD_PCM_DUMP_DIR, name).isFile());
        }
        assertTrue(new File(VariousTools.SDCARD_ALWAYSDUMP_DIR, "always.pcm").isFile());
    }

    @Test
    public void deleteSends12AndEmptiesSdFolder() throws Exception {
        DumpFiles.write(VariousTools.SDCARD_ALWAYSDUMP_DIR, "old.pcm");
        open();
        assertEquals("12", click("Delete"));
        assertArrayEquals(new String[0], new File(VariousTools.SDCARD_PCM_DUMP_DIR).list());
    }
}
