/*
 * Shows the test helper menu, where each of eight buttons opens one helper screen through an
 * explicit intent. Loading the class first loads the native library aaudiohelper, and onCreate
 * constructs an AdbReceiver with the application context before wiring the buttons to the shared
 * click handler.
 */
package com.sec.android.app.audiocoredebug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sec.android.app.audiocoredebug.testhelper.call.CallHomeActivity;
import com.sec.android.app.audiocoredebug.testhelper.factorytest.FactoryTestHomeActivity;
import com.sec.android.app.audiocoredebug.testhelper.gofaudiocoretest.GofAudioCoreTestActivity;
import com.sec.android.app.audiocoredebug.testhelper.playback.PlaybackHomeActivity;
import com.sec.android.app.audiocoredebug.testhelper.record.RecordingHomeActivity;
import com.sec.android.app.audiocoredebug.testhelper.utils.AdbReceiver;
import com.sec.android.app.audiocoredebug.testhelper.utils.AudioSetupTC;
import com.sec.android.app.audiocoredebug.testhelper.utils.AudioUtils;

public class TestHelperActivity extends Activity implements View.OnClickListener
{
    Button mBtn_GofAudioCoreTest;
    Button mBtn_visualizer;
    Button mBtn_Call;
    Button mBtn_play;
    Button mBtn_rec;
    Button mBtn_utils;
    Button mBtn_ft;
    Button mBtn_setupTC;

    static {
        // Runs once when the class is initialized, before any instance exists; if the library
        // cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the activity cannot
        // start.
        System.loadLibrary("aaudiohelper");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testhelper);

        // Built with the application context rather than the activity, and the instance is not
        // kept in a field.
        new AdbReceiver(getApplicationContext());

        mBtn_GofAudioCoreTest = (Button)findViewById(R.id.gofaudiocore_btn);
        mBtn_GofAudioCoreTest.setOnClickListener(this);
        mBtn_visualizer = (Button)findViewById(R.id.visualizer_btn);
        mBtn_visualizer.setOnClickListener(this);
        mBtn_Call = (Button)findViewById(R.id.btn_launch_call);
        mBtn_Call.setOnClickListener(this);
        mBtn_play = (Button)findViewById(R.id.btn_launch_playback);
        mBtn_play.setOnClickListener(this);
        mBtn_rec = (Button)findViewById(R.id.btn_launch_record);
        mBtn_rec.setOnClickListener(this);
        mBtn_utils = (Button)findViewById(R.id.btn_launch_utils);
        mBtn_utils.setOnClickListener(this);
        mBtn_ft = (Button)findViewById(R.id.btn_launch_factorytest);
        mBtn_ft.setOnClickListener(this);
        mBtn_setupTC = (Button)findViewById(R.id.btn_setup_tc);
        mBtn_setupTC.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.gofaudiocore_btn:
                Intent gofaudiocore = new Intent(this, GofAudioCoreTestActivity.class);
                startActivity(gofaudiocore);
                break;
            case R.id.visualizer_btn:
                Intent intent = new Intent(this, TestVisualizer.class);
                startActivity(intent);
                break;
            case R.id.btn_launch_call:
                Intent intent_call = new Intent(this, CallHomeActivity.class);
                startActivity(intent_call);
                break;
            case R.id.btn_launch_playback:
                Intent intent_play = new Intent(this, PlaybackHomeActivity.class);
                startActivity(intent_play);
                break;
            case R.id.btn_launch_record:
                Intent intent_record = new Intent(this, RecordingHomeActivity.class);
                startActivity(intent_record);
                break;
            case R.id.btn_launch_utils:
                // AudioUtils and AudioSetupTC are started with startActivity, so they have to be
                // declared as activities for these buttons to work.
                Intent intent_utils = new Intent(this, AudioUtils.class);
                startActivity(intent_utils);
                break;
            case R.id.btn_launch_factorytest:
                Intent intent_factorytest = new Intent(this, FactoryTestHomeActivity.class);
                startActivity(intent_factorytest);
                break;
            case R.id.btn_setup_tc:
                Intent intent_setup = new Intent(this, AudioSetupTC.class);
                startActivity(intent_setup);
                break;
            default:
                break;
        }
    }

}
