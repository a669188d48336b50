/*
 * Runs an incoming-call test screen that steps the audio mode through ringing, an accepted call
 * and the end of the call, while the user can also start a looping playback and a recording.
 * onCreate loads stored stream, source, band and rate values, wires the buttons and toggles to
 * this activity, and starts Bluetooth SCO through AudioManagerHelper; onResume reloads those
 * values and re-syncs the button labels. The ring button walks a tag state machine of "normal",
 * "ring" and "call". The toggles send parameter strings or routing calls through
 * AudioManagerHelper and set flags that the ring and record handlers read later.
 */
package com.sec.android.app.audiocoredebug.testhelper.call;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.testhelper.playback.AudioTrackActivity;
import com.sec.android.app.audiocoredebug.testhelper.playback.TestMediaPlayer;
import com.sec.android.app.audiocoredebug.testhelper.record.AudioRecorder;
import com.sec.android.app.audiocoredebug.testhelper.utils.AudioManagerHelper;
import com.sec.android.app.audiocoredebug.testhelper.utils.Constants;
import com.sec.android.app.audiocoredebug.testhelper.utils.RingtonePlayer;
import com.sec.android.app.audiocoredebug.testhelper.utils.SettingsActivity;

import java.io.IOException;

public class CallIncomingActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Shown once when the screen is created, each entry on its own line of the dialog.
     */
    private static final String[] INSTRUCTION = new String[] {
            "1. RING ->request AudioFocus, setMode RINGTONE , plays Ring",
            "2. On clicking RING -> ACCEPT -> (setMode IN_CALL )-> END -> setmode 0 , abandon focus",
            "3. IN_CALL/CP1/CS (use before pressing RING)",
            "4. if IN_CALL is off -> on Pressing RING -> Mode Sequence(RINGTONE-> IN-CALL-> NORMAL)",
            "5. if IN_CALL is on (IN_COMM)-> on Pressing RING -> Mode Sequence(RINGTONE-> IN-COMM-> NORMAL)",
            "6. CP1 off -> SIM 1 RINGTONE , CP1 on -> SIM2 RINGTONE, send phone_type param to hal",
            "7. SPK/SCO -> enable respective path ", "8. StartInput13/StartOutput 13 use these to start recording/start playback",
            "9. Input source , stream can be changed from settings(top right corner)" };

    /**
     * Each toggle reports to onCheckedChanged, which tells them apart by view id.
     */
    private ToggleButton mToggleBtnSpk, mToggleBtnBtSco, mToggleBtnVoWiFi, mToggleBtnExVol, mToggleBtnMemo, mToggleBtnCp,
            mToggleBtnCsVolte, mToggleBtnVoipCp;
    private Button mBtnOutput, mBtnInput, mBtnRing;
    /**
     * readParams loads all of these except mRecChannels, which stays mono; mInputSampleRate can
     * also be replaced in handleOnClickRecording.
     */
    private int mStreamType, mInputSource, mInputSampleRate, mRecChannels = AudioFormat.CHANNEL_IN_MONO, mInputBand;
    /**
     * isApCall picks IN_COMMUNICATION over IN_CALL when a ringing call is accepted;
     * mIsVoWifiChecked makes recording take its sample rate from the band.
     */
    private boolean mIsVolte, isApCall, mIsVoWifiChecked;

    private SharedPreferences mSharedPreference;

    private AudioRecorder mRecorder;
    private TestMediaPlayer mediaPlayer;
    /**
     * The file TestMediaPlayer loops in handlePlayback.
     */
    private String mFilepath = Constants.mDirectoryPath + "0.mp3";
    private RingtonePlayer mRingtonePlayer;
    /**
     * Read only when playRingtone builds a player, so flipping the CP toggle during ringing does
     * not change the ringtone already playing.
     */
    private int mRingtoneType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_incoming);
        // readParams reads the stream, source, band and rate keys from this preferences file.
        mSharedPreference = this.getSharedPreferences("WfdApp", Context.MODE_PRIVATE);
        AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // AudioManagerHelper keeps one AudioManager; it is set only when empty, so an existing
        // instance is kept.
        if (AudioManagerHelper.getAudioManager() == null) {
            AudioManagerHelper.setAudioManager(mAudioManager);
        }
        readParams();
        initViews();
        // Paired with startBluetoothSco(false) in onDestroy.
        AudioManagerHelper.startBluetoothSco(true);
        createInstructionDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads values that may have changed in the settings screen, which is only reachable
        // while nothing is playing or recording.
        readParams();
        // Button tags hold "false" when idle and "true" when running, so they follow the
        // sessions that still run on return.
        mBtnOutput.setTag(String.valueOf(mediaPlayer != null));
        mBtnOutput.setText((mediaPlayer != null ? "STOP" : "START") + " OUTPUT " + mStreamType);
        // toggleOutputButton and toggleInputButton compare these tags to "false", so they must be
        // set here before the first click.
        mBtnInput.setTag(String.valueOf(mRecorder != null));
        mBtnInput.setText((mRecorder != null ? "STOP" : "START") + " INPUT " + mInputSource);
    }

    @Override
    protected void onDestroy() {
        // Ends what the screen started: ringing, recording, playback and Bluetooth SCO.
        if (mRingtonePlayer != null) {
            // stopRingtone dereferences the player without a check, hence the null test.
            stopRingtone();
        }
        // Stopped before release, the same order the stop button uses.
        if (mRecorder != null) {
            mRecorder.stopRecording();
            mRecorder.release();
            mRecorder = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }
        AudioManagerHelper.startBluetoothSco(false);
        super.onDestroy();
    }



    private void createInstructionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("How To Use");
        // Joins the instructions with a newline after each one.
        StringBuffer buffer = new StringBuffer();
        for (String str : INSTRUCTION) {
            buffer.append(str + "\n");
        }
        // Not cancelable, so only OK closes it; its handler does nothing beyond closing.
        builder.setMessage(buffer.toString()).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    private void initViews() {
        mToggleBtnSpk = (ToggleButton) findViewById(R.id.tg_btn_spk);
        mToggleBtnSpk.setOnCheckedChangeListener(this);
        mToggleBtnVoWiFi = (ToggleButton) findViewById(R.id.tg_btn_voWifi);
        mToggleBtnVoWiFi.setOnCheckedChangeListener(this);
        mToggleBtnBtSco = (ToggleButton) findViewById(R.id.tg_btn_sco);
        mToggleBtnBtSco.setOnCheckedChangeListener(this);
        mToggleBtnExVol = (ToggleButton) findViewById(R.id.tg_btn_exVol);
        mToggleBtnExVol.setOnCheckedChangeListener(this);
        mToggleBtnMemo = (ToggleButton) findViewById(R.id.tg_btn_memo);
        mToggleBtnMemo.setOnCheckedChangeListener(this);
        mToggleBtnCp = (ToggleButton) findViewById(R.id.tg_btn_cpType);
        mToggleBtnCp.setOnCheckedChangeListener(this);
        mToggleBtnCsVolte = (ToggleButton) findViewById(R.id.tg_btn_csVolte);
        mToggleBtnCsVolte.setOnCheckedChangeListener(this);
        mToggleBtnVoipCp = (ToggleButton) findViewById(R.id.tg_btn_voip_cp);
        mToggleBtnVoipCp.setOnCheckedChangeListener(this);
        mBtnInput = (Button) findViewById(R.id.btn_manual_input);
        mBtnInput.setOnClickListener(this);
        mBtnOutput = (Button) findViewById(R.id.btn_manual_output);
        mBtnOutput.setOnClickListener(this);
        mBtnRing = (Button) findViewById(R.id.btn_incoming_call_ring);
        // "normal" is the idle state that handleRing starts from.
        mBtnRing.setTag("normal");
        mBtnRing.setOnClickListener(this);
    }

    /**
     * Opens AudioTrackActivity with the extra "type" set to "at".
     */
    public void handleTxButton(View v){
        Log.e("TestAudio", "Launch AudioTrackActivity ");
        Intent intent = new Intent(this, AudioTrackActivity.class);
        intent.putExtra("type", "at");
        startActivity(intent);
    }


    private void readParams() {
        // Fallbacks when a key is absent: stream 15, source 13, band 1, rate 16000.
        mStreamType = mSharedPreference.getInt("manOutputSrc", 15);
        mInputSource = mSharedPreference.getInt("manInputSrc", 13);
        mInputBand = mSharedPreference.getInt("man_call_band", 1);
        mInputSampleRate = mSharedPreference.getInt("man_call_sample_rate", 16000);

    }

    /**
     * <p>
     * this method is used to toggle output button after Playback</p>
     */
    private void toggleOutputButton() {
        // Flips only the tag and label and checks no player state, so callers must call it once
        // for each start or stop they carry out.
        if (mBtnOutput.getTag().equals("false")) {
            mBtnOutput.setTag(String.valueOf(true));
            mBtnOutput.setText("STOP OUTPUT " + mStreamType);
        } else {
            mBtnOutput.setTag(String.valueOf(false));
            mBtnOutput.setText("START OUTPUT " + mStreamType);
        }

    }

    /**
     * <p>
     * this method is used to toggle Input state</p>
     */
    private void toggleInputButton() {
        // Same flip as the output button, keyed on the input tag.
        if (mBtnInput.getTag().equals("false")) {
            mBtnInput.setTag(String.valueOf(true));
            mBtnInput.setText("STOP INPUT " + mInputSource);
        } else {
            mBtnInput.setTag(String.valueOf(false));
            mBtnInput.setText("START INPUT " + mInputSource);
        }
    }

    /**
     * this method is used to create Toast
     */
    private void createToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        // Centers the toast horizontally.
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns true in all three branches, so the menu event counts as handled even when
        // settings are refused.
        if (id == R.id.action_settings) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            settingsIntent.putExtra("setting_for", "manual");
            Log.e("TestAudio", "sent from here  isManual" + settingsIntent.getStringExtra("setting_for"));
            // Settings are refused while playback or recording runs, because onResume re-reads the
            // stream and source, which a running session would not take up.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                createToast("playback is active , stop it first and then launch settings");
                return true;
            } else if (mRecorder != null && mRecorder.isRecording()) {
                createToast("recording is active , stop it first and then launch settings");
                return true;
            } else {
                startActivity(settingsIntent);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * this method handles the recording
     */
    private void handleOnClickRecording() {
        createToast("onclick recording" + mRecorder);
        // Tag "false" means the press is a start request.
        if (mBtnInput.getTag().equals("false")) {
            if (mRecorder == null) {
                // With VoWiFi on, the stored rate is replaced by the band's rate, and the field
                // keeps that value until readParams runs again in onResume.
                if (mIsVoWifiChecked) {
                    mInputSampleRate = Constants.getSampleRateForBand(mInputBand);
                }
                // The recorder is created only when none exists, so a second start press cannot
                // leave an older recorder running.
                mRecorder = new AudioRecorder(mInputSource, mInputSampleRate, mRecChannels, true);
                try {
                    mRecorder.startRecording();
                } catch (Exception e) {
                    createToast("Exception during recording");
                    e.printStackTrace();
                    // The failed recorder is released and the button stays at START.
                    mRecorder.release();
                    mRecorder = null;
                    return;
                }
            }
        } else {
            // The stop path releases the recorder only while it records; the label still flips
            // afterwards.
            if (mRecorder != null) {
                if (mRecorder.isRecording()) {
                    mRecorder.stopRecording();
                    mRecorder.release();
                    mRecorder = null;
                } else {
                    createToast("No recording session active");
                }
            }
        }
        // The label flips unless the start failed above; pressing stop on an idle recorder only
        // shows a toast.
        toggleInputButton();
    }

    /**
     * this method is used to handle Playback
     */
    private void handlePlayback() {
        // Start path; a player is built only when none exists, so repeated presses don't stack
        // players.
        if (mBtnOutput.getTag().equals("false")) {
            if (mediaPlayer == null) {
                try {
                    // If the constructor throws, mediaPlayer stays null and start is skipped
                    // below.
                    mediaPlayer = new TestMediaPlayer(getApplicationContext(), mStreamType, mFilepath);
                } catch (IOException ex) {
                    createToast("exception during playback");
                    ex.printStackTrace();
                }
                if (mediaPlayer != null) {
                    // Started, then set to loop, so it plays until the stop press.
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                }
            }
        } else // tag is "true" when already playing
        {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // Cleared even when not playing, so the next start builds a new player.
                mediaPlayer = null;
            }
        }
        toggleOutputButton();
    }

    /**
     * True only when the ringer is not in normal mode and a wired headset is plugged in; for
     * example, silent mode with a headset plays the ring on STREAM_MUSIC.
     */
    private boolean isMusicRing() {
        boolean ringtone = false;
        if ((AudioManagerHelper.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) && AudioManagerHelper.isWiredHeadsetPluggedIn()) ringtone = true;
        Log.i("TestAudio","Ringtone isMusicRing"+ringtone);
        return ringtone;
    }

    private void playRingtone() {
        // The stream is chosen at each ring, so changes to the ringer mode or headset between
        // calls take effect.
        int streamType = isMusicRing() ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_RING;
        mRingtonePlayer = new RingtonePlayer(getApplicationContext(), streamType, mRingtoneType);
        mRingtonePlayer.play();
    }

    private void stopRingtone() {
        // Only reached with a live player: the "ring" state is entered right after playRingtone,
        // and onDestroy checks for null.
        mRingtonePlayer.stop();
        mRingtonePlayer = null;
    }

    private void setRingtoneType(boolean isCp2) {
        // The CP toggle picks between these two type values passed to RingtonePlayer.
        if (isCp2) mRingtoneType = 128;
        else mRingtoneType = 1;
    }

    private void handleRing() {
        // Idle to ringing: focus is requested before the mode becomes RINGTONE and the ringtone
        // starts.
        if (mBtnRing.getTag().equals("normal")) {
            AudioManagerHelper.requestFocusForCall();
            AudioManagerHelper.setAudioMode(AudioManager.MODE_RINGTONE);
            playRingtone();
            mBtnRing.setTag("ring");
            mBtnRing.setText("Accept ");
            createToast("in coming call , click to accept ");
        } else if (mBtnRing.getTag().equals("ring")) {
            stopRingtone();
            if (isApCall)
                AudioManagerHelper.setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
            else
                AudioManagerHelper.setAudioMode(AudioManager.MODE_IN_CALL);
            mBtnRing.setTag("call");
            mBtnRing.setText("END");
            createToast("call accepted -> click to end ");

        } else {
            // Accepted to idle: the mode goes back to NORMAL and focus is given up last, the
            // reverse of the ringing order.
            AudioManagerHelper.setAudioMode(AudioManager.MODE_NORMAL);
            mBtnRing.setTag("normal");
            mBtnRing.setText("RING");
            createToast("call Ended ");
            AudioManagerHelper.adandonFocusForCall();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three buttons are handled; other ids fall out of the switch.
        switch (v.getId()) {
            case R.id.btn_incoming_call_ring:
                handleRing();
                break;
            case R.id.btn_manual_input:
                handleOnClickRecording();
                break;
            case R.id.btn_manual_output:
                handlePlayback();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.tg_btn_cpType:
                // Sets the CP state in the helper and the ringtone type that the next ring uses.
                AudioManagerHelper.setCp2(isChecked);
                setRingtoneType(isChecked);
                break;
            case R.id.tg_btn_csVolte:
                mIsVolte =isChecked;
                break;
            case R.id.tg_btn_exVol:
                // Sends "g_call_extra_volume_enable=true" or "=false".
                AudioManagerHelper.setParameters("g_call_extra_volume_enable=" + isChecked);
                break;
            case R.id.tg_btn_memo:
                // Sends "g_call_memo_state=on" or "=off".
                AudioManagerHelper.setParameters("g_call_memo_state=" + (isChecked ? "on" : "off"));
                break;
            case R.id.tg_btn_voip_cp:
                isApCall = isChecked;
                Log.i("TestAudio", "isAPCall =>" + isApCall);
                // falls through: the SCO state follows this toggle too
            case R.id.tg_btn_sco:
                // Reached from both the SCO toggle and the VoIP CP toggle, with the same checked
                // state.
                AudioManagerHelper.setBluetoothScoOn(isChecked);
                break;
            case R.id.tg_btn_spk:
                AudioManagerHelper.setSpeakerphoneOn(isChecked);
                break;
            case R.id.tg_btn_voWifi:
                mIsVoWifiChecked = isChecked;
                // Passes the band read at this moment; a later band change in settings is not sent
                // again until the toggle is flipped.
                AudioManagerHelper.paramForVoWifi(isChecked, mInputBand, false);
                break;
        }
    }
}
