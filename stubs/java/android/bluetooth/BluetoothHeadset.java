/*
 * Compile-time stand-in for the vendor framework's BluetoothHeadset, which adds
 * semConnect/semDisconnect to the stock class. It carries every member the app calls on the class
 * and those BluetoothProfile requires; at run time under Robolectric the stock class is used.
 */
package android.bluetooth;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public final class BluetoothHeadset implements BluetoothProfile {
    private BluetoothHeadset() {
    }

    /** Vendor member: connects the headset profile of the device. */
    public boolean semConnect(BluetoothDevice device) {
        return false;
    }

    /** Vendor member: disconnects the headset profile of the device. */
    public boolean semDisconnect(BluetoothDevice device) {
        return false;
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
