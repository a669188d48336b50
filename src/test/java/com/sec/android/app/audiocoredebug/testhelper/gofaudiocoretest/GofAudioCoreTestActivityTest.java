/*
 * Tests the audio core test runner screen, opened with the intent the TestHelperActivity hub
 * sends. Run is clicked twice. The main looper is then stepped one task at a time until the result
 * line appears, noting whether PROGRESS was ever shown along the way. The final line, the two
 * failure buttons and their test names are then checked. Even after two clicks, the test expects
 * totals of 96 and exactly two failure buttons.
 */
package com.sec.android.app.audiocoredebug.testhelper.gofaudiocoretest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.TestHelperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GofAudioCoreTestActivityTest {
    /**
     * A progress line expected mid-run: the counts so far, then a test name on the next line.
     */
    private static final String PROGRESS = "Total: 96  Run: 96  Failures: 2\naudio.AudioRecordTest#testCase24";

    @Test
    public void runShowsProgressFailuresAndResultAndIgnoresASecondRun() throws Exception {
        TestHelperActivity hub = Robolectric.buildActivity(TestHelperActivity.class).setup().get();
        hub.findViewById(R.id.gofaudiocore_btn).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        GofAudioCoreTestActivity activity =
                Robolectric.buildActivity(GofAudioCoreTestActivity.class, intent).setup().get();
        TextView result = activity.findViewById(R.id.tv_gofaudiocoreResult);
        LinearLayout failures = activity.findViewById(R.id.ll_gofaudiocoretest);

        activity.findViewById(R.id.btn_run_gofaudiocore).performClick();
        // Clicked again while the first run is under way; the test expects this click to have no
        // effect.
        activity.findViewById(R.id.btn_run_gofaudiocore).performClick();

        // one posted update at a time, so each line shown on the way is seen
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        boolean progressShown = false;
        // A 30 s wall-clock cap; the loop ends early once the result line appears.
        long end = System.currentTimeMillis() + 30000;
        while (!result.getText().toString().startsWith("Result:") && System.currentTimeMillis() < end) {
            // When nothing is queued, the sleep lets background work post its next update.
            // Otherwise exactly one task runs, so a short-lived progress line can be seen before
            // the next update replaces it.
            if (looper.isIdle()) Thread.sleep(10);
            else looper.runOneTask();
            progressShown |= PROGRESS.equals(result.getText().toString());
        }
        assertTrue(progressShown);
        assertEquals("Result: Total: 96 Tests run: 96,  Failures: 2", result.getText().toString());
        assertEquals(2, failures.getChildCount());
        assertEquals("testCase7(com.android.frameworks.gofservicetests.audio.AudioSystemTest):",
                ((Button) failures.getChildAt(0)).getText().toString());
        assertEquals("testCase21(com.android.frameworks.gofservicetests.audio.AudioRecordTest):",
                ((Button) failures.getChildAt(1)).getText().toString());
    }
}
