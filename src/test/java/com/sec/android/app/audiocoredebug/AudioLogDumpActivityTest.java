package com.sec.android.app.audiocoredebug;

import static org.junit.Assert.*;

import android.os.SystemProperties;
import android.view.View;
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

    @Test
    public void togglesStartFromPropsAndSendCodesDeleteSends23() {
        SystemProperties.set("persist.audio.dumpstate", "1");
        SystemProperties.set("persist.audio.filedumpstate", "0");
        AudioLogDumpActivity a = Robolectric.buildActivity(AudioLogDumpActivity.class).setup().get();
        ToggleButton log = a.findViewById(R.id.TBTN_LOG_DUMP);
        ToggleButton file = a.findViewById(R.id.TBTN_LOG_FILE_DUMP);
        assertTrue(log.isChecked());
        assertFalse(file.isChecked());

        View[] taps = {log, log, file, file, a.findViewById(R.id.btn_delete)};
        String[] codes = {"20", "19", "21", "22", "23"};
        for (int i = 0; i < taps.length; i++) {
            taps[i].performClick();
            assertEquals(codes[i], DumpFiles.param("g_pcm_dump_state"));
        }
    }

    @Test
    public void copyPutsLogsInSdFolder() throws Exception {
        DumpFiles.write(VariousTools.LOG_FILE_DIR, "audio.logs");
        AudioLogDumpActivity a = Robolectric.buildActivity(AudioLogDumpActivity.class).setup().get();
        a.findViewById(R.id.btn_copy).performClick();
        DumpFiles.joinCopies();
        assertTrue(new File(VariousTools.SDCARD_LOG_DIR, "audio.logs").isFile());
    }
}
