/*
 * Compile-time stand-in for the vendor framework's BluetoothA2dp, which adds setA2dpOffloadMode()
 * (applies persist.bluetooth.a2dp_offload.disabled) to the stock class. It carries every member
 * the app calls on the class and those BluetoothProfile requires; at run time under Robolectric
 * the stock class is used.
 */
package android.bluetooth;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public final class BluetoothA2dp implements BluetoothProfile {
    private BluetoothA2dp() {
    }

    /** Vendor member: applies the A2DP offload setting of persist.bluetooth.a2dp_offload.disabled. */
    public void setA2dpOffloadMode() {
    }

    @Override
    public int getConnectionState(BluetoothDevice device) {
        return STATE_DISCONNECTED;
    }

    @Override
    public List<BluetoothDevice> getConnectedDevices() {
        return new ArrayList<>();
    }

    @Override
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
        return new ArrayList<>();
    }

    @Override
    public void onServiceConnected(IBinder service) {
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public BluetoothAdapter getAdapter() {
        return null;
    }
}
