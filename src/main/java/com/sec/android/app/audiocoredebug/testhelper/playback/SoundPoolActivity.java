/*
 * Loads six raw clips into a SoundPool when the activity is created and plays the one chosen by
 * the radio group, with left and right volume, loop count and rate. Play stores the returned
 * stream ID in mIdPlay; Stop, Set Volume, the loop buttons and the rate bar then act on that ID.
 * Picking a stream type in the dialog releases the pool and loads every clip again for that type.
 * onDestroy releases the pool.
 */
package com.sec.android.app.audiocoredebug.testhelper.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sec.android.app.audiocoredebug.R;

public class SoundPoolActivity extends Activity implements View.OnClickListener,
                                                           RadioGroup.OnCheckedChangeListener,
                                                           SeekBar.OnSeekBarChangeListener {

    private Button mBtnPlay;
    private Button mBtnStop;
    private Button mBtnSelectStream;
    private Button mBtnSetVolume;
    private Button mBtnLoopInc;
    private Button mBtnLoopDec;
    private TextView mLoopView;
    private TextView mRateView;

    private int mStreamType = AudioManager.STREAM_MUSIC;
    /**
     * Sample IDs from SoundPool.load, at the same index as the clip in mRawResIds; both arrays
     * must keep six entries in step.
     */
    private int[] mIds = new int[6]; // [0-no.of Sounds]
    /**
     * Stream ID returned by the last play call; the stop, volume, loop and rate controls all use
     * it.
     */
    private int mIdPlay;
    /**
     * Default index 4 selects mono_48k in mRawResIds.
     */
    private int currenSpId = 4; // based on resource
    /**
     * Passed to SoundPool as the loop count: 0 plays once, N repeats N more times, -1 loops until
     * stopped.
     */
    private int mLoop;
    private int[] mRawResIds = {R.raw.mono_8k, R.raw.st_8k, R.raw.mono_441k, R.raw.st_441k,
            R.raw.mono_48k, R.raw.st_48k};
    private float mRate = 1;
    private SoundPool mSoundPool;
    /**
     * Both start at 0 and change only when readParams parses the fields, so Play with empty fields
     * is silent at first.
     */
    private float mLeftVolume;
    private float mRightVolume;
    private RadioGroup mFileGroup;
    private EditText etLeftVol;
    private EditText etRightVol;
    private SeekBar mSeekBar;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_pool);
        initViews();
        loadSoundPool();
    }

    @Override
    protected void onDestroy() {
        mSoundPool.release();
        super.onDestroy();
    }

    private void initViews() {
        etLeftVol = (EditText) findViewById(R.id.ev_sp_left_vol);
        etRightVol = (EditText) findViewById(R.id.ev_sp_right_vol);
        mLoopView = (TextView) findViewById(R.id.tv_sp_loop);
        mRateView = (TextView) findViewById(R.id.tv_sp_rate);
        mBtnPlay = (Button) findViewById(R.id.btn_sp_play);
        mBtnPlay.setOnClickListener(this);
        mBtnStop = (Button) findViewById(R.id.btn_sp_stop);
        mBtnStop.setOnClickListener(this);
        mBtnSelectStream = (Button) findViewById(R.id.btn_sp_stream);
        mBtnSelectStream.setOnClickListener(this);
        mBtnSetVolume = (Button) findViewById(R.id.btn_sp_set_volume);
        mBtnSetVolume.setOnClickListener(this);
        mBtnLoopInc = (Button) findViewById(R.id.btn_sp_loop_inc);
        mBtnLoopInc.setOnClickListener(this);
        mBtnLoopDec = (Button) findViewById(R.id.btn_sp_loop_dec);
        mBtnLoopDec.setOnClickListener(this);
        mFileGroup = (RadioGroup) findViewById(R.id.radio_group_sp_files);
        mFileGroup.setOnCheckedChangeListener(this);
        mSeekBar = (SeekBar) findViewById(R.id.sb_sp_rate);
        mSeekBar.setFocusable(true);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sp_loop_dec:
            case R.id.btn_sp_loop_inc:
                handleLoopButtons(v.getId() == R.id.btn_sp_loop_inc);
                break;
            case R.id.btn_sp_play:
                play();
                break;
            case R.id.btn_sp_set_volume:
                // Uses the volumes parsed at the last Play, not the current field text, because
                // only readParams reads the fields.
                mSoundPool.setVolume(mIdPlay, mLeftVolume, mRightVolume);
                break;
            case R.id.btn_sp_stop:
                stop();
                break;
            case R.id.btn_sp_stream:
                createDialog("Stream", R.array.audio_stream);
                break;
        }
    }

    private void handleLoopButtons(boolean isIncrement) {
        if(isIncrement)
            mLoop++;
        else {
            // -1 is the lowest value, meaning endless looping; for example 0 goes to -1, and one
            // more press changes nothing. Increments have no upper limit.
            if(mLoop == -1)
                return;
            mLoop--;
        }

        mLoopView.setText("Loop " + mLoop);
        Log.e("SoundPoolTest", "setLoop" + mIdPlay + " loop " + mLoop);
        // Changes the loop count of the stream already playing; the next play also uses mLoop.
        mSoundPool.setLoop(mIdPlay, mLoop);
    }

    private void play() {
        readParams();
        Log.e("SoundPoolTest", "id " + mIds[currenSpId] + " idx" + currenSpId + " loop " +
                               mLoop + " mRate" + mRate);
        // Priority is 100. mRate stays at normal speed 1 until the rate bar moves.
        mIdPlay = mSoundPool.play(mIds[currenSpId], mLeftVolume, mRightVolume, 100, mLoop, mRate);
        Log.e("SoundPoolTest", "play returns " + mIdPlay);
    }

    private void stop() {
        mSoundPool.stop(mIdPlay);
    }

    /**
     * If the left value parses and the right one does not, the left volume is updated and the
     * right keeps its previous value.
     */
    private void readParams() {
        String leftVol = etLeftVol.getText().toString();
        String rightVol = etRightVol.getText().toString();
        try {
            mLeftVolume = Float.parseFloat(leftVol);
            mRightVolume = Float.parseFloat(rightVol);
        } catch(NumberFormatException ex) {
            ex.printStackTrace();
            //continue with default values
        }
    }

    private void loadSoundPool() {
        if (mSoundPool == null)
            mSoundPool = new SoundPool(10, mStreamType, 100);
        for(int index= 0; index < mIds.length; index++) {
            // Loads each clip and stores its sample ID at the matching index for play to use.
            mIds[index] = mSoundPool.load(getApplicationContext(), mRawResIds[index], -1);
            Log.e("SoundPoolTest", "at " + mIds[index] + "  " + mRawResIds[index]);
        }
    }

    private void createDialog(final String type, int idOfOptionsArray) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(type)
                .setItems(idOfOptionsArray, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if(type.equals("Stream")) {
                                    // The list index is used as the stream type, which a SoundPool
                                    // cannot change, so the pool is released and rebuilt.
                                    mStreamType = which;
                                    mSoundPool.release();
                                    mSoundPool = null;
                                    // Rate goes back to 1 and loop to 1, so after a stream change
                                    // each clip plays twice until the loop buttons are used; the
                                    // rate bar position itself is not moved.
                                    mRate = 1;
                                    mLoop = 1;
                                    mRateView.setText("Rate " + mRate + "x");
                                    mLoopView.setText("Loop " + mLoop);
                                    loadSoundPool();
                                    mBtnSelectStream.setText("Stream " + which);
                                }
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.radio_group_sp_files)
            onFileSelected(checkedId);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(seekBar.getId() == R.id.sb_sp_rate)
            setRate(progress);
    }

    private void onFileSelected(int id) {
        // Indices follow the order of mRawResIds; an unknown button ID leaves the current clip
        // unchanged.
        switch(id) {
            case R.id.rd_btn_sp_8k_mono:
                currenSpId = 0;
                break;
            case R.id.rd_btn_sp_8k_stereo:
                currenSpId = 1;
                break;
            case R.id.rd_btn_sp_44k_mono:
                currenSpId = 2;
                break;
            case R.id.rd_btn_sp_44k_stereo:
                currenSpId= 3;
                break;
            case R.id.rd_btn_sp_48_mono:
                currenSpId= 4;
                break;
            case R.id.rd_btn_sp_48_stereo:
                currenSpId = 5;
                break;
        }
    }

    private void setRate(int value) {
        // Example: position 150 gives 1.5, shown as "Rate 1.5x"; position 0 gives 0.0. The value
        // goes to the current stream now and to the next play.
        mRate = (float) value/100;
        mRateView.setText("Rate " + mRate + "x");
        if(mSoundPool != null)
            mSoundPool.setRate(mIdPlay, mRate);
        Log.e("SoundPoolTest", "setRate " + mIdPlay + " mrate " + mRate);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
