/*
 * Stand-in for the vendor framework's volume monitor effect (android.media.audiofx.SemVolumeMonitor),
 * which the stock framework and Robolectric's android-all lack. It keeps the settings it is given
 * and answers the status query with them, as TestVolumeMonitor uses it.
 */
package android.media.audiofx;

public class SemVolumeMonitor {
    private boolean mEnabled, mOn, mAbsoluteVolume;
    private int mBluetoothVolume;

    public SemVolumeMonitor(int priority, int audioSession) {
    }

    public int setEnabled(boolean enabled) {
        mEnabled = enabled;
        return 0;
    }

    public void onOff(boolean on) {
        mOn = on;
    }

    public void setAbsoluteVolumeState(boolean on) {
        mAbsoluteVolume = on;
    }

    public void setBluetoothVolume(int volume) {
        mBluetoothVolume = volume;
    }

    /** Status of the given command, {@code length} bytes: enabled, on, absolute volume, BT volume. */
    public byte[] getOneMinScoreStatus(int command, int length) {
        byte[] status = new byte[length];
        status[0] = (byte) (mEnabled ? 1 : 0);
        status[1] = (byte) (mOn ? 1 : 0);
        status[2] = (byte) (mAbsoluteVolume ? 1 : 0);
        status[3] = (byte) mBluetoothVolume;
        return status;
    }

    public void release() {
        mEnabled = false;
    }
}
