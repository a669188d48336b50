package com.sec.android.app.audiocoredebug.testhelper.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sec.android.app.audiocoredebug.R;

/**
 * Hub of the call test screens: the manual call as a CP call or as a VoWiFi AP call, and the
 * incoming call.
 */
public class CallHomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_home);
    }

    public void launchCpCall(View view) {
        startActivity(new Intent(this, CallManualActivity.class));
    }

    public void launchVoWifiCall(View view) {
        Intent intent = new Intent(this, CallManualActivity.class);
        // CallManualActivity makes this an AP call and shows the mode radios and VoWiFi toggle.
        intent.putExtra("call_type", "vowifi");
        startActivity(intent);
    }

    public void launchIncomingCall(View view) {
        startActivity(new Intent(this, CallIncomingActivity.class));
    }
}
