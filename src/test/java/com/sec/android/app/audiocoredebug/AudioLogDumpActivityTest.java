/*
 * Opens the log dump screen three times to check that its two toggles come back in the last state
 * set. It also checks that delete sets g_pcm_dump_state to 23. A second test copies a seeded log
 * file to the SD card log folder.
 */
package com.sec.android.app.audiocoredebug;

import static org.junit.Assert.*;

import android.widget.ToggleButton;

import com.sec.android.app.audiocoredebug.tools.VariousTools;

import java.io.File;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AudioLogDumpActivityTest {
    @Rule
    public final DumpFiles files = new DumpFiles();

    private AudioLogDumpActivity open() {
        return Robolectric.buildActivity(AudioLogDumpActivity.class).setup().get();
    }

    @Test
    public void togglesSendCodesAndReopenAsSentDeleteSends23() {
        // Expected g_pcm_dump_state after toggle i in each round. In round 0 both toggles open
        // off, and clicks turn them on with 19, then 21. In round 1 they open on, and clicks send
        // 20, then 22. In round 2 they open off and nothing is clicked, so the value stays 22.
        String[][] codes = {{"19", "21"}, {"20", "22"}, {"22", "22"}};
        for (int round = 0; round < 3; round++) {
            AudioLogDumpActivity a = open();
            ToggleButton[] toggles = {a.findViewById(R.id.TBTN_LOG_DUMP), a.findViewById(R.id.TBTN_LOG_FILE_DUMP)};
            for (int i = 0; i < 2; i++) {
                assertEquals(round == 1, toggles[i].isChecked());
                if (round < 2) toggles[i].performClick();
                assertEquals(codes[round][i], DumpFiles.param("g_pcm_dump_state"));
            }
            // Delete is pressed only in the last round, after the reopen check.
            if (round == 2) a.findViewById(R.id.btn_delete).performClick();
        }
        assertEquals("23", DumpFiles.param("g_pcm_dump_state"));
    }

    @Test
    public void copyPutsLogsInSdFolder() throws Exception {
        DumpFiles.write(VariousTools.LOG_FILE_DIR, "audio.logs");
        AudioLogDumpActivity a = open();
        a.findViewById(R.id.btn_copy).performClick();
        // The file is checked only after DumpFiles.joinCopies returns.
        DumpFiles.joinCopies();
        assertTrue(new File(VariousTools.SDCARD_LOG_DIR, "audio.logs").isFile());
    }
}
