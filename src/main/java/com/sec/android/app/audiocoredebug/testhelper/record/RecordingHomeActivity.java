/*
 * Drives a manual recording test screen: radio groups and an input-source dialog set the recorder
 * type, sample rate, channel layout and source, and the start and stop buttons act on those
 * choices. Type 0 goes through the static IAAudioRecord create and delete calls, while types 1 and
 * 2 build a TestRecorder that records through AudioRecord or MediaRecorder. After a successful
 * start an AcousticEchoCanceler is made on the recorder's session, and its three buttons can only
 * be used for the AudioRecord type until stop turns them off again. Other buttons start and stop
 * SCO through AudioManagerHelper and send remote mic parameters through AudioSystem, and two
 * handlers open the playback screens.
 */
package com.sec.android.app.audiocoredebug.testhelper.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.audiocoredebug.IAAudioRecord;
import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.testhelper.playback.AudioTrackActivity;
import com.sec.android.app.audiocoredebug.testhelper.playback.MediaPlayerActivity;
import com.sec.android.app.audiocoredebug.testhelper.utils.AudioManagerHelper;

public class RecordingHomeActivity extends Activity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "AudioCoreDebug";

    /**
     * Recorder of the running type 1 or 2 recording; it is null before the first start, after a
     * stop and after a failed start.
     */
    private TestRecorder mRecorder;

    /**
     * Source id passed to TestRecorder; the dialog sets it from the picked item's index, so it
     * holds a list position rather than a looked-up constant.
     */
    private int mInputSource = MediaRecorder.AudioSource.MIC;
    private int mChannelConf = AudioFormat.CHANNEL_IN_MONO;
    private int mSampleRate = 48000;
    /**
     * 0 records through IAAudioRecord, 1 through AudioRecord and 2 through MediaRecorder, set from
     * the recorder type radio group; it starts at 2.
     */
    private int mRecordType = 2;

    /**
     * Worked out again at each start from mRecordType: true only for type 1.
     */
    private boolean mUseAudioRecord;
    /**
     * Text shown in the info view while idle; for type 0 it takes the fixed AAudio path, because
     * that path is not read from a recorder.
     */
    private String mLastRecPath;
    private String mAAudioRecPath = "/sdcard/TestAudio/aaudio_rec.pcm";

    private RadioGroup mRdSampleRate;
    private RadioGroup mRdChannelConf;
    private RadioGroup mRdRecordType;
    private Button mInputSrc;
    private Button mBtnAecEnable;
    private Button mBtnAecDisable;
    private Button mBtnAECCheck;
    private Button mBtnStartRec;
    private Button mBtnStopRec;
    private TextView mRecInfoTv;
    private Button mBtnRemoteMicOn;
    private Button mBtnRemoteMicOff;
    private Button mBtnRemoteMicOnParam;
    private Button mBtnRemoteMicOffParam;
    private Button mBtnScoOn;
    private Button mBtnScoOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording_home);

        // The shared helper keeps one AudioManager; it is stored here only when none is held yet,
        // so an existing one is kept.
        AudioManager mAM = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        if (AudioManagerHelper.getAudioManager() == null)
            AudioManagerHelper.setAudioManager(mAM);
        initButtons();
    }

    private void initButtons() {
        mRdSampleRate = (RadioGroup) findViewById(R.id.rg_rec_sample_rates);
        mRdSampleRate.setOnCheckedChangeListener(this);

        mRdChannelConf = (RadioGroup) findViewById(R.id.rg_channel_conf);
        mRdChannelConf.setOnCheckedChangeListener(this);

        mRdRecordType = (RadioGroup) findViewById(R.id.rg_recorder_type);
        mRdRecordType.setOnCheckedChangeListener(this);

        mBtnStartRec = (Button) findViewById(R.id.btn_rec_strt);
        mBtnStartRec.setOnClickListener(this);

        mBtnStopRec = (Button) findViewById(R.id.btn_rec_stop);
        mBtnStopRec.setOnClickListener(this);

        mInputSrc = (Button) findViewById(R.id.btn_rec_select_source);
        mInputSrc.setOnClickListener(this);

        mRecInfoTv = (TextView) findViewById(R.id.tv_rec_file_info);

        mBtnRemoteMicOn = (Button) findViewById(R.id.btnRemoteMicOn);
        mBtnRemoteMicOn.setOnClickListener(this);

        mBtnRemoteMicOff = (Button) findViewById(R.id.btnRemoteMicOff);
        mBtnRemoteMicOff.setOnClickListener(this);

        mBtnScoOn = (Button) findViewById(R.id.btnScoOn);
        mBtnScoOn.setOnClickListener(this);

        mBtnScoOff = (Button) findViewById(R.id.btnScoOff);
        mBtnScoOff.setOnClickListener(this);

        mBtnRemoteMicOnParam = (Button) findViewById(R.id.btnRemoteParamOn);
        mBtnRemoteMicOnParam.setOnClickListener(this);

        mBtnRemoteMicOffParam = (Button) findViewById(R.id.btnRemoteParamOff);
        mBtnRemoteMicOffParam.setOnClickListener(this);

        mBtnAECCheck = (Button) findViewById(R.id.aec_check_btn);
        mBtnAECCheck.setOnClickListener(this);

        mBtnAecEnable = (Button) findViewById(R.id.aec_enable_btn);
        mBtnAecEnable.setOnClickListener(this);

        mBtnAecDisable = (Button) findViewById(R.id.aec_disable_btn);
        mBtnAecDisable.setOnClickListener(this);

        // The echo canceler buttons stay off until an AudioRecord recording starts and gives them
        // an effect to act on.
        mBtnAecEnable.setEnabled(false);
        mBtnAecDisable.setEnabled(false);
        mBtnAECCheck.setEnabled(false);
    }

    /**
     * true means idle: full opacity and the last recording path is shown. false means recording:
     * dimmed and the text is cleared. The recorder type is locked while recording, so stop takes
     * the running type's path; the other controls only change opacity and stay clickable.
     */
    public void updateButtons(boolean state) {
        float alpha = 0.5f;
        if (state) {
            alpha = 1f;
        }
        mInputSrc.setAlpha(alpha);
        mRdSampleRate.setAlpha(alpha);
        mRdChannelConf.setAlpha(alpha);
        mRdRecordType.setAlpha(alpha);
        for (int i = 0; i < mRdRecordType.getChildCount(); i++)
            mRdRecordType.getChildAt(i).setEnabled(state);
        if (state) {
            mRecInfoTv.setText(mLastRecPath);
        } else {
            mRecInfoTv.setText(" ");
        }
    }

    private void handleViews(int type) {
        int visibility = View.VISIBLE;
        // Type 0 hides the sample rate, channel and source controls because the IAAudioRecord path
        // uses none of them; any other type shows them again.
        if (type == 0) {
            visibility = View.INVISIBLE;
        }

        mRdSampleRate.setVisibility(visibility);
        mRdChannelConf.setVisibility(visibility);
        mInputSrc.setVisibility(visibility);
    }

    /**
     * Effect made on the last started recording's session; it is static, so every instance of this
     * activity shares it.
     */
    private static AcousticEchoCanceler aec;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_rec_strt:
                startRecording();
                break;

            case R.id.btn_rec_stop:
                stopRecording();
                break;

            case R.id.btn_rec_select_source:
                selectInputSource();
                break;

            case R.id.aec_check_btn:
                checkAcousticEchoCanceler();
                break;

            case R.id.aec_enable_btn:
                enableAEC();
                break;

            case R.id.aec_disable_btn:
                disableAEC();
                break;

            // Remote mic on starts SCO before it sends the parameter, and the off case sends the
            // parameter first and stops SCO after, in the reverse order.
            case R.id.btnRemoteMicOn:
                startBluetoothSco();
                setParameters("l_remote_mic_enable=true");
                break;

            case R.id.btnRemoteMicOff:
                setParameters("l_remote_mic_enable=false");
                stopBluetoothSco();
                break;

            case R.id.btnRemoteParamOn:
                setParameters("l_remote_mic_enable=true");
                break;

            case R.id.btnRemoteParamOff:
                setParameters("l_remote_mic_enable=false");
                break;

            case R.id.btnScoOn:
                startBluetoothSco();
                break;

            case R.id.btnScoOff:
                stopBluetoothSco();
        }
    }

    private void startBluetoothSco() {
        Log.i(TAG, "startBluetoothSco++");
        AudioManagerHelper.startBluetoothSco(true);
        Log.i(TAG, "startBluetoothSco--");
    }

    private void stopBluetoothSco() {
        Log.i(TAG, "stopBluetoothSco++");
        // Stopping reuses the same helper call as starting, with false in place of true.
        AudioManagerHelper.startBluetoothSco(false);
        Log.i(TAG, "stopBluetoothSco--");
    }

    private void setParameters(String param) {
        Log.i(TAG, "setParameters++ param = " + param);
        // Each parameter is sent twice, once behind the audioParam; prefix and once bare, e.g.
        // audioParam;l_remote_mic_enable=true followed by l_remote_mic_enable=true.
        AudioSystem.setParameters("audioParam;" + param);
        AudioSystem.setParameters(param);
    }

    /**
     * Snapshot of the values a TestRecorder records with, built in its setParams; equality and
     * hashing stay Object's identity-based ones.
     */
    static class Settings implements Comparable<Object> {
        int mInputSource;
        int mChannels;
        boolean mIsAudioRec;
        int mSampleRate;

        Settings(int inputSource, int channels, boolean isAudioRec, int sampleRate) {
            mInputSource = inputSource;
            mChannels = channels;
            mIsAudioRec = isAudioRec;
            mSampleRate = sampleRate;
        }

        @Override
        public int compareTo(Object o) { return 0; }

        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    private void startRecording() {
        // Type 0 hands off entirely to IAAudioRecord and only records its fixed output path; no
        // TestRecorder or echo canceler is made.
        if (mRecordType == 0) {
            IAAudioRecord.create();
            mLastRecPath = mAAudioRecPath;
        } else {
            // Type 1 records with AudioRecord and type 2 with MediaRecorder.
            mUseAudioRecord = true;
            if (mRecordType == 2) {
                mUseAudioRecord = false;
            }

            // A recorder still running from an earlier start is stopped and released first.
            if (mRecorder != null)
                stopRecording();
            mRecorder = new TestRecorder(mSampleRate, mInputSource, mUseAudioRecord, false);
            mRecorder.setContext(this.getApplicationContext());
            mRecorder.setStereo(mChannelConf == AudioFormat.CHANNEL_IN_STEREO);
            try {
                mRecorder.startRecording();
                mLastRecPath = mRecorder.getRecordPath();
                // The effect is attached to the recorder's session for both types, but its buttons
                // are opened only for AudioRecord below, and the disable button stays off until
                // enable succeeds.
                aec = AcousticEchoCanceler.create(mRecorder.sessionID());
                boolean aecAvailable = AcousticEchoCanceler.isAvailable();
                if (mUseAudioRecord) {
                    mBtnAECCheck.setEnabled(true);
                    if (aecAvailable) {
                        mBtnAecEnable.setEnabled(true);
                    } else {
                        mBtnAecEnable.setEnabled(false);
                        mBtnAecDisable.setEnabled(false);
                    }
                }
            } catch (Exception re) {
                re.printStackTrace();
                // A failed start is reported and released; the screen stays idle.
                Toast.makeText(this.getApplicationContext(), "Exception during recording",
                        Toast.LENGTH_SHORT).show();
                mRecorder.stopRecording();
                mRecorder.release();
                mRecorder = null;
                return;
            }
        }
        // Reached after a successful start of any type, and never after a failed one; it dims the
        // controls and locks the recorder type.
        updateButtons(false);
    }

    private void stopRecording() {
        if (mRecordType == 0) {
            IAAudioRecord.delete();
        } else {
            if (mRecorder != null) {
                mRecorder.stopRecording();
                mRecorder.release();
                mRecorder = null;
            }
            // The effect is released when one exists, and the AEC buttons are then turned off, so
            // they can only be used while a recording runs.
            if (aec != null) {
                aec.release();
            }
            mBtnAecEnable.setEnabled(false);
            mBtnAecDisable.setEnabled(false);
            mBtnAECCheck.setEnabled(false);
        }
        updateButtons(true);
    }

    @Override
    protected void onDestroy() {
        // Stops and releases a recording still running, with its effect.
        stopRecording();
        super.onDestroy();
    }

    private void checkAcousticEchoCanceler() {
        // It only reports availability and can turn the enable and disable buttons off; it never
        // turns them on.
        boolean aecAvailable = AcousticEchoCanceler.isAvailable();
        Toast.makeText(this.getApplicationContext(), "AEC is Available: " + aecAvailable,
                Toast.LENGTH_SHORT).show();
        if (!aecAvailable) {
            mBtnAecEnable.setEnabled(false);
            mBtnAecDisable.setEnabled(false);
        }
    }

    private void enableAEC() {
        try {
            // The effect is switched on only when the chosen source is VOICE_COMMUNICATION;
            // otherwise the user is asked to pick that source and nothing changes.
            if (mInputSource == MediaRecorder.AudioSource.VOICE_COMMUNICATION) {
                aec.setEnabled(true);
                // The buttons flip so that only disable can be used while the effect is on.
                mBtnAecEnable.setEnabled(false);
                mBtnAecDisable.setEnabled(true);
                Toast.makeText(this.getApplicationContext(), "AEC Enabled",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.getApplicationContext(), "To enable AEC effect " +
                        "please choose input source as AUDIO_SOURCE_VOICE_COMMUNICATION",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ie) {
            // Any failure while switching the effect is shown as a wrong-state toast and logged;
            // the buttons keep their states, since they change only after setEnabled returns.
            Toast.makeText(this.getApplicationContext(), "setEnabled in wrong state ",
                    Toast.LENGTH_SHORT).show();
            Log.e("TestAudio", "setEnabled in wrong state " + ie.toString());
            ie.printStackTrace();
        }
    }

    private void disableAEC() {
        try {
            // Disable does not check the source; on success it flips the buttons back so that only
            // enable can be used.
            aec.setEnabled(false);
            mBtnAecDisable.setEnabled(false);
            mBtnAecEnable.setEnabled(true);
            Toast.makeText(this.getApplicationContext(), "AEC Disabled", Toast.LENGTH_SHORT).show();
        } catch (Exception ie) {
            Toast.makeText(this.getApplicationContext(), "setEnabled in wrong state ",
                    Toast.LENGTH_SHORT).show();
            Log.e("TestAudio", "setEnabled in wrong state " + ie.toString());
            ie.printStackTrace();
        }
    }

    private void selectInputSource() {
        // The title doubles as the key that the dialog's click handler compares against, so it
        // must match the text checked in createDialog.
        createDialog("Input Source", R.array.audio_input_source);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (radioGroup.getId()) {
            case R.id.rg_channel_conf:
                onChannelConfChanged(checkedId);
                break;

            case R.id.rg_rec_sample_rates:
                onSampleRateChanged(checkedId);
                break;

            case R.id.rg_recorder_type:
                onRecorderTypeChanged(checkedId);
                break;

            default:
                break;
        }
    }

    /**
     * An unknown id leaves mRecordType as it was, but the views are still shown or hidden again
     * for that type.
     */
    private void onRecorderTypeChanged(int checkedType) {
        switch (checkedType) {
            case R.id.rbtn_aaudio:
                mRecordType = 0;
                break;

            case R.id.rbtn_audio_rec:
                mRecordType = 1;
                break;

            case R.id.rbtn_media_rec:
                mRecordType = 2;
                break;

            default:
                break;
        }
        handleViews(mRecordType);
    }

    /**
     * Maps each rate button to its rate in Hz; an unknown id keeps the previous rate.
     */
    private void onSampleRateChanged(int checkedSampleRate) {
        switch (checkedSampleRate) {
            case R.id.rbtn_sr_48k:
                mSampleRate = 48000;
                break;

            case R.id.rbtn_sr_441k:
                mSampleRate = 44100;
                break;

            case R.id.rbtn_sr_32k:
                mSampleRate = 32000;
                break;

            case R.id.rbtn_sr_16k:
                mSampleRate = 16000;
                break;

            case R.id.rbtn_sr_8k:
                mSampleRate = 8000;
                break;

            case R.id.rbtn_sr_192k:
                mSampleRate = 192000;
                break;

            default:
                break;
        }
    }

    /**
     * Only mono or stereo can be chosen; the choice becomes TestRecorder's stereo flag at the next
     * start.
     */
    private void onChannelConfChanged(int newCheckedId) {
        switch (newCheckedId) {
            case R.id.rbtn_conf_mono:
                mChannelConf = AudioFormat.CHANNEL_IN_MONO;
                break;

            case R.id.rbtn_conf_stereo:
                mChannelConf = AudioFormat.CHANNEL_IN_STEREO;
                break;

            default:
                break;
        }
    }

    private void createDialog(String type, int arrayID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(type)
            .setItems(arrayID, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (type.equals("Input Source")) {
                        // The item index is used directly as the source id, e.g. the item at index
                        // 6 selects source 6.
                        mInputSource = which;
                        // entries from index 20 on select the hotword source
                        if (mInputSource >= 20) {
                            Log.e("TestAudio", " change to HOTWORD ");
                            mInputSource = MediaRecorder.AudioSource.HOTWORD;
                        }
                        Log.i("TestAudio", "selecting source " + mInputSource);
                        // The button shows the numeric source id rather than the text of the list
                        // entry.
                        mInputSrc.setText("" + mInputSource);
                    }
                }
            });
        builder.create().show();
    }

    public void launchMediaPlayer(View v) {
        Log.e("TestAudio", "Launch MediaPlayerActivity ");
        Intent i = new Intent(this, MediaPlayerActivity.class);
        // The player screen gets MediaRecord's static recordPath under the type key, while the
        // AudioTrack launch below passes the fixed at marker under the same key.
        i.putExtra("type", MediaRecord.recordPath);
        startActivity(i);
    }

    public void launchAudioTrack(View v) {
        Log.e("TestAudio", "Launch AudioTrackActivity ");
        Intent i = new Intent(this, AudioTrackActivity.class);
        i.putExtra("type", "at");
        startActivity(i);
    }
}
