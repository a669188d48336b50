/*
 * Stand-in for the device's audio parameter interface (the audio HAL's key=value store behind
 * AudioSystem.setParameters/getParameters). Robolectric's AudioSystem keeps no parameters.
 * As on the device, the g_pcm_dump_state codes switch the dump points, which answer "on"/"off" to
 * g_pcm_dump_state=<point>, and the log dump codes set the properties that report them.
 */
package stubs;

import android.media.AudioSystem;
import android.os.SystemProperties;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;

@Implements(value = AudioSystem.class, isInAndroidSdk = false)
public class ShadowDeviceAudioSystem extends ShadowAudioSystem {
    private static final String DUMP_KEY = "g_pcm_dump_state";
    /** Codes 2n and 2n+1 turn point n off and on; 13 and 14 turn the first six off and on. */
    private static final List<String> DUMP_POINTS =
            Arrays.asList("proxy", "hal", "track", "resampler", "thread", "effects", "alwaysdump");
    private static final Map<String, String> sParameters = new HashMap<>();
    private static final Set<String> sDumpsOn = new HashSet<>();

    /** Takes "key=value" pairs split on ';'; a part with no '=' sets nothing. */
    @Implementation
    protected static synchronized int setParameters(String keyValuePairs) {
        for (String pair : keyValuePairs.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = pair.substring(0, eq).trim(), value = pair.substring(eq + 1).trim();
                sParameters.put(key, value);
                if (DUMP_KEY.equals(key)) dumpCode(value);
            }
        }
        return AudioSystem.AUDIO_STATUS_OK;
    }

    private static void dumpCode(String value) {
        int code;
        try {
            code = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return;
        }
        if (code >= 0 && code < 12) {
            setDump(DUMP_POINTS.get(code / 2), code % 2 == 1);
        } else if (code == 13 || code == 14) {
            for (String point : DUMP_POINTS.subList(0, 6)) setDump(point, code == 14);
        } else if (code == 26 || code == 27) {
            setDump("alwaysdump", code == 26);
        } else if (code >= 19 && code <= 22) {
            SystemProperties.set(code < 21 ? "persist.audio.dumpstate" : "persist.audio.filedumpstate",
                    code % 2 == 1 ? "1" : "0");
        }
    }

    private static void setDump(String point, boolean on) {
        if (on) sDumpsOn.add(point);
        else sDumpsOn.remove(point);
    }

    /**
     * Answers the stored values of the keys asked (each part up to any '='), "" when none, and
     * "on"/"off" for g_pcm_dump_state=<point>.
     */
    @Implementation
    protected static synchronized String getParameters(String keys) {
        StringBuilder reply = new StringBuilder();
        for (String part : keys.split(";")) {
            int eq = part.indexOf('=');
            String key = (eq < 0 ? part : part.substring(0, eq)).trim();
            String point = eq < 0 ? "" : part.substring(eq + 1).trim();
            String value = sParameters.get(key);
            if (DUMP_KEY.equals(key) && DUMP_POINTS.contains(point)) {
                value = sDumpsOn.contains(point) ? "on" : "off";
            }
            if (value != null) {
                reply.append(reply.length() == 0 ? "" : ";").append(value);
            }
        }
        return reply.toString();
    }

    /** DeviceApplication calls this at each app start; Robolectric resets ShadowAudioSystem itself. */
    public static synchronized void reset() {
        sParameters.clear();
        sDumpsOn.clear();
    }
}
