/*
 * Checks that the tone generator screen plays the typed tone type for the typed duration.
 * Unparsable type or duration text leaves the last valid values in use. Robolectric's tone shadow
 * records each played tone with its type and duration.
 */
package com.sec.android.app.audiocoredebug.testhelper.playback;

import static org.junit.Assert.assertEquals;

import android.view.View;
import com.sec.android.app.audiocoredebug.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToneGenerator;

public class ToneGeneratorActivityTest extends Screen<ToneGeneratorActivity> {
    public ToneGeneratorActivityTest() {
        super(ToneGeneratorActivity.class);
    }

    /**
     * Finds a view by its visible label and clicks the first match, so a label shared by several
     * views clicks whichever is found first.
     */
    private void press(String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Checks the total number of tones but only the type and duration of the latest one.
     */
    private void assertTones(int count, int type, int durationMs) {
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        assertEquals(count, tones.size());
        assertEquals(type, tones.get(count - 1).type());
        assertEquals(Duration.ofMillis(durationMs), tones.get(count - 1).duration());
    }

    @Test
    public void playsTheTypedToneKeepsItOverBadTextAndStops() {
        type(R.id.tf_vol, "80");
        type(R.id.tf_id, "5");
        type(R.id.tf_duration, "200");
        press("Play");
        assertTones(1, 5, 200);
        type(R.id.tf_id, "five");
        type(R.id.tf_duration, "");
        // "five" and empty text do not parse, yet Play still plays type 5 for 200 ms.
        press("Play");
        assertTones(2, 5, 200);
        // Stop is pressed with no assert after it.
        press("Stop");
    }
}
