/*
 * Stand-in for the device's visualizer effect limits: Robolectric's Visualizer answers null for
 * getCaptureSizeRange() and 0 for getMaxCaptureRate(); a device gives 128..1024 bytes and 20000 mHz.
 */
package stubs;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class ShadowDeviceVisualizer extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
