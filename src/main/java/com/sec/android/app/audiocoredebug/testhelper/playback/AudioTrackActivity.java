/*
 * Plays raw PCM through an AudioTrack with the sample rate, channel layout, encoding, stream type
 * and volume chosen in the UI, and lets the playback rate be changed live from a seek bar. Radio
 * groups and the stream dialog only store settings in fields. Play builds and starts a track from
 * those fields, then a worker thread copies the chosen source (bundled clip, picked file or
 * endless zeros) into it. Stop, or the worker reaching the end of its source, clears
 * isAlreadyActive and releases the track. Pause, volume and rate changes act on the live track
 * only while that flag is set.
 */
package com.sec.android.app.audiocoredebug.testhelper.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.testhelper.utils.UriToStringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class AudioTrackActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Button mBtnPlay;
    private Button mBtnPause;
    private Button mBtnStop;
    private Button mBtnSetVolume;
    private Button mBtnStreamSelect;
    private Button mBtnFileBrowse;
    private RadioGroup mRdFileSelect;
    private RadioGroup mRdSampleRate;
    private RadioGroup mRdChannelConf;
    private RadioGroup mRdBitDepth;
    private TextView tvDynamicSampleRate;
    private TextView tvPlaybackFile;
    private EditText etSetVolume;
    private LinearLayout mDynamicSampleRateLayout;
    private SeekBar mSeekBarDynamicSampleRate;

    /**
     * Format defaults used until a radio button or the stream dialog changes them; they are read
     * only when a new track is built.
     */
    private int mStream = AudioManager.STREAM_MUSIC;
    private int mChannelConf = AudioFormat.CHANNEL_OUT_MONO;
    private int mSampleRate = 16000;
    private int mBitDepth = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Set by initTrack from the chosen format; it sizes the track's buffer and, doubled, each
     * chunk the worker reads.
     */
    private int mMinBufferSize;

    private AudioTrack mAudioTrack;
    /**
     * Set true on the UI thread right after the track starts and cleared by stopAudioTrack().
     * The feed loop checks it after each read, so clearing it ends playback.
     */
    private volatile boolean isAlreadyActive;
    /**
     * Filled from the picker result; it stays null until a file is picked, and then getInputStream
     * gives null, so playback stops at once.
     */
    private String mFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_track);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // stop() does nothing but log when no track is active, so closing the screen while idle is
        // harmless.
        stop();
        super.onDestroy();
    }

    private void initViews()
    {
        tvPlaybackFile = (TextView)findViewById(R.id.tv_at_playing_with);
        mDynamicSampleRateLayout = (LinearLayout)findViewById(R.id.layout_at_dynamic_sample_rate);
        mDynamicSampleRateLayout.setVisibility(View.INVISIBLE);
        tvDynamicSampleRate = (TextView)findViewById(R.id.tv_at_dynamic_sample_rate);
        etSetVolume = (EditText) findViewById(R.id.ev_at_set_vol);
        mBtnPlay = (Button) findViewById(R.id.btn_at_play);
        mBtnPlay.setOnClickListener(this);
        mBtnPause = (Button) findViewById(R.id.btn_at_pause);
        mBtnPause.setOnClickListener(this);
        mBtnStop = (Button) findViewById(R.id.btn_at_stop);
        mBtnStop.setOnClickListener(this);
        mBtnStreamSelect = (Button) findViewById(R.id.btn_at_stream_select);
        mBtnStreamSelect.setOnClickListener(this);
        mBtnFileBrowse = (Button)findViewById(R.id.btn_at_file_browser);
        // Browse is shown only when the manual-file option is checked.
        mBtnFileBrowse.setVisibility(View.INVISIBLE);
        mBtnFileBrowse.setOnClickListener(this);
        mBtnSetVolume = (Button) findViewById(R.id.btn_at_set_volume);
        mBtnSetVolume.setOnClickListener(this);
        mRdFileSelect = (RadioGroup) findViewById(R.id.radio_group_at_file_selector);
        mRdFileSelect.setOnCheckedChangeListener(this);
        mRdSampleRate = (RadioGroup) findViewById(R.id.radio_group_at_sample_rates);
        mRdSampleRate.setOnCheckedChangeListener(this);
        mRdChannelConf = (RadioGroup) findViewById(R.id.radio_group_at_channel_conf);
        mRdChannelConf.setOnCheckedChangeListener(this);
        mRdBitDepth = (RadioGroup) findViewById(R.id.radio_group_at_bit_depth);
        mRdBitDepth.setOnCheckedChangeListener(this);
        mSeekBarDynamicSampleRate = (SeekBar)findViewById(R.id.sb_at_sample_rate);
        // Progress counts kilohertz, so the lowest position 8 gives 8000 Hz and 48 gives 48000 Hz.
        mSeekBarDynamicSampleRate.setMin(8);
        mSeekBarDynamicSampleRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = (progress * 1000);    /* as 8k = 8000 etc. */
                // Has no effect unless a track is active.
                setDynamicSampleRate(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {

            case R.id.btn_at_play:
                play();
                break;

            case R.id.btn_at_pause:
                pause();
                break;

            case R.id.btn_at_stop:
                stop();
                break;

            case R.id.btn_at_set_volume:
                setVolume();
                break;

            case R.id.btn_at_stream_select:
                String sTitle = "Stream";
                // The title doubles as the key that createDialog checks before storing the choice.
                createDialog(sTitle, R.array.audio_stream);
                break;

            case R.id.btn_at_file_browser:
                launchFilePicker();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch(group.getId()) {
            case R.id.radio_group_at_file_selector:
                onChangeFileSelector(checkedId);
                break;

            case R.id.radio_group_at_sample_rates:
                onChangedSampleRate(checkedId);
                break;

            case R.id.radio_group_at_channel_conf:
                onChangedChannedlConfRate(checkedId);
                break;

            case R.id.radio_group_at_bit_depth:
                onChangedBitDepth(checkedId);
                break;

            default:
                break;
        }
    }

    /**
     * Only the label and the Browse button change here; the actual source is chosen at play time
     * from the checked button.
     */
    private void onChangeFileSelector(int checkedId)
    {
        switch(checkedId)
        {
            case R.id.rd_btn_at_file_default:
                tvPlaybackFile.setText("Playing with default 16K Mono");
                mBtnFileBrowse.setVisibility(View.INVISIBLE);
                break;

            case R.id.rd_btn_at_file_manual_select:
                tvPlaybackFile.setText("Select File with Browse");
                mBtnFileBrowse.setVisibility(View.VISIBLE);
                break;

            case R.id.rd_btn_at_file_silence:
                tvPlaybackFile.setText("Playing with Empty File");
                mBtnFileBrowse.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void onChangedSampleRate(int checkedId)
    {
        // An unknown id leaves the previous rate in place.
        switch(checkedId) {

            case R.id.rd_btn_at_8k:
                mSampleRate = 8000;
                break;

            case R.id.rd_btn_at_16k:
                mSampleRate = 16000;
                break;

            case R.id.rd_btn_at_32k:
                mSampleRate = 32000;
                break;

            case R.id.rd_btn_at_441k:
                mSampleRate = 44100;
                break;

            case R.id.rd_btn_at_48k:
                mSampleRate = 48000;
                break;

            case R.id.rd_btn_at_192k:
                mSampleRate = 192000;
                break;

            default:
                break;
        }
    }

    private void onChangedChannedlConfRate(int checkedId)
    {
        switch(checkedId) {
            case R.id.rd_btn_at_mono:
                mChannelConf = AudioFormat.CHANNEL_OUT_MONO;
                break;

            case R.id.rd_btn_at_stereo:
                mChannelConf = AudioFormat.CHANNEL_OUT_STEREO;
                break;

            case R.id.rd_btn_at_4_ch:
                mChannelConf = AudioFormat.CHANNEL_OUT_QUAD;
                break;

            case R.id.rd_btn_at_6_ch:
                mChannelConf = AudioFormat.CHANNEL_OUT_5POINT1;
                break;

            default:
                break;
        }
    }

    private void onChangedBitDepth(int checkedId)
    {
        switch(checkedId) {

            case R.id.rd_btn_at_16_bit_pcm:
                mBitDepth = AudioFormat.ENCODING_PCM_16BIT;
                break;

            case R.id.rd_btn_at_float_pcm:
                mBitDepth = AudioFormat.ENCODING_PCM_FLOAT;
                break;

            default:
                break;
        }
    }

    private void play() {

        // A paused track still counts as active, so Play after Pause only shows this toast; Stop
        // must come first.
        if(isAlreadyActive) {
            createToast("already active");
            return;
        }

        playAudioTrack();
        // Runs after the track starts so the seek bar opens at the rate just used.
        handleDynamicSampleRateLayout(true);
    }

    private void stop() {

        if(isAlreadyActive == false) {
            Log.i("AudioTrackTest", "nothing active");
            return;
        }

        stopAudioTrack();
        handleDynamicSampleRateLayout(false);
    }

    private void handleDynamicSampleRateLayout(boolean show) {

        if(show) {
            mDynamicSampleRateLayout.setVisibility(View.VISIBLE);
            tvDynamicSampleRate.setText("Sample Rate " + mSampleRate);
            // Integer division drops the remainder, so 44100 puts the bar at 44.
            mSeekBarDynamicSampleRate.setProgress(mSampleRate/1000); /* as sampleRate/1000 = actual value */
        } else {
            mDynamicSampleRateLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void pause() {
        // Pausing keeps the flag set and the worker thread alive.
        pauseAudioTrack();
    }

    private void playAudioTrack()
    {
        // The track is built and started on the UI thread before the worker starts, so the worker
        // always finds it and a second Play sees it active. The format fields are read only here,
        // so radio changes made during playback apply to the next play.
        initTrack();
        mAudioTrack.play();
        isAlreadyActive = true;
        // Called after the flag is set because setVolume skips the track while inactive; this
        // applies the typed level to the new track.
        setVolume();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    playTrack();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void pauseAudioTrack()
    {
        if(!isAlreadyActive){
            Log.w("AudioTrackTest", "Nothing active");
            return;
        }
        mAudioTrack.pause();
    }

    private void initTrack()
    {
        // Uses the current field values, so a format picked during playback takes effect only on
        // the next Play.
        mMinBufferSize = AudioTrack.getMinBufferSize(mSampleRate,mChannelConf,mBitDepth);
        Log.i("AudioTrackTest", "init stream" + mStream + " samplerate " + mSampleRate + " channel " + mChannelConf + "BitDepth " + mBitDepth + " minBufferSize " + mMinBufferSize);
        // The stream type is whatever index the stream dialog last stored.
        mAudioTrack = new AudioTrack(mStream, mSampleRate, mChannelConf, mBitDepth, mMinBufferSize, AudioTrack.MODE_STREAM);
    }

    /**
     * Runs on the worker thread. It copies the selected source into the started track chunk by
     * chunk.
     */
    private void playTrack() throws IOException {

        Log.e("AudioTrackTest", "AudioTrack buffer size " + mMinBufferSize);
        // Each read takes up to twice the track's minimum buffer, for example 2 × 1280 = 2560
        // bytes when the minimum is 1280.
        byte[] buffer = new byte[mMinBufferSize*2];
        InputStream inputStream = getInputStream();

        int read = 0;
        // The loop ends at end of stream (-1), at once without a source, or when stop clears the
        // flag. The flag is checked after the read, so the last chunk read is dropped.
        while(inputStream != null && -1 != (read=inputStream.read(buffer))) {
            if(isAlreadyActive == false) {
                break;
            }
            // A short write is only logged, and the unwritten tail of the chunk is not retried. The
            // ByteBuffer form takes every encoding, float included.
            int write = mAudioTrack.write(ByteBuffer.wrap(buffer, 0, read), read, AudioTrack.WRITE_BLOCKING);
            if(write < read){
                Log.e("AudioTrackTest", " wrote only  =>" + write + " out of " + read);
            }


        }

        if(inputStream != null)
            inputStream.close();

        // stop() updates views, so it has to run on the UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If Stop was already pressed, stop() finds the flag cleared and only logs.
                stop();
            }
        });
    }

    private void setVolume()
    {
        float level;
        try {
            // Text that does not parse falls back to full volume 1.0 after a toast.
            level = Float.parseFloat(etSetVolume.getText().toString());
        } catch (NumberFormatException e) {
            createToast("invalid volume ");
            level = 1.0f;
            e.printStackTrace();
        }
        // While idle the level is not stored; it is read again from the text field on the next
        // Play.
        if(isAlreadyActive == true) {
            mAudioTrack.setVolume(level);
        }
    }

    /**
     * Changes only the rate the track plays at, not the data, so a 16000 Hz clip set to 32000
     * plays twice as fast.
     */
    private void setDynamicSampleRate(int sampleRate){

        if(isAlreadyActive == true) {
            tvDynamicSampleRate.setText("Sample Rate "+sampleRate);
            Log.i("AudioTrackTest", "setPlaybackRate "+sampleRate);
            mAudioTrack.setPlaybackRate(sampleRate);
        }
    }

    /**
     * The source follows the checked file radio button. With no button checked, or a manual file
     * that is missing or not chosen, this returns null.
     */
    private InputStream getInputStream()
    {
        InputStream inputStream = null;

        switch (mRdFileSelect.getCheckedRadioButtonId()) {

            case R.id.rd_btn_at_file_default:
                inputStream = getResources().openRawResource(R.raw.mono_16_move);
                break;

            case R.id.rd_btn_at_file_manual_select:
                inputStream = makeBuffer(mFilePath);
                break;

            case R.id.rd_btn_at_file_silence:
                // Each byte read is 0 and the stream never reports its end, so silence plays until
                // Stop.
                inputStream = new InputStream() {
                    @Override
                    public int read() throws IOException {
                        return 0;
                    }
                };
                break;
        }

        return inputStream;
    }

    private void stopAudioTrack()
    {
        // Cleared before stopping so the worker leaves its loop after its next read.
        isAlreadyActive = false;
        mAudioTrack.stop();
        mAudioTrack.release();
    }

    /**
     * Gives null for no path, and also for a missing file after printing the stack trace.
     */
    private InputStream makeBuffer(String file_path) {

        FileInputStream inputStream = null;
        if(file_path == null)
            return null;
        try {
            inputStream  = new FileInputStream(new File(file_path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    public void createToast(String string)
    {
        Toast toast = Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    private void createDialog(final String stream, int listArray)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(stream)
                .setItems(listArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(stream.equals("Stream")) {
                            // The item's position in the list is stored directly as the stream
                            // type.
                            mStream = which;
                            Log.e("AudioTrackTest", "Stream " + mStream);
                            mBtnStreamSelect.setText("Stream " +which);
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void launchFilePicker()
    {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // The request code is not checked in onActivityResult, so any returned result is treated
        // as a file pick.
        startActivityForResult(Intent.createChooser(intent, "Choose File"), 1);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
        }

        if (resultCode == Activity.RESULT_OK) {
            sendResult(data.getData());
        }
    }

    private void sendResult(Uri data) {

        Intent intent = new Intent();
        intent.setData(data);

        // Also hands the picked URI back as this activity's own result.
        setResult(Activity.RESULT_OK, intent);

        Log.e("AudioTrackTest", "ATA:: OnActivityResult uri " + data);

        // The path is kept even when the check below fails, so Play still reads the file.
        mFilePath = UriToStringUtils.getPath(getApplicationContext(), data);

        if(isValidPCMFile(mFilePath)) {
            tvPlaybackFile.setText("Playing with " + mFilePath);
        } else {
            createToast("Invalid pcm file ");
            tvPlaybackFile.setText("Playing with =>Invalid Pcm file " +mFilePath);
        }
    }

    private boolean isValidPCMFile(String path)
    {
        Log.e("AudioTrackTest", "ATA:: file path is  "+path);
        // The extension test is a substring match anywhere in the path, so "a.pcm.bak" passes.
        return path.contains(".pcm") || path.contains(".raw");
    }
}
