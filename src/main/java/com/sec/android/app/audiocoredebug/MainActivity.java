/*
 * Shows the app's main menu, where eight buttons share one click handler and each opens a tool
 * screen. Creating the activity also constructs FirstRun and starts FloatingActivity, and
 * destroying it stops that service with the same intent, so the overlay icon is tied to this
 * activity's lifetime.
 */
package com.sec.android.app.audiocoredebug;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sec.android.app.audiocoredebug.testhelper.utils.FirstRun;
import com.sec.android.app.audiocoredebug.tools.VariousTools;

public class MainActivity extends Activity implements View.OnClickListener {

    Button mBtn_audioPcmDump;
    Button mBtn_audioLogDump;
    Button mBtn_apCallPcmDump;
    Button mBtn_testHelper;
    Button mBtn_audioCTSTests;
    Button mBtn_audioFunction;
    Button mBtn_audioAdbShell;
    Button mBtn_deviceSimulator;

    private Intent mFloatingIntent;
    private VariousTools mVariousTools;
    private static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        mVariousTools = new VariousTools(this);
        // FirstRun gets the application context, not the activity, and the instance is not kept in
        // a field.
        new FirstRun(getApplicationContext());

        mBtn_audioPcmDump = findViewById(R.id.btn_audiopcmdump);
        mBtn_audioPcmDump.setOnClickListener(this);
        mBtn_audioLogDump = findViewById(R.id.btn_audiologdump);
        mBtn_audioLogDump.setOnClickListener(this);
        mBtn_apCallPcmDump = findViewById(R.id.btn_apcallpcmdump);
        mBtn_apCallPcmDump.setOnClickListener(this);
        mBtn_testHelper = findViewById(R.id.btn_testhelper);
        mBtn_testHelper.setOnClickListener(this);
        mBtn_audioCTSTests = findViewById(R.id.btn_audioctstests);
        mBtn_audioCTSTests.setOnClickListener(this);
        mBtn_audioFunction = findViewById(R.id.btn_audiofunction);
        mBtn_audioFunction.setOnClickListener(this);
        mBtn_audioAdbShell = findViewById(R.id.btn_audioadbshell);
        mBtn_audioAdbShell.setOnClickListener(this);
        mBtn_deviceSimulator = findViewById(R.id.btn_devicesimulator);
        mBtn_deviceSimulator.setOnClickListener(this);

        // The intent is kept so onDestroy can stop the same service; starting it while it already
        // runs only calls its onStartCommand again, which removes the old icon before building a
        // new one.
        mFloatingIntent = new Intent(getApplicationContext(), FloatingActivity.class);
        startService(mFloatingIntent);
    }

    @Override
    public void onClick(View v) {
        // ActivityNotFoundException is caught for every button, so an unresolvable target only
        // prints a stack trace and the menu stays open.
        try {
            switch (v.getId()) {
                case R.id.btn_audiopcmdump:
                    Intent audioPCMdump = new Intent(MainActivity.this, AudioPcmDumpActivity.class);
                    startActivity(audioPCMdump);
                    break;

                case R.id.btn_audiologdump:
                    Intent audioLOGdump = new Intent(MainActivity.this, AudioLogDumpActivity.class);
                    startActivity(audioLOGdump);
                    break;

                case R.id.btn_apcallpcmdump:
                    Intent apCallPCMdump = new Intent(MainActivity.this, APCallPcmDumpActivity.class);
                    startActivity(apCallPCMdump);
                    break;

                case R.id.btn_testhelper:
                    Intent testHelper = new Intent(MainActivity.this, TestHelperActivity.class);
                    startActivity(testHelper);
                    break;

                case R.id.btn_audioctstests:
                    // An implicit action with no target class: it resolves only if some installed
                    // app declares this action, and otherwise lands in the catch below.
                    Intent launchCTS = new Intent("audioTuning.intent.action.LaunchCTSTestHome");
                    startActivity(launchCTS);
                    break;

                case R.id.btn_audiofunction:
                    Intent audioFunction = new Intent(MainActivity.this, AudioFunctionActivity.class);
                    startActivity(audioFunction);
                    break;

                case R.id.btn_audioadbshell:
                    Intent audioAdbShell = new Intent(MainActivity.this, AudioAdbShellActivity.class);
                    startActivity(audioAdbShell);
                    break;

                case R.id.btn_devicesimulator:
                    Intent launchDeviceSimulator = new Intent(this, DeviceSimulatorActivity.class);
                    startActivity(launchDeviceSimulator);
                    break;
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onDestroy() {
        // Stops the service started in onCreate; its onDestroy then removes the floating icon if
        // it is attached.
        stopService(mFloatingIntent);
        super.onDestroy();
    }
}
