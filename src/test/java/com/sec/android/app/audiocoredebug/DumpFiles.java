/*
 * A JUnit rule that empties the app's dump and log folders, named by VariousTools constants,
 * before and after each test. It also holds static helpers the tests share: writing a dump file,
 * reading an audio parameter and waiting for the app's copy threads.
 */
package com.sec.android.app.audiocoredebug;

import android.content.Context;
import android.media.AudioManager;

import com.sec.android.app.audiocoredebug.tools.VariousTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** Empty dump folders around each test. */
class DumpFiles extends ExternalResource {
    @Override
    protected void before() {
        // Cleans up before the test too, so files left by an earlier test or run cannot affect it.
        after();
    }

    @Override
    protected void after() {
        for (String dir : new String[] {VariousTools.SYSTEM_PCM_DUMP_DIR, VariousTools.VENDOR_PCM_DUMP_DIR,
                VariousTools.MPS_PCM_DUMP_DIR, VariousTools.LOG_FILE_DIR, VariousTools.SDCARD_PCM_DUMP_DIR,
                VariousTools.SDCARD_LOG_DIR}) {
            delete(new File(dir));
        }
    }

    /**
     * Reads through the application's AudioManager, which Robolectric shadows, so it returns what
     * the app set.
     */
    static String param(String key) {
        return ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .getParameters(key);
    }

    static void write(String dir, String name) throws IOException {
        // mkdirs lets a test write into a folder the rule just deleted; each file's content is its
        // own name.
        new File(dir).mkdirs();
        Files.write(new File(dir, name).toPath(), name.getBytes());
    }

    /** Waits for the copy threads the app started. */
    static void joinCopies() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Each copyThread gets at most 10 seconds, and a thread still running after that is
            // not reported.
            if (t instanceof VariousTools.copyThread) t.join(10000);
        }
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        // Children are deleted first because File.delete removes only empty folders; listFiles
        // returns null for plain files and missing paths, which ends the recursion. Failed deletes
        // are ignored.
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
