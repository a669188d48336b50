/*
 * Plays one audio file through MediaPlayer on a stream type the user picks, with live control of
 * volume, speed and pitch. Play builds, prepares and starts a new player through init, and Stop,
 * the completion callback and onDestroy all end it through stop. The isAlreadyActive flag links
 * the two: play does nothing while it is set, stop does nothing while it is clear, and
 * onProgressChanged touches the player only while it is set. The file is either a fixed default
 * path or a path resolved from a content picker result. Speed and pitch share one PlaybackParams
 * object, so changing one keeps the other.
 */
package com.sec.android.app.audiocoredebug.testhelper.playback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.testhelper.utils.Constants;
import com.sec.android.app.audiocoredebug.testhelper.utils.UriToStringUtils;

import java.io.IOException;

public class MediaPlayerActivity extends Activity implements View.OnClickListener,
                                                             SeekBar.OnSeekBarChangeListener {

    private Button mBtnStreamSelect;
    /**
     * Path resolved from the picker result; it stays null until a file is chosen, and play refuses
     * to start in manual mode while it is null.
     */
    private String mFilePath;
    /**
     * Used whenever the default radio option is active; init parses it with Uri.parse just like a
     * picked path.
     */
    private String mDefaultFilePath = Constants.mDirectoryPath + "0.mp3";
    private Button mBtnStop;
    private Button mBtnPlay;
    private Button mBtnFileBrowse;

    private RadioGroup mRdFileSelect;

    private MediaPlayer mMediaPlayer;
    /**
     * Stream type for the next player only; a dialog choice does not affect a player that is
     * already running.
     */
    private int mStream = AudioManager.STREAM_MUSIC;
    /**
     * Set only by the radio group: true for manual selection, false for the default file.
     */
    private boolean isFromStorage;
    private EditText mEtSetVolume;
    private Button mBtnSetVol;
    private SeekBar mSeekSpeed;
    private SeekBar mSeekPitch;
    /**
     * Last speed and pitch bar positions, in hundredths: 100 means 1.0.
     */
    private int mProgress = 100;
    private int mPitch = 100;
    /**
     * True from init until stop; it guards against two players existing at once and against using
     * a released player.
     */
    private boolean isAlreadyActive;
    private TextView tvPlayPitch;
    private TextView tvPlaybackFile;
    private TextView tvPlaySpeed;
    /**
     * Created fresh in init, so each session starts at speed 1.0 and pitch 1.0.
     */
    private PlaybackParams playbackParams;

    @SuppressLint("NewApi")
    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_media_player);
            initViews();
        }

    @Override
    protected void onDestroy() {
        // Ends any running session so the player is released with the activity; stop returns at
        // once when nothing is playing.
        stop();
        super.onDestroy();
    }

    private void initViews() {
        tvPlaybackFile = (TextView) findViewById(R.id.tv_mp_playing_with);
        tvPlaySpeed = (TextView) findViewById(R.id.tv_mp_speed);
        tvPlaySpeed.setOnClickListener(this);
        tvPlayPitch = (TextView) findViewById(R.id.tv_mp_pitch);
        tvPlayPitch.setOnClickListener(this);
        mBtnPlay = (Button) findViewById(R.id.btn_mp_play);
        mBtnPlay.setOnClickListener(this);
        mBtnStop = (Button) findViewById(R.id.btn_mp_stop);
        mBtnStop.setOnClickListener(this);
        mBtnStreamSelect = (Button) findViewById(R.id.btn_mp_stream_select);
        mBtnStreamSelect.setOnClickListener(this);
        mBtnFileBrowse = (Button) findViewById(R.id.btn_mp_file_browser);
        // Hidden at first because the default file option needs no browsing.
        mBtnFileBrowse.setVisibility(View.INVISIBLE);
        mBtnFileBrowse.setOnClickListener(this);
        mBtnSetVol = (Button) findViewById(R.id.btn_mp_set_volume);
        mBtnSetVol.setOnClickListener(this);
        mRdFileSelect = (RadioGroup) findViewById(R.id.radio_group_mp_file_selector);
        mRdFileSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.rd_btn_mp_file_default: {
                        tvPlaybackFile.setText("Playing with default");
                        isFromStorage = false;
                        mBtnFileBrowse.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case R.id.rd_btn_mp_file_manual_select: {
                        tvPlaybackFile.setText("Select File with Browse");
                        isFromStorage = true;
                        mBtnFileBrowse.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        });
        mEtSetVolume = (EditText) findViewById(R.id.ev_mp_set_vol);
        mSeekSpeed = (SeekBar) findViewById(R.id.sb_mp_play_speed);
        mSeekSpeed.setOnSeekBarChangeListener(this);
        mSeekPitch = (SeekBar) findViewById(R.id.sb_mp_pitch);
        mSeekPitch.setOnSeekBarChangeListener(this);
    }

    /**
     * Pushes the shared params object to the player; callers must make sure a player exists, which
     * onProgressChanged does through isAlreadyActive.
     */
    @SuppressLint("NewApi")
    private void setPlaybackParams() {
        mMediaPlayer.setPlaybackParams(playbackParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping a label moves its bar back to 100; if the bar was elsewhere during a
            // session, onProgressChanged then applies 1.0.
            case R.id.tv_mp_speed:
                mSeekSpeed.setProgress(100);
                break;
            case R.id.tv_mp_pitch:
                mSeekPitch.setProgress(100);
                break;
            case R.id.btn_mp_set_volume:
                setVolume();
                break;
            case R.id.btn_mp_stream_select:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Stream")
                        .setItems(R.array.audio_stream,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The list index is used directly as the stream type, so
                                        // the order of R.array.audio_stream must match the
                                        // AudioManager stream constants.
                                        mBtnStreamSelect.setText("Stream " + which);
                                        mStream = which;
                                    }
                                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.btn_mp_play:
                play();
                break;
            case R.id.btn_mp_stop:
                stop();
                break;
            case R.id.btn_mp_file_browser:
                launchFilePicker();
                break;
        }
    }

    private void play() {
        Log.i("MediaPlayerTest", "play");
        if(isAlreadyActive) {
            Log.i("MediaPlayerTest", "session already active");
            return;
        }
        // With manual select, nothing plays until a file is browsed.
        if(isFromStorage && mFilePath == null) {
            return;
        }
        try {
            // When setDataSource or prepare fails, the player is released and the flag stays
            // false, so Play can be tried again.
            init();
        } catch (IOException ex) {
            Log.i("MediaPlayerTest", "create =>> mediaplyerplay=>exception");
            ex.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @SuppressLint("NewApi")
    private void init() throws IOException {
        Log.i("MediaPlayerTest", "create =>> mediaplyerplay" + mStream);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(mStream);
        mMediaPlayer.setDataSource(getApplicationContext(),
                                   Uri.parse(isFromStorage ?
                                             mFilePath :
                                             mDefaultFilePath));
        // prepare blocks until the source is ready, so start below can run straight after it.
        mMediaPlayer.prepare();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i("MediaPlayerTest", "on complete callback ");
                // Ending through stop clears isAlreadyActive, so Play works again once the file
                // finishes.
                stop();
            }
        });
        // The flag and the params object are set before the bars are reset, so onProgressChanged
        // sees an active player and a non-null params object.
        isAlreadyActive = true;
        playbackParams = new PlaybackParams();
        setVolume();
        mMediaPlayer.start();
        // Moves the bars back to 100 to match the fresh params, in case they were moved while
        // nothing was playing.
        mSeekSpeed.setProgress(100);
        mSeekPitch.setProgress(100);
    }

    private void stop() {
        if(!isAlreadyActive) {
            Log.i("MediaPlayerTest", "nothing active");
            return;
        }
        // The bars are reset while the flag is still true and the player still exists, so
        // onProgressChanged can apply 1.0; clearing the flag or releasing first would skip that or
        // reach a null player.
        mSeekSpeed.setProgress(100);
        mSeekPitch.setProgress(100);
        mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
        isAlreadyActive = false;
    }

    private void launchFilePicker() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 is not read back; onActivityResult acts only on the result code.
        startActivityForResult(Intent.createChooser(intent, "Choose File"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes other than cancel and OK are ignored.
        if (resultCode == RESULT_CANCELED)
            Toast.makeText(getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            sendResult(uri);
        }
    }

    private void sendResult(Uri uri) {
        Intent intent = new Intent();
        // Also sets this activity's own result to OK with the chosen URI, for whatever activity
        // started it.
        intent.setData(uri);
        setResult(RESULT_OK, intent);
        Log.e("MediaPlayerTest", "ATA:: OnActivityResult uri " + uri);
        // The resolved path is stored as a string and turned back into a Uri in init.
        mFilePath = UriToStringUtils.getPath(getApplicationContext(), uri);
        tvPlaybackFile.setText("Playing with " + mFilePath);
    }

    private void setVolume() {
        // Falls back to full volume 1 when the field is empty or not a number.
        float value = 1;
        try {
            value =  Float.parseFloat(mEtSetVolume.getText().toString());
            } catch(NumberFormatException ex) {
            ex.printStackTrace();
            //continue with default values
        }
        // When called from the button with no session, the value is parsed but nothing is applied;
        // init calls this again before start, so the field's value is used at that point.
        if(mMediaPlayer != null)
            mMediaPlayer.setVolume(value, value);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Position 0 is ignored, so the lowest speed or pitch applied is 0.01; changes while idle
        // are dropped and are not reapplied when playback starts.
        if(progress <= 0 || !isAlreadyActive) {
            return;
        }
        switch (seekBar.getId()) {
            case R.id.sb_mp_play_speed:
                mProgress  = progress;
                // Example: position 150 gives 150/100 = 1.5, shown as "1.5x"; the pitch branch
                // works the same way, so 80 gives pitch 0.8.
                float play_speed = (float)mProgress/100;
                tvPlaySpeed.setText(play_speed+"x");
                playbackParams.setSpeed(play_speed);
                setPlaybackParams();
                break;
            case R.id.sb_mp_pitch:
                mPitch  = progress;
                float pitch = (float)mPitch/100;
                tvPlayPitch.setText("Pitch "+pitch);
                playbackParams.setPitch(pitch);
                setPlaybackParams();
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
