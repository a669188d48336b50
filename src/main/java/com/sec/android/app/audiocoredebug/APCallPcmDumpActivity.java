/*
 * Screen for a call PCM dump with two controls. A toggle reads its checked state from VariousTools
 * and writes it back, and a delete button sends two setDump requests. VariousTools is created in
 * onCreate before the toggle reads from it.
 */
package com.sec.android.app.audiocoredebug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.sec.android.app.audiocoredebug.tools.VariousTools;

public class APCallPcmDumpActivity extends Activity implements View.OnClickListener {
    private Button btnDELETE;
    private ToggleButton tbtnAPCALL;
    private VariousTools mVariousTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_apcall_pcmdump_activity);

        mVariousTools   = new VariousTools(this);

        btnDELETE       = (Button)findViewById(R.id.BTN_APCALLDELETE);
        btnDELETE.setOnClickListener(this);
        tbtnAPCALL      = (ToggleButton)findViewById(R.id.TBTN_APCALL);
        tbtnAPCALL.setOnClickListener(this);
        // The starting state comes from VariousTools, so the screen shows the current setting
        // rather than the layout default.
        tbtnAPCALL.setChecked(mVariousTools.getAPCallPcmDumpState());
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.BTN_APCALLDELETE:
                // Each press sends both dump requests, always in this order.
                mVariousTools.setDump(17);
                mVariousTools.setDump(24);
                break;
            case R.id.TBTN_APCALL:
                // The ToggleButton has already flipped itself before onClick runs, so isChecked is
                // the new state to store.
                if (tbtnAPCALL.isChecked()) {
                    mVariousTools.setAPCallPcmDumpState(true);
                    tbtnAPCALL.setChecked(true);
                } else {
                    mVariousTools.setAPCallPcmDumpState(false);
                    tbtnAPCALL.setChecked(false);
                }
                break;
        }
    }
}
