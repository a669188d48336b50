/*
 * Tests TestVisualizer's media player, its Visualizer and the view that draws the captured
 * waveform. The activity field is built for each test, since JUnit makes a new instance for each
 * test method.
 */
package com.sec.android.app.audiocoredebug;

import static org.junit.Assert.*;

import android.media.audiofx.Visualizer;
import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;

@RunWith(RobolectricTestRunner.class)
public class TestVisualizerTest {
    private final TestVisualizer activity = Robolectric.buildActivity(TestVisualizer.class).setup().get();

    @Test
    public void playPauseTogglesTrackAndLabel() {
        Button button = activity.findViewById(R.id.visualizer_playpause_btn);
        // The first click must start playback and show "Pause"; the second must pause and show
        // "Play".
        for (boolean playing : new boolean[] {true, false}) {
            button.performClick();
            assertEquals(playing, activity.mediaplayer.isPlaying());
            assertEquals(playing ? "Pause" : "Play", button.getText().toString());
        }
    }

    @Test
    public void capturedWaveformReachesTheView() {
        assertTrue(activity.visualizer.getEnabled());
        byte[] wave = {(byte) 128, (byte) 255, 0, (byte) 128};
        ShadowVisualizer visualizer = Shadow.extract(activity.visualizer);
        // The source copies the four bytes into the capture buffer, and triggerDataCapture
        // delivers them through the activity's capture listener.
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                System.arraycopy(wave, 0, waveform, 0, wave.length);
                return 0;
            }
        });
        visualizer.triggerDataCapture();
        // Only the first four bytes are compared, since the view's buffer may be longer.
        assertArrayEquals(wave, java.util.Arrays.copyOf(activity.visualizer_view.mBytes, 4));
    }

    @Test
    public void recreatingTheScreenReleasesItsVisualizer() {
        ActivityController<TestVisualizer> controller = Robolectric.buildActivity(TestVisualizer.class).setup();
        Visualizer first = controller.get().visualizer;
        // Recreating destroys the first instance; the old Visualizer must have been released,
        // which it shows by throwing IllegalStateException from getEnabled.
        controller.recreate();
        assertThrows(IllegalStateException.class, first::getEnabled);
    }
}
