/*
 * Starts and stops AAudio playback through static IAAudioPlayback calls, with 16-bit or float PCM
 * and silence chosen by two radio groups. play checks the chosen format, creates the playback and
 * hides the radio groups. stop deletes the playback and shows the groups again. mIsActive keeps
 * each create paired with one delete, and onDestroy calls stop so a playback still running is
 * deleted too.
 */
package com.sec.android.app.audiocoredebug.testhelper.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sec.android.app.audiocoredebug.IAAudioPlayback;
import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.testhelper.utils.Constants;

import java.io.File;

public class AaudioPlayback extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Button mBtnStart, mBtnStop;
    /**
     * True from IAAudioPlayback.create until delete; repeated play or stop clicks do nothing.
     */
    private boolean mIsActive;

    private RadioGroup mRdFileGrp, mRdBitDepthGrp;

    /**
     * Both start false, so until a radio button is chosen, play uses 16-bit, non-silent output,
     * which needs the file.
     */
    private boolean mIsFloatPCM, mIsSilence;

    private static final String[] INSTRUCTION = {"1. Format can be 16 bit/ Float",
        "2. Use 16 bit to play file from /sdcard/TestAudio/test.pcm",
        "3. Float will play Sine Tone"};

    private final String mAAudioPCMFile = Constants.mDirectoryPath + "test.pcm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aaudio_playback);

        mBtnStart = (Button) findViewById(R.id.btn_aaudio_play_play);
        mBtnStart.setOnClickListener(this);
        mBtnStop = (Button) findViewById(R.id.btn_at_aaudio_play_stop);
        mBtnStop.setOnClickListener(this);

        mRdFileGrp = (RadioGroup) findViewById(R.id.radio_group_aaudio_play_file_selector);
        mRdFileGrp.setOnCheckedChangeListener(this);

        mRdBitDepthGrp = (RadioGroup) findViewById(R.id.radio_group_aaudio_play_bit_depth);
        mRdBitDepthGrp.setOnCheckedChangeListener(this);

        // The instruction dialog appears on every onCreate and can only be closed with OK, whose
        // handler does nothing.
        createInstructionDialog();
    }

    @Override
    protected void onDestroy() {
        stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_aaudio_play_play:
                play();
                break;
            case R.id.btn_at_aaudio_play_stop:
                stop();
                break;
        }
    }

    private void createInstructionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("About AAudio Playback");
        StringBuilder message = new StringBuilder();
        for (String record: INSTRUCTION) {
            message.append(record + "\n");
        }
        builder.setMessage(message.toString())
            .setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void play() {
        if (mIsActive) {
            return;
        }

        // Only the 16-bit option reads the file, so the existence check is skipped when float is
        // chosen.
        if (!mIsFloatPCM && !(new File(mAAudioPCMFile).exists())) {
            Toast.makeText(getApplicationContext(),
                ".pcm File doesn't exist, Try Float option",
                Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("TestAudio", " float pcm " + mIsFloatPCM);
        IAAudioPlayback.create(mIsFloatPCM, mIsSilence);
        // Hiding the radio groups keeps format and silence from being changed while playback is
        // active.
        handleButtons(View.INVISIBLE);
        mIsActive = true;
    }

    private void stop() {
        if (!mIsActive) {
            return;
        }

        IAAudioPlayback.delete();
        handleButtons(View.VISIBLE);
        mIsActive = false;
    }

    private void handleButtons(int visibility) {
        mRdFileGrp.setVisibility(visibility);
        mRdBitDepthGrp.setVisibility(visibility);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (group.getId()) {
            case R.id.radio_group_aaudio_play_file_selector:
                if (checkedId == R.id.rd_btn_aaudio_play_file_silence) {
                    // Silence is sent to IAAudioPlayback at once and also stored in mIsSilence, so
                    // the next create receives the same setting.
                    IAAudioPlayback.setSilence(true);
                    mIsSilence = true;
                } else {
                    IAAudioPlayback.setSilence(false);
                    mIsSilence = false;
                }
                break;
            case R.id.radio_group_aaudio_play_bit_depth:
                // Bit depth is only stored here and takes effect at the next play; any other
                // checked id leaves it unchanged.
                if (checkedId == R.id.rd_btn_aaudio_play_16_bit_pcm) {
                    mIsFloatPCM = false;
                } else if (checkedId == R.id.rd_btn_aaudio_play_float_pcm) {
                    mIsFloatPCM = true;
                }
                break;
        }
    }
}
