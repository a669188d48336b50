/*
 * Stand-in for the device's AudioManager parameter calls: they go to the one parameter store
 * of ShadowDeviceAudioSystem, as the framework's AudioManager hands them to AudioSystem.
 */
package stubs;

import android.media.AudioManager;
import android.media.AudioSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class ShadowDeviceAudioManager extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        AudioSystem.setParameters(keyValuePairs);
    }

    @Implementation
    @Override
    protected String getParameters(String keys) {
        return AudioSystem.getParameters(keys);
    }
}
