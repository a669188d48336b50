/*
 * Tests the SoundPool screen by reading its private pool field and asking Robolectric's SoundPool
 * shadow which playbacks each raw clip received. Choosing a stream replaces the pool, so playbacks
 * recorded before the choice are absent from the new pool's history. A second test checks the
 * default rate and that leaving the screen releases the pool.
 */
package com.sec.android.app.audiocoredebug.testhelper.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioPlaybackConfiguration;
import com.sec.android.app.audiocoredebug.R;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.util.ReflectionHelpers;

public class SoundPoolActivityTest extends Screen<SoundPoolActivity> {
    public SoundPoolActivityTest() {
        super(SoundPoolActivity.class);
    }

    private List<Playback> played(int rawId) {
        // The field is read again on each call because choosing a stream replaces the pool.
        return shadowOf(ReflectionHelpers.<android.media.SoundPool>getField(activity, "mSoundPool")).getResourcePlaybacks(rawId);
    }

    @Test
    public void playsChosenClipWithVolumesRateLoopFromMinusOneThenStreamRebuildsPool() {
        click(R.id.rd_btn_sp_8k_stereo);
        type(R.id.ev_sp_left_vol, "0.5");
        type(R.id.ev_sp_right_vol, "0.25");
        seek(R.id.sb_sp_rate, 150);
        // Three decrements show Loop -1; the three increments that follow leave the loop at 2, as
        // the recorded playback shows.
        click(R.id.btn_sp_loop_dec, R.id.btn_sp_loop_dec, R.id.btn_sp_loop_dec);
        assertEquals("Loop -1", text(R.id.tv_sp_loop));
        click(R.id.btn_sp_loop_inc, R.id.btn_sp_loop_inc, R.id.btn_sp_loop_inc);
        click(R.id.btn_sp_play, R.id.btn_sp_set_volume, R.id.btn_sp_stop);
        // The recorded playback has sound id 2, volumes 0.5 and 0.25, priority 100, loop 2, and
        // rate 1.5 from bar 150 in hundredths. Set Volume and Stop add no playback entries.
        assertEquals(List.of(new Playback(2, 0.5f, 0.25f, 100, 2, 1.5f)), played(R.raw.st_8k));

        click(R.id.btn_sp_stream);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("Stream 4", text(R.id.btn_sp_stream));
        // The rebuilt pool starts with no recorded playbacks.
        assertEquals(List.of(), played(R.raw.st_8k));
        click(R.id.btn_sp_play);
        // On the new pool only loop and rate differ from the first play, at 1 and 1.
        assertEquals(List.of(new Playback(2, 0.5f, 0.25f, 100, 1, 1f)), played(R.raw.st_8k));
    }

    @Test
    public void playsAtNormalRateBeforeTheBarMovesAndLeavingReleasesThePool() {
        click(R.id.btn_sp_play);
        // Before the rate bar moves, Play uses rate 1, and mono_48k is the clip chosen by default.
        assertEquals(1f, played(R.raw.mono_48k).get(0).rate, 0f);
        android.media.SoundPool pool = ReflectionHelpers.getField(activity, "mSoundPool");
        leave();
        // mState is read by reflection from the platform SoundPool and must show it released after
        // leaving the screen.
        assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED, (int) ReflectionHelpers.getField(pool, "mState"));
    }

}
