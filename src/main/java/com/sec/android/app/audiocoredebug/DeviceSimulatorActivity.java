/*
 * Lets the user pick a bonded Bluetooth device and toggle the audio HAL's device simulation for it
 * through AudioManager parameters. A button click disables the button and starts a worker from
 * toggleSimulatorEnabled. The worker may switch A2DP offload and disconnect or reconnect the
 * headset profile, then waits and writes the simulate parameter. It ends by posting
 * MSG_DEVICE_STATUS_CHANGE to mHandler on the main thread, which re-enables the button and flips
 * mIsDeviceSimulating only if the reported status changed. Headset and A2DP proxies arrive
 * asynchronously through mProfileListener, and adapter state broadcasts refresh the address
 * spinner; onDestroy turns simulation off if it is still on.
 */
package com.sec.android.app.audiocoredebug;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DeviceSimulatorActivity extends Activity {
    /**
     * The only message mHandler handles; the worker sends it when a toggle attempt finishes,
     * whether or not anything changed.
     */
    final int MSG_DEVICE_STATUS_CHANGE = 0;

    AudioManager mAudioManager = null;
    Handler mHandler = null;

    Button mDeviceChangeBtn = null;
    TextView mDeviceChangeStatus = null;
    TextView mDeviceChangeAvailable = null;

    ArrayAdapter<String> mSpinnerAdapter = null;
    Spinner mBtDeviceSpinner = null;

    /**
     * Local copy of the simulate state: read once from the HAL in onCreate and flipped only by the
     * handler. The worker uses it to choose between the enable and disable paths.
     */
    boolean mIsDeviceSimulating = false;
    /**
     * Offload property as it was when the activity started, or empty when unset; written back when
     * simulation is turned off.
     */
    String mIsBtOffloadDisabled = "";
    /**
     * Headset connection state saved when enabling and reused when disabling to decide whether to
     * reconnect.
     */
    int mBtScoProfileState = 0;

    BluetoothAdapter mBtAdapter = null;
    BluetoothA2dp mBluetoothA2dp = null;
    BluetoothHeadset mBluetoothHeadset = null;

    BroadcastReceiver mReceiver = null;

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_simulator);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mDeviceChangeBtn = findViewById(R.id.device_change_button);
        mDeviceChangeStatus = findViewById(R.id.device_change_status);
        mDeviceChangeAvailable = findViewById(R.id.device_change_available);
        mBtDeviceSpinner = findViewById(R.id.device_list_spinner);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // get init value
        mIsDeviceSimulating = mAudioManager.getParameters("audioParam;l_simulate_device_enable").equals("true");
        // Boolean.parseBoolean treats the empty default as false, so an unset property counts as
        // offload enabled in the worker.
        mIsBtOffloadDisabled = SystemProperties.get("persist.bluetooth.a2dp_offload.disabled", "");

        // Bound to the main looper, so the views can be updated after the worker thread finishes.
        mHandler = new Handler(getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_DEVICE_STATUS_CHANGE:
                        String prevStatus = mDeviceChangeStatus.getText().toString();
                        mDeviceChangeStatus.setText("Device changed : " + mAudioManager.getParameters("audioParam;l_simulate_device_enable"));
                        mDeviceChangeBtn.setEnabled(true);

                        // The status text includes the HAL value, so identical texts mean the
                        // parameter did not change. Only a changed value flips the local flag,
                        // which keeps it in step with the HAL.
                        if(prevStatus.equals(mDeviceChangeStatus.getText().toString())){
                            mDeviceChangeAvailable.setText("Device did not changed");
                        }
                        else {
                            mIsDeviceSimulating = !mIsDeviceSimulating; // toggle mIsDeviceSimulating.
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        mDeviceChangeStatus.setText("Device changed : " + mAudioManager.getParameters("audioParam;l_simulate_device_enable"));

        mDeviceChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceChangeAvailable.setText("");
                // Stays disabled until the handler message re-enables it, so this button starts
                // only one worker at a time.
                mDeviceChangeBtn.setEnabled(false);
                toggleSimulatorEnabled().start();
            }
        });

        mSpinnerAdapter =
            new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBtDeviceSpinner.setAdapter(mSpinnerAdapter);
        // Fills the spinner from the bonded set as it is now; the receiver below keeps the list
        // current.
        refreshBtAddresses();

        // register for adapter status changed
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                        case BluetoothAdapter.STATE_TURNING_OFF:
                        case BluetoothAdapter.STATE_OFF:
                        case BluetoothAdapter.STATE_ON:
                            // Each of these four adapter states rebuilds the address list by
                            // reading getBondedDevices again.
                            refreshBtAddresses();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        IntentFilter btFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, btFilter);

        // get profile event
        mBtAdapter.getProfileProxy(getApplicationContext(), mProfileListener, BluetoothProfile.HEADSET);
        mBtAdapter.getProfileProxy(getApplicationContext(), mProfileListener, BluetoothProfile.A2DP);
    }
    /**
     * Builds the worker but does not start it; each caller decides whether to start it and whether
     * to wait for it.
     */
    private Thread toggleSimulatorEnabled(){
        Log.i("DeviceSimulator", "toggle Device Simulator");

        return new Thread( new Runnable () {
            @Override
            public void run() {
                String addr = (String)mBtDeviceSpinner.getSelectedItem();

                // "NONE" is the placeholder from refreshBtAddresses when no devices are bonded. In
                // that case, or while a profile proxy is not connected, nothing is changed, but the
                // message is still sent so the button is re-enabled.
                if( !addr.equals("NONE") && mBluetoothHeadset != null && mBluetoothA2dp != null) {
                    // region Set offload Mode
                    if (!Boolean.parseBoolean(mIsBtOffloadDisabled)) {
                        // Offload was on at startup. Enabling simulation writes "true". Disabling
                        // writes back the startup snapshot.
                        SystemProperties.set("persist.bluetooth.a2dp_offload.disabled", mIsDeviceSimulating ?
                            mIsBtOffloadDisabled : "true");
                        // Asks the A2DP proxy to apply the offload property just written; this
                        // runs only when offload was on at startup.
                        mBluetoothA2dp.setA2dpOffloadMode();
                    }
                    // endregion

                    // region Disconnect Headset Service
                    BluetoothDevice device = mBtAdapter.getRemoteDevice(addr);
                    // getting SCO profile state is necessary only when enabling simulated device.
                    if (!mIsDeviceSimulating) {
                        // Example: enabling with the headset connected stores STATE_CONNECTED, so
                        // the next branch disconnects it, and the later disable call keeps that
                        // stored value and reconnects. If the headset was not connected, neither
                        // branch runs.
                        mBtScoProfileState = mBluetoothHeadset.getConnectionState(device);
                    }
                    // disconnect current profile from connected state
                    if (!mIsDeviceSimulating && (mBtScoProfileState == BluetoothProfile.STATE_CONNECTED)) {
                        mBluetoothHeadset.semDisconnect(device);
                    }
                    // connect back the bt device
                    else if (mIsDeviceSimulating && (mBtScoProfileState == BluetoothProfile.STATE_CONNECTED)) {
                        mBluetoothHeadset.semConnect(device);
                    }
                    // endregion

                    // wait long enough for the profile to change state
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Writes the opposite of the local flag along with the selected address, so
                    // with simulation off this sends l_simulate_device_enable=true. The flag
                    // itself is not changed here; the handler flips it after reading the parameter
                    // back.
                    mAudioManager.setParameters("audioParam;l_simulate_device_enable=" +
                        String.valueOf(!mIsDeviceSimulating) +
                        ";address=" + addr
                    );
                }

                // ui done
                mHandler.sendEmptyMessage(MSG_DEVICE_STATUS_CHANGE);
            }
        });
    }

    /**
     * Fills the spinner with the addresses of bonded devices. With none bonded it shows the single
     * entry NONE, which the worker treats as nothing to do.
     */
    private void refreshBtAddresses() {
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        List<String> list = new ArrayList<String>();

        for (BluetoothDevice bt: pairedDevices) {
            list.add(bt.getAddress());
        }

        if (list.size() == 0) {
            list.add("NONE");
        }

        mSpinnerAdapter.clear();
        mSpinnerAdapter.addAll(list);
    }

    /**
     * Keeps the proxy fields current. Until both proxies are connected, the worker skips all
     * Bluetooth and HAL changes and only posts the status message.
     */
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
            }
            if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2dp = (BluetoothA2dp) proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            }
            if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2dp = null;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);

        // If the HAL still reports simulation on, the worker runs and is joined on this thread, so
        // the device and the offload setting are restored before the proxies are closed. Its
        // status message is still posted to mHandler.
        if (mAudioManager.getParameters("audioParam;l_simulate_device_enable").equals("true")) {
            Thread t = toggleSimulatorEnabled();
            try {
                t.start();
                t.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Closed after the join, because the worker uses both proxies.
        mBtAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        mBtAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
    }
}
