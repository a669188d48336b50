/*
 * Stand-in for the device's capture sources 11 to 19 (vendor input sources that the stock
 * framework lacks, e.g. the call screens' default source 13): AudioAttributes.Builder takes them as
 * the device's does, so an AudioRecord opens with them. Other sources go to the stock code.
 */
package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.AudioAttributes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(AudioAttributes.Builder.class)
public class ShadowDeviceAudioAttributesBuilder {
    @RealObject
    private AudioAttributes.Builder realBuilder;

    @Implementation
    protected AudioAttributes.Builder setInternalCapturePreset(int preset) {
        if (preset >= 11 && preset <= 19) {
            ReflectionHelpers.setField(realBuilder, "mSource", preset);
            return realBuilder;
        }
        return reflector(BuilderReflector.class, realBuilder).setInternalCapturePreset(preset);
    }

    @ForType(AudioAttributes.Builder.class)
    interface BuilderReflector {
        @Direct
        AudioAttributes.Builder setInternalCapturePreset(int preset);
    }
}
