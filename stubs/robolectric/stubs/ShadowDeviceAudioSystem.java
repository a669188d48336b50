/*
 * Stand-in for the device's audio parameter interface (the audio HAL's key=value store behind
 * AudioSystem.setParameters/getParameters). Robolectric's AudioSystem keeps no parameters.
 */
package stubs;

import android.media.AudioSystem;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioSystem;

@Implements(value = AudioSystem.class, isInAndroidSdk = false)
public class ShadowDeviceAudioSystem extends ShadowAudioSystem {
    private static final Map<String, String> sParameters = new HashMap<>();

    /** Takes "key=value" pairs split on ';'; a part with no '=' sets nothing. */
    @Implementation
    protected static synchronized int setParameters(String keyValuePairs) {
        for (String pair : keyValuePairs.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                sParameters.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return AudioSystem.AUDIO_STATUS_OK;
    }

    /** Answers the stored values of the keys asked (each part up to any '='), "" when none. */
    @Implementation
    protected static synchronized String getParameters(String keys) {
        StringBuilder reply = new StringBuilder();
        for (String part : keys.split(";")) {
            int eq = part.indexOf('=');
            String value = sParameters.get((eq < 0 ? part : part.substring(0, eq)).trim());
            if (value != null) {
                reply.append(reply.length() == 0 ? "" : ";").append(value);
            }
        }
        return reply.toString();
    }

    @Resetter
    public static synchronized void reset() {
        sParameters.clear();
        ShadowAudioSystem.reset();
    }
}
