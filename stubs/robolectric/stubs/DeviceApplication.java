/*
 * Stand-in for the device's media stack under Robolectric: players get media info for any
 * source, so MediaPlayer.create and setDataSource prepare as on a device. Each app start gets a
 * fresh device: Robolectric calls no resetter of the shadows that robolectric.properties names.
 */
package stubs;

import android.app.Application;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class DeviceApplication extends Application {
    /** Length that every clip plays for, in milliseconds. */
    public static final int CLIP_DURATION_MS = 5000;

    @Override
    public void onCreate() {
        super.onCreate();
        ShadowDeviceAudioSystem.reset();
        ShadowDeviceSoundTriggerManager.reset();
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(CLIP_DURATION_MS, 0));
    }
}
