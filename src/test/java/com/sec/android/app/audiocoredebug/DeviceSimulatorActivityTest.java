/*
 * Checks the device-simulator screen, which is always reached the way a user reaches it:
 * MainActivity's button is clicked and the intent it started is used to build
 * DeviceSimulatorActivity. Bluetooth state is staged on the shadow adapter before the screen
 * opens, because the tests expect the screen to read bonded devices and profile proxies at setup.
 * Results are read back from the shadowed AudioManager's parameters, the status texts and the
 * activity's mIsDeviceSimulating flag. The toggle button stays disabled while a change runs, so
 * toggleAndWait keeps running the main looper until the button is enabled again.
 */
package com.sec.android.app.audiocoredebug;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemProperties;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceSimulatorActivityTest {
    private static final String ADDRESS = "00:11:22:33:AA:BB";
    /**
     * Key read back with getParameters to see what the screen sent; the tests expect "" when no
     * simulation request was ever sent.
     */
    private static final String SIMULATE = "audioParam;l_simulate_device_enable";

    private BluetoothAdapter adapter;
    private AudioManager audioManager;

    @Before
    public void setUp() {
        // Both are fetched again for each test, and each test stages its own bonded devices,
        // because Robolectric resets shadow state between tests.
        adapter = BluetoothAdapter.getDefaultAdapter();
        audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    /** A bonded device, headset and A2DP proxies with it not connected, and A2DP offload already disabled. */
    private void bondDevice() {
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(ADDRESS)));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
        SystemProperties.set("persist.bluetooth.a2dp_offload.disabled", "true");
    }

    private ActivityController<DeviceSimulatorActivity> openFromMain() {
        // MainActivity is fully set up so its click listeners exist; the click only records the
        // started intent and launches nothing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_devicesimulator).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Returns the controller rather than the activity, so a test can drive later lifecycle
        // steps such as pause and destroy.
        return Robolectric.buildActivity(DeviceSimulatorActivity.class, intent).setup();
    }

    private void toggleAndWait(DeviceSimulatorActivity activity) throws InterruptedException {
        Button toggle = activity.findViewById(R.id.device_change_button);
        toggle.performClick();
        // The button must be disabled right after the click, which shows the change finishes later
        // rather than inside the click.
        assertFalse(toggle.isEnabled());
        // Waits up to 20 seconds: each round sleeps 10 ms so background work can progress, then
        // runs queued main-looper tasks, one of which is expected to re-enable the button.
        long end = System.currentTimeMillis() + 20000;
        while (!toggle.isEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(toggle.isEnabled());
    }

    @Test
    public void spinnerListsBondedAddressesAndRefreshesWhenTheAdapterTurnsOn() {
        DeviceSimulatorActivity activity = openFromMain().get();
        Spinner spinner = activity.findViewById(R.id.device_list_spinner);
        // With no bonded devices the spinner holds a single "NONE" entry.
        assertEquals(1, spinner.getCount());
        assertEquals("NONE", spinner.getItemAtPosition(0));

        // The device is bonded only after the screen opened, so the list can change only through
        // the broadcast below.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(ADDRESS)));
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Delivers the state broadcast to the screen's registered receiver.
        ShadowLooper.idleMainLooper();
        // The count stays 1 because the address replaces "NONE" instead of being added after it.
        assertEquals(1, spinner.getCount());
        assertEquals(ADDRESS, spinner.getItemAtPosition(0));
    }

    @Test
    public void toggleWithNoBondedDeviceSendsNothing() throws Exception {
        DeviceSimulatorActivity activity = openFromMain().get();
        toggleAndWait(activity);
        assertEquals("Device did not changed",
                ((TextView) activity.findViewById(R.id.device_change_available)).getText().toString());
        // "" means the simulate key was never set, so nothing was sent to the audio system.
        assertEquals("", audioManager.getParameters(SIMULATE));
        assertFalse(activity.mIsDeviceSimulating);
    }

    @Test
    public void toggleBeforeTheProfilesConnectSendsNothing() throws Exception {
        // The device is bonded but no profile proxies are set, unlike bondDevice, so the toggle
        // still sends nothing.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(ADDRESS)));
        DeviceSimulatorActivity activity = openFromMain().get();
        toggleAndWait(activity);
        assertEquals("", audioManager.getParameters(SIMULATE));
        assertFalse(activity.mIsDeviceSimulating);
    }

    @Test
    public void toggleWithABondedDeviceStartsTheSimulation() throws Exception {
        bondDevice();
        DeviceSimulatorActivity activity = openFromMain().get();
        toggleAndWait(activity);
        // One toggle must send both the enable value and the bonded address, report true in the
        // status text and clear the availability text.
        assertEquals("true", audioManager.getParameters(SIMULATE));
        assertEquals(ADDRESS, audioManager.getParameters("address"));
        assertEquals("Device changed : true",
                ((TextView) activity.findViewById(R.id.device_change_status)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.device_change_available)).getText().toString());
        assertTrue(activity.mIsDeviceSimulating);
    }

    @Test
    public void leavingTheScreenTurnsARunningSimulationOff() {
        bondDevice();
        // The simulation is switched on before the screen opens, and the next assertion shows the
        // screen picks this up as mIsDeviceSimulating.
        audioManager.setParameters("l_simulate_device_enable=true;address=" + ADDRESS);
        ActivityController<DeviceSimulatorActivity> controller = openFromMain();
        assertTrue(controller.get().mIsDeviceSimulating);
        // Leaving the screen through pause, stop and destroy must send the enable key back as
        // "false".
        controller.pause().stop().destroy();
        assertEquals("false", audioManager.getParameters(SIMULATE));
    }
}
