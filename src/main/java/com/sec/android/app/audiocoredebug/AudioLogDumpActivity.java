/*
 * Log dump screen. Two toggles mirror and update the log dump and file log dump flags held by
 * VariousTools. A copy button copies the log directory to the SD card log directory on a separate
 * thread. A delete button sends a setDump request.
 */
package com.sec.android.app.audiocoredebug;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.sec.android.app.audiocoredebug.tools.VariousTools;

import java.io.File;

/* this activity dump some log
 */
public class AudioLogDumpActivity extends Activity implements View.OnClickListener {
    ToggleButton tbtnAudioDumpState;
    ToggleButton tbtnAudioFileDumpState;

    private Button btnCOPY;
    private Button btnDELETE;

    private VariousTools mVariousTools;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_logdump_activity);

        mVariousTools = new VariousTools(this);
        mContext = this;

        tbtnAudioDumpState = (ToggleButton)findViewById(R.id.TBTN_LOG_DUMP);
        tbtnAudioDumpState.setOnClickListener(this);
        // Each toggle starts from the stored status rather than the layout default.
        tbtnAudioDumpState.setChecked(mVariousTools.getDumpLogStatus());

        tbtnAudioFileDumpState = (ToggleButton)findViewById(R.id.TBTN_LOG_FILE_DUMP);
        tbtnAudioFileDumpState.setOnClickListener(this);
        tbtnAudioFileDumpState.setChecked(mVariousTools.getDumpFileLogStatus());

        btnCOPY = (Button)findViewById(R.id.btn_copy);
        btnCOPY.setOnClickListener(this);

        btnDELETE = (Button)findViewById(R.id.btn_delete);
        btnDELETE.setOnClickListener(this);
    }

    public void onClick(View v) {
        File src,dst;

        switch(v.getId()) {
        case R.id.TBTN_LOG_DUMP:
            if (tbtnAudioDumpState.isChecked()) {
                mVariousTools.setDumpLogStatus(true);
            } else {
                mVariousTools.setDumpLogStatus(false);
            }
            break;
        case R.id.TBTN_LOG_FILE_DUMP:
            if (tbtnAudioFileDumpState.isChecked()) {
                mVariousTools.setDumpFileLogStatus(true);
            } else {
                mVariousTools.setDumpFileLogStatus(false);
            }
            break;
        case R.id.btn_copy:
            src = new File(VariousTools.LOG_FILE_DIR);
            dst = new File(VariousTools.SDCARD_LOG_DIR);

            // mkdir creates only the last directory level. If it fails, the copy is skipped with
            // no message shown.
            if (!dst.exists()) {
                if (!dst.mkdir()) {
                    return;
                }
            }
            // Runs on its own thread so the copy does not block the UI; this handler does not wait
            // for it to finish.
            new VariousTools.copyThread(src,dst,true).start();
            break;
        case R.id.btn_delete:
            // Deletion is passed to VariousTools as a dump request, not done here with File calls.
            mVariousTools.setDump(23);
            break;
        }
    }
}
