/*
 * Runs four pass/fail checks each time the activity is created and shows each result on its own
 * button, plus a summary line. Two framework boolean resources and a bit mask read from the audio
 * parameter g_setup_testcase feed the checks. setResult labels a button and bumps the pass or fail
 * counter, so all four calls must come before the summary text is set.
 */
package com.sec.android.app.audiocoredebug.testhelper.utils;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.sec.android.app.audiocoredebug.R;

public class AudioSetupTC extends Activity {
    TextView tv_result;
    Button btn_unprocessed;
    Button btn_hearingaid;
    Button btn_a2dpoffload;
    Button btn_maxopencnt;
    private AudioManager mAudioManager;
    private boolean mUnprocessed;
    private boolean mHearingAid;
    private int result;

    /**
     * The counters start at 0 for each instance, so the Total shown always ends at 4.
     */
    private int pass_cnt = 0;
    private int fail_cnt = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_tc);

        tv_result = (TextView)findViewById(R.id.tv_setuptc_result);
        btn_unprocessed = (Button)findViewById(R.id.btn_setuptc_unprocessed);
        btn_hearingaid = (Button)findViewById(R.id.btn_setuptc_hearingaid);
        btn_a2dpoffload = (Button)findViewById(R.id.btn_setuptc_a2dpoffload);
        btn_maxopencnt = (Button)findViewById(R.id.btn_setuptc_maxopencnt);

        // framework bool resources, referenced by their raw ids
        mUnprocessed = getApplicationContext().getResources().getBoolean(17891546);
        mHearingAid = getApplicationContext().getResources().getBoolean(17891479);

        mAudioManager = (AudioManager) getApplicationContext().getSystemService(getApplicationContext().AUDIO_SERVICE);
        try {
            // A reply that is not a plain integer counts as 0, which makes the three mask-based
            // checks read every bit as clear.
            result = Integer.parseInt(mAudioManager.getParameters("audioParam;g_setup_testcase"));
        } catch(NumberFormatException nfe){
            result = 0;
        }

        setResult(btn_unprocessed, !mUnprocessed);
        // Passes when the resource flag agrees with bit 2 of the mask. For example, result 6 has
        // bits 2 and 4 set, so this check passes only if the flag is true, the offload check
        // passes, and the open-count check on bit 8 fails.
        setResult(btn_hearingaid,  (mHearingAid == ((result & 2) != 0)));
        setResult(btn_a2dpoffload, (result & 4) != 0);
        setResult(btn_maxopencnt, (result & 8) != 0);

        tv_result.setText("Total: "+ (pass_cnt + fail_cnt) +
                ", PASS: "  + pass_cnt + ", FAIL: " + fail_cnt);
    }

    void setResult(Button btn, boolean value) {
        if (value) {
            btn.setText("PASS");
            pass_cnt++;
        } else {
            btn.setText("FAIL");
            btn.setTextColor(Color.RED);
            fail_cnt++;
        }
    }

}
