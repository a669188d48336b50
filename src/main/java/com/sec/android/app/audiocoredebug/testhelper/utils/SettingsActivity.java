package com.sec.android.app.audiocoredebug.testhelper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.sec.android.app.audiocoredebug.R;

/**
 * Settings of the call screens, opened from their menu with extra setting_for=manual. Each button
 * lists the choices of one value and stores the chosen one in SharedPreferences "WfdApp" under
 * the key that the call screens' readParams reads; they pick it up in onResume.
 */
public class SettingsActivity extends Activity {

    private static final String KEY_STREAM = "manOutputSrc";
    private static final String KEY_SOURCE = "manInputSrc";
    private static final String KEY_BAND = "man_call_band";
    private static final String KEY_RATE = "man_call_sample_rate";

    private SharedPreferences mSharedPreference;
    private Button mBtnStream, mBtnSource, mBtnBand, mBtnRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Log.i("TestAudio", "settings for " + getIntent().getStringExtra("setting_for"));
        mSharedPreference = getSharedPreferences("WfdApp", Context.MODE_PRIVATE);
        mBtnStream = (Button) findViewById(R.id.btn_setting_stream);
        mBtnSource = (Button) findViewById(R.id.btn_setting_source);
        mBtnBand = (Button) findViewById(R.id.btn_setting_band);
        mBtnRate = (Button) findViewById(R.id.btn_setting_rate);
        showValues();
    }

    /** Stream types: the item index is the stream type. */
    public void chooseStream(View view) {
        choose(KEY_STREAM, Constants.mStreams, null);
    }

    /** Input sources: the item index is the source; from index 20 on, hotword (1999), as in recording. */
    public void chooseSource(View view) {
        String[] sources = getResources().getStringArray(R.array.audio_input_source);
        int[] values = new int[sources.length];
        for (int i = 0; i < values.length; i++)
            values[i] = i < 20 ? i : MediaRecorder.AudioSource.HOTWORD;
        choose(KEY_SOURCE, sources, values);
    }

    /** Bands: the item index is stored, as Constants.bandTypes and getSampleRateForBand read it. */
    public void chooseBand(View view) {
        choose(KEY_BAND, Constants.bandTypes, null);
    }

    /** Sample rates: the rate itself is stored. */
    public void chooseRate(View view) {
        String[] rates = new String[Constants.SampleRate.length];
        for (int i = 0; i < rates.length; i++)
            rates[i] = String.valueOf(Constants.SampleRate[i]);
        choose(KEY_RATE, rates, Constants.SampleRate);
    }

    private void choose(final String key, String[] items, final int[] values) {
        new AlertDialog.Builder(this).setTitle(key).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSharedPreference.edit().putInt(key, values == null ? which : values[which]).apply();
                showValues();
            }
        }).show();
    }

    /** Shows the stored values, with the defaults that the call screens use when none is stored. */
    private void showValues() {
        int stream = mSharedPreference.getInt(KEY_STREAM, 15);
        mBtnStream.setText("Output stream: " + stream + " " + Constants.streamToString(stream));
        mBtnSource.setText("Input source: " + mSharedPreference.getInt(KEY_SOURCE, 13));
        mBtnBand.setText("Band: " + Constants.bandTypes[mSharedPreference.getInt(KEY_BAND, 1)]);
        mBtnRate.setText("Sample rate: " + mSharedPreference.getInt(KEY_RATE, 16000));
    }
}
