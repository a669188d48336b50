/*
 * Stand-in for the device's capture sources 11 to 19 (vendor input sources that the stock
 * framework lacks, e.g. the call screens' default source 13): the device's highest audio source is
 * 19, so AudioRecord's source check takes them. The rest is Robolectric's ShadowMediaRecorder.
 */
package stubs;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowDeviceMediaRecorder extends ShadowMediaRecorder {
    @Implementation
    protected static int getAudioSourceMax() {
        return 19;
    }
}
