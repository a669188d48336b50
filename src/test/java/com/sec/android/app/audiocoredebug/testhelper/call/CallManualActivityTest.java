/*
 * Robolectric tests drive CallManualActivity by clicking its views, then read back the audio state
 * it leaves behind: AudioManager flags and mode, and parameter strings fetched through
 * AudioManagerHelper. setUp installs a capture source that sleeps 2 ms per read and reports every
 * requested byte as read, and builds FirstRun for the recording folders. tearDown removes the
 * source again. Tests call start, or build the activity themselves, before using click or
 * recording, because both helpers read the activity field. Preferences in "WfdApp" are committed
 * before start so they are in place when the activity is created, and recording finds the capture
 * file through the activity's private recorder.
 */
package com.sec.android.app.audiocoredebug.testhelper.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.testhelper.playback.AudioTrackActivity;
import com.sec.android.app.audiocoredebug.testhelper.record.AudioRecorder;
import com.sec.android.app.audiocoredebug.testhelper.utils.AudioManagerHelper;
import com.sec.android.app.audiocoredebug.testhelper.utils.Constants;
import com.sec.android.app.audiocoredebug.testhelper.utils.FirstRun;
import com.sec.android.app.audiocoredebug.testhelper.utils.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallManualActivityTest {
    /**
     * Set by start or by destroyStopsRecordingAndPlayback. click and recording read it, so they
     * only work after one of those has run.
     */
    private CallManualActivity activity;

    // the recording folders, and a capture that blocks as on a device
    @Before
    public void setUp() {
        // The source is set statically on ShadowAudioRecord, so it applies to every AudioRecord
        // until tearDown clears it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    // Catching the interrupt clears the thread's flag, so it is set again for
                    // whoever interrupted the capture thread.
                    Thread.currentThread().interrupt();
                }
                // Returning size tells the recorder the whole request was filled. The buffer's
                // bytes are left as they were passed in.
                return size;
            }
        });
        // Built for its side effect on the folders under Constants.mDirectoryPath.
        // failedStartIsShownAndTheNextStartRecords relies on Tx/swb existing, because it asserts
        // that the folder can be deleted.
        new FirstRun(RuntimeEnvironment.getApplication());
    }

    // waits for data in the file where getRecordPath says
    private String recording() throws InterruptedException {
        // mRecorder is private, so it is read by reflection. A record path such as "/Tx/wb/Tx_wb5"
        // maps to Constants.mDirectoryPath + "/Tx/wb/Tx_wb5.pcm".
        AudioRecorder recorder = ReflectionHelpers.getField(activity, "mRecorder");
        File file = new File(Constants.mDirectoryPath + recorder.getRecordPath() + ".pcm");
        // The capture thread writes on its own schedule. This polls up to 1000 times at 10 ms,
        // about 10 s at most, and stops as soon as the file holds any bytes.
        for (int i = 0; i < 1000 && file.length() == 0; i++) Thread.sleep(10);
        assertTrue(file.length() > 0);
        // Returned so tests can match the folder and file name the activity chose for the rate or
        // band in force.
        return recorder.getRecordPath();
    }

    @After
    public void tearDown() {
        // Without this, the static source would outlive this class and keep pacing reads in later
        // tests.
        ShadowAudioRecord.clearSource();
    }

    private void start(String callType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallManualActivity.class);
        // setup() runs create, start, postCreate, resume and visible in turn. start(null) puts the
        // extra with a null value, which leaves the mode radios hidden, as cpToggles checks.
        activity = Robolectric.buildActivity(CallManualActivity.class, intent.putExtra("call_type", callType)).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static String param(String key) {
        // Results are compared as exact strings, so each key's own wording matters: "true"/"false"
        // for extra volume but "on"/"off" for memo.
        return AudioManagerHelper.getAudioManager().getParameters(key);
    }

    @Test
    public void cpToggles() {
        start(null);
        assertEquals(View.GONE, activity.findViewById(R.id.radio_group_call_modes).getVisibility());
        AudioManager am = AudioManagerHelper.getAudioManager();
        // Each pass clicks all six toggles once. The first pass turns every one on and the second
        // turns every one off, so each assertion expects that pass's value of on.
        for (boolean on : new boolean[] {true, false}) {
            for (int id : new int[] {R.id.tg_btn_spk, R.id.tg_btn_sco, R.id.tg_btn_exVol,
                    R.id.tg_btn_memo, R.id.tg_btn_cpType, R.id.tg_btn_micMute}) click(id);
            assertEquals(on, am.isSpeakerphoneOn());
            assertEquals(on, am.isBluetoothScoOn());
            assertEquals(on, am.isMicrophoneMute());
            assertEquals(String.valueOf(on), param("g_call_extra_volume_enable"));
            assertEquals(on ? "on" : "off", param("g_call_memo_state"));
            // The SIM-slot toggle writes "2" when checked and "1" when unchecked.
            assertEquals(on ? "2" : "1", param("g_call_sim_slot"));
        }
    }

    @Test
    public void callAndEndPaths() {
        start(null);
        Button call = activity.findViewById(R.id.btn_manual_call);
        // {volte, video, state on call, mode on call, state on end}
        int[][] paths = {{0, 0, 2, AudioManager.MODE_IN_CALL, 1}, {1, 0, 514, AudioManager.MODE_IN_CALL, 257},
                {1, 1, 1026, AudioManager.MODE_IN_CALL, 257}, {0, 1, 8192, AudioManager.MODE_IN_COMMUNICATION, 4096}};
        // Each row sets both toggles, then clicks call twice: once to start and once to end. For
        // example, {1, 0, 514, MODE_IN_CALL, 257} expects g_call_state "514" and MODE_IN_CALL
        // during the call, then "257" and MODE_NORMAL after it.
        for (int[] p : paths) {
            // The toggles are set with setChecked rather than clicked, so only the call button's
            // clicks are exercised.
            activity.<ToggleButton>findViewById(R.id.tg_btn_csVolte).setChecked(p[0] == 1);
            activity.<ToggleButton>findViewById(R.id.tg_btn_Video).setChecked(p[1] == 1);
            call.performClick();
            assertEquals(String.valueOf(p[2]), param("g_call_state"));
            // Only the video-without-VoLTE row expects MODE_IN_COMMUNICATION; the other three rows
            // expect MODE_IN_CALL.
            assertEquals(p[3], AudioManagerHelper.getMode());
            call.performClick();
            assertEquals(String.valueOf(p[4]), param("g_call_state"));
            assertEquals(AudioManager.MODE_NORMAL, AudioManagerHelper.getMode());
        }
    }

    @Test
    public void inputRecordsIntoTxAndEnablesAec() throws Exception {
        // An AEC descriptor is registered with the shadow before the activity is built, so the
        // activity finds an echo canceler it can create.
        AudioEffect.Descriptor aecType = new AudioEffect.Descriptor();
        aecType.type = AudioEffect.EFFECT_TYPE_AEC;
        aecType.uuid = AudioEffect.EFFECT_TYPE_AEC;
        ShadowAudioEffect.addEffect(aecType);
        start(null);
        Button input = activity.findViewById(R.id.btn_manual_input);
        Button check = activity.findViewById(R.id.btn_aec_check);
        Button enable = activity.findViewById(R.id.btn_aec_enable);
        Button disable = activity.findViewById(R.id.btn_aec_disable);
        // The first click starts a capture at the default rate and makes the AEC buttons usable:
        // check and enable on, disable off.
        input.performClick();
        // the default rate, 16000 Hz, is wide band
        assertTrue(recording().matches("/Tx/wb/Tx_wb\\d+"));
        assertTrue(check.isEnabled() && enable.isEnabled() && !disable.isEnabled());
        enable.performClick();
        // aec is a static field of the activity. It is read by reflection to see the effect's
        // actual enabled state.
        AcousticEchoCanceler aec = ReflectionHelpers.getStaticField(CallManualActivity.class, "aec");
        // Enable and disable swap which of the two buttons can be clicked.
        assertTrue(aec.getEnabled() && !enable.isEnabled() && disable.isEnabled());
        disable.performClick();
        assertTrue(!aec.getEnabled() && enable.isEnabled() && !disable.isEnabled());

        // The second click stops the capture and disables all three AEC buttons again.
        input.performClick();
        assertFalse(check.isEnabled() || enable.isEnabled() || disable.isEnabled());
    }

    @Test
    public void outputTxAndMenu() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each MediaPlayer the activity creates, in order, so the first
        // entry is the output player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The output stream preference is committed before start. The player's stream type is
        // checked against it below.
        RuntimeEnvironment.getApplication().getSharedPreferences("WfdApp", 0).edit()
                .putInt("manOutputSrc", AudioManager.STREAM_VOICE_CALL).commit();
        start(null);
        click(R.id.btn_manual_output);
        ShadowMediaPlayer player = players.get(0);
        // The output plays "0.mp3" from the recording directory.
        assertEquals(Constants.mDirectoryPath + "0.mp3", player.getSourceUri().getPath());
        assertEquals(AudioManager.STREAM_VOICE_CALL, player.getTheAudioStreamType());
        assertTrue(player.isReallyPlaying());
        // Opening settings while playback runs starts no activity and shows a toast instead.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("playback is active"));
        click(R.id.btn_manual_output);
        // Stopping output moves the player to END, the state after release.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        click(R.id.btn_manual_input);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("recording is active"));
        click(R.id.btn_manual_input);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Only when neither playback nor recording is active does the settings item open
        // SettingsActivity, tagged "manual".
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("manual", started.getStringExtra("setting_for"));

        click(R.id.btn_tx);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioTrackActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void failedStartIsShownAndTheNextStartRecords() throws Exception {
        // A rate of 32000 Hz records into the swb folder, so deleting that folder makes the first
        // start fail.
        RuntimeEnvironment.getApplication().getSharedPreferences("WfdApp", 0).edit()
                .putInt("man_call_sample_rate", 32000).commit();
        File swb = new File(Constants.mDirectoryPath + "Tx/swb");
        assertTrue(swb.delete());
        start(null);
        click(R.id.btn_manual_input);
        assertEquals("Exception during recording", ShadowToast.getTextOfLatestToast());
        // The button keeps its start label after the failure, so the next click is another start
        // rather than a stop.
        assertEquals("START INPUT 13", ((Button) activity.findViewById(R.id.btn_manual_input)).getText().toString());
        assertTrue(swb.mkdir());
        // With the folder restored, the same click now records into Tx/swb.
        click(R.id.btn_manual_input);
        assertTrue(recording().startsWith("/Tx/swb/Tx_swb"));
        // Stops the capture so no capture thread is left running after the test.
        click(R.id.btn_manual_input);
    }

    @Test
    public void destroyStopsRecordingAndPlayback() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Built with no call_type extra at all.
        ActivityController<CallManualActivity> screen = Robolectric.buildActivity(CallManualActivity.class).setup();
        activity = screen.get();
        click(R.id.btn_manual_input);
        click(R.id.btn_manual_output);
        // Held in a local variable so the recorder can still be checked after destroy.
        AudioRecorder recorder = ReflectionHelpers.getField(activity, "mRecorder");
        // Only the lifecycle calls run here, and no button is clicked again. Destroy alone must
        // stop both the capture and the player.
        screen.pause().stop().destroy();
        assertFalse(recorder.isRecording() || players.get(0).isReallyPlaying());
    }

    @Test
    public void voWifiApCall() throws Exception {
        // Band 0 gives narrow band. It shows up as "NB" in the codec string and as nb in the
        // record path below.
        RuntimeEnvironment.getApplication().getSharedPreferences("WfdApp", 0).edit()
                .putInt("man_call_band", 0).commit();
        start("vowifi");
        // The vowifi call type hides the call button.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_manual_call).getVisibility());
        // Each radio is paired with the mode at the same index. The last one, mode_0, returns the
        // mode to MODE_NORMAL before VoWiFi is switched on.
        int[] radios = {R.id.rd_btn_mode_1, R.id.rd_btn_mode_2, R.id.rd_btn_mode_3, R.id.rd_btn_mode_0};
        int[] modes = {AudioManager.MODE_RINGTONE, AudioManager.MODE_IN_CALL,
                AudioManager.MODE_IN_COMMUNICATION, AudioManager.MODE_NORMAL};
        for (int i = 0; i < radios.length; i++) {
            click(radios[i]);
            assertEquals(modes[i], AudioManagerHelper.getMode());
        }

        click(R.id.tg_btn_voWifi);
        // Turning VoWiFi on writes call state "32" and stores a codec, band and bearer triple
        // under one joined key.
        assertEquals("32", param("g_call_state"));
        assertEquals("AMR;NB;WIFI", param("codec_type;band;bearer"));
        // with VoWiFi on, recording takes the band's rate: narrow band, 8000 Hz
        click(R.id.btn_manual_input);
        assertTrue(recording().startsWith("/Tx/nb/Tx_nb"));
        click(R.id.btn_manual_input);

        // Turning video on during VoWiFi gives call state "8192" and MODE_IN_COMMUNICATION, the
        // same as the video-only row in callAndEndPaths.
        click(R.id.tg_btn_Video);
        assertEquals("8192", param("g_call_state"));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, AudioManagerHelper.getMode());
    }
}
