/*
 * Shows the factory test home layout, and its fifteenmodeActivity click handler starts
 * FifteenModeHomeActivity; the View argument fits the signature that Android layout onClick
 * handlers use.
 */
package com.sec.android.app.audiocoredebug.testhelper.factorytest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sec.android.app.audiocoredebug.R;

public class FactoryTestHomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factorytest_home);
    }

    public void fifteenmodeActivity(View v) {
        startActivity(new Intent(this, FifteenModeHomeActivity.class));
    }
}
