/*
 * Runs VariousTools.copyThread on a temporary folder of eight files and compares the names that
 * reach the destination. With the flag false, the copy takes names ending in .pcm, .log or .raw
 * plus the bare name pcm, and skips f.PCM and g.pcm.bak. With the flag true, it takes only d.logs.
 */
package com.sec.android.app.audiocoredebug.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VariousToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File src;

    private String[] copy(boolean audioLog) throws Exception {
        src = tmp.newFolder("src");
        // Each file holds 5000 zero bytes followed by its own name, so no two files have the same
        // contents.
        for (String n : new String[] {"a.pcm", "b.log", "c.raw", "d.logs", "e.txt", "f.PCM", "g.pcm.bak", "pcm"}) {
            try (FileOutputStream out = new FileOutputStream(new File(src, n))) {
                out.write(new byte[5000]);
                out.write(n.getBytes());
            }
        }
        File dst = tmp.newFolder("dst");
        // join blocks until the copy finishes, so dst is complete before it is listed.
        Thread t = new VariousTools.copyThread(src, dst, audioLog);
        t.start();
        t.join();
        String[] names = dst.list();
        // File.list returns names in no defined order, so they are sorted before comparing.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void dumpCopyTakesWholePcmLogAndRawFiles() throws Exception {
        assertArrayEquals(new String[] {"a.pcm", "b.log", "c.raw", "pcm"}, copy(false));
        File out = new File(tmp.getRoot(), "dst/a.pcm");
        // The copy must match the source byte for byte, trailing name included.
        assertArrayEquals(Files.readAllBytes(new File(src, "a.pcm").toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void audioLogCopyTakesOnlyLogsFiles() throws Exception {
        assertArrayEquals(new String[] {"d.logs"}, copy(true));
    }
}
