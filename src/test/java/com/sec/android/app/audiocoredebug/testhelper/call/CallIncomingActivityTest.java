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
import android.widget.Button;

import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.testhelper.utils.AudioManagerHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class CallIncomingActivityTest {
    private static final Uri SIM1_RINGTONE = Uri.parse("content://media/internal/audio/media/11");
    private final List<MediaPlayer> players = new ArrayList<>();
    private CallIncomingActivity activity;
    private AudioManager am;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
                RingtoneManager.TYPE_RINGTONE, SIM1_RINGTONE);
        activity = Robolectric.buildActivity(CallIncomingActivity.class).setup().get();
        am = AudioManagerHelper.getAudioManager();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private ShadowMediaPlayer lastPlayer() {
        return shadowOf(players.get(players.size() - 1));
    }

    @Test
    public void ringAcceptEnd() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        Button ring = activity.findViewById(R.id.btn_incoming_call_ring);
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
            click(R.id.btn_incoming_call_ring);
            click(R.id.btn_incoming_call_ring);
        }
    }

    @Test
    public void togglesAndLoopingOutput() {
        for (int id : new int[] {R.id.tg_btn_exVol, R.id.tg_btn_memo, R.id.tg_btn_spk, R.id.tg_btn_sco}) click(id);
        assertEquals("true", am.getParameters("g_call_extra_volume_enable"));
        assertEquals("on", am.getParameters("g_call_memo_state"));
        assertTrue(am.isSpeakerphoneOn() && am.isBluetoothScoOn());

        click(R.id.btn_manual_output);
        assertEquals(15, lastPlayer().getTheAudioStreamType());
        assertTrue(lastPlayer().isReallyPlaying() && players.get(0).isLooping());
        click(R.id.btn_manual_output);
        assertEquals(ShadowMediaPlayer.State.STOPPED, lastPlayer().getState());
    }
}
