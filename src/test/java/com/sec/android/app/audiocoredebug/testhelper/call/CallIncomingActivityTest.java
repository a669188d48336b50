/*
 * Exercises CallIncomingActivity against Robolectric's media player, audio manager, audio record
 * and toast shadows. setUp records each MediaPlayer created so lastPlayer can reach the newest
 * one, sets the default ringtone before the screen is built, and gives AudioRecord a source that
 * sleeps 2 ms on each read. tearDown clears that static source so later tests do not get it. The
 * ring button moves through three states, and each click changes the audio mode, so tests click it
 * three times to get back to normal.
 */
package com.sec.android.app.audiocoredebug.testhelper.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.Button;

import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.testhelper.record.AudioRecorder;
import com.sec.android.app.audiocoredebug.testhelper.utils.AudioManagerHelper;
import com.sec.android.app.audiocoredebug.testhelper.utils.Constants;
import com.sec.android.app.audiocoredebug.testhelper.utils.FirstRun;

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
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallIncomingActivityTest {
    private static final Uri SIM1_RINGTONE = Uri.parse("content://media/internal/audio/media/11");
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<CallIncomingActivity> screen;
    private CallIncomingActivity activity;
    private AudioManager am;

    @Before
    public void setUp() {
        // The create listener is static, while the players list belongs to this test instance.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Set before the screen exists, so whatever the screen reads later sees this URI.
        RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
                RingtoneManager.TYPE_RINGTONE, SIM1_RINGTONE);
        screen = Robolectric.buildActivity(CallIncomingActivity.class).setup();
        activity = screen.get();
        am = AudioManagerHelper.getAudioManager();
        // a capture paced as on a device
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each read reports a full buffer; the sleep stops the recording loop from
                // spinning.
                SystemClock.sleep(2);
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private ShadowMediaPlayer lastPlayer() {
        return shadowOf(players.get(players.size() - 1));
    }

    @Test
    public void ringAcceptEnd() {
        // The screen opens with a dialog, which the positive button must dismiss once the looper
        // has run.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        Button ring = activity.findViewById(R.id.btn_incoming_call_ring);
        // First click: transient focus gain, ringtone mode, and the ringer playing the set URI on
        // the ring stream. Second click: the ringer is released and the mode becomes in-call.
        // Third click: normal mode, with the same focus request abandoned.
        ring.performClick();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
                shadowOf(am).getLastAudioFocusRequest().audioFocusRequest.getFocusGain());
        assertEquals(AudioManager.MODE_RINGTONE, am.getMode());
        ShadowMediaPlayer ringer = lastPlayer();
        assertEquals(SIM1_RINGTONE, ringer.getSourceUri());
        assertEquals(AudioManager.STREAM_RING, ringer.getTheAudioStreamType());
        assertTrue(ringer.isReallyPlaying());
        ring.performClick();
        assertEquals(ShadowMediaPlayer.State.END, ringer.getState());
        assertEquals(AudioManager.MODE_IN_CALL, am.getMode());
        ring.performClick();
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        assertSame(shadowOf(am).getLastAudioFocusRequest().audioFocusRequest,
                shadowOf(am).getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void voipAndCp2() {
        // With VoIP on, SCO must be on; the cpType toggle must set sim slot "2", and the second
        // ring click must then reach in-communication mode instead of in-call.
        click(R.id.tg_btn_voip_cp);
        assertTrue(am.isBluetoothScoOn());
        click(R.id.tg_btn_cpType);
        assertEquals("2", am.getParameters("g_call_sim_slot"));
        click(R.id.btn_incoming_call_ring);
        click(R.id.btn_incoming_call_ring);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
    }

    @Test
    public void musicRingNeedsQuietRingerAndHeadset() {
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        // {ringer mode, headset in, stream}
        int[][] cases = {{AudioManager.RINGER_MODE_SILENT, 0, AudioManager.STREAM_RING},
                {AudioManager.RINGER_MODE_VIBRATE, 1, AudioManager.STREAM_MUSIC},
                {AudioManager.RINGER_MODE_NORMAL, 1, AudioManager.STREAM_RING}};
        for (int[] c : cases) {
            am.setRingerMode(c[0]);
            if (c[1] == 1) shadowOf(am).setOutputDevices(List.of(headset));
            click(R.id.btn_incoming_call_ring);
            assertEquals(c[2], lastPlayer().getTheAudioStreamType());
            // The two further clicks finish the three-step cycle, so the next case starts from a
            // new ring.
            click(R.id.btn_incoming_call_ring);
            click(R.id.btn_incoming_call_ring);
        }
    }

    @Test
    public void failedStartIsShownAndTheNextStartRecords() {
        File fb = new File(Constants.mDirectoryPath + "Tx/fb");
        // Tx/fb is removed and a rate of 48000 is stored; pause and resume make the screen read it
        // again. The first start must fail with a toast and keep its label, and once the folder
        // exists again the next start must record.
        fb.delete();
        RuntimeEnvironment.getApplication().getSharedPreferences("WfdApp", 0).edit()
                .putInt("man_call_sample_rate", 48000).commit();
        screen.pause().resume();
        click(R.id.btn_manual_input);
        assertEquals("Exception during recording", ShadowToast.getTextOfLatestToast());
        assertEquals("START INPUT 13", ((Button) activity.findViewById(R.id.btn_manual_input)).getText().toString());
        assertTrue(fb.mkdirs());
        click(R.id.btn_manual_input);
        assertTrue(ReflectionHelpers.<AudioRecorder>getField(activity, "mRecorder").isRecording());
        // Stops the recording so it does not run on after the test.
        click(R.id.btn_manual_input);
    }

    @Test
    public void destroyStopsRingRecordingAndPlayback() {
        new FirstRun(RuntimeEnvironment.getApplication());
        click(R.id.btn_incoming_call_ring);
        ShadowMediaPlayer ringer = lastPlayer();
        click(R.id.btn_manual_output);
        click(R.id.btn_manual_input);
        AudioRecorder recorder = ReflectionHelpers.getField(activity, "mRecorder");
        // Destroying the screen must release the ringer and stop both the output player and the
        // recorder.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, ringer.getState());
        assertFalse(lastPlayer().isReallyPlaying() || recorder.isRecording());
    }

    @Test
    public void togglesAndLoopingOutput() {
        // Each toggle starts off, so one click turns on extra volume, memo, speaker and SCO.
        for (int id : new int[] {R.id.tg_btn_exVol, R.id.tg_btn_memo, R.id.tg_btn_spk, R.id.tg_btn_sco}) click(id);
        assertEquals("true", am.getParameters("g_call_extra_volume_enable"));
        assertEquals("on", am.getParameters("g_call_memo_state"));
        assertTrue(am.isSpeakerphoneOn() && am.isBluetoothScoOn());

        click(R.id.btn_manual_output);
        // The output player must use stream type 15 and loop; players.get(0) is the first player
        // created here, which is the output one.
        assertEquals(15, lastPlayer().getTheAudioStreamType());
        assertTrue(lastPlayer().isReallyPlaying() && players.get(0).isLooping());
        // A second click must release the output player.
        click(R.id.btn_manual_output);
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer().getState());
    }
}
