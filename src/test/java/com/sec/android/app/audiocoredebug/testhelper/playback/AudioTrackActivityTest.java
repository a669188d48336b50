/*
 * Exercises the AudioTrack playback screen and observes its output through Robolectric's
 * AudioTrack shadow. Every write reaches the listener registered in the constructor, which keeps
 * the last track written to and a running byte total. Writes arrive on the screen's playback
 * thread while UI updates are posted to the main looper. For that reason the polling helpers sleep
 * and idle the looper while they wait on those values or on the sample rate layout. The tests
 * cover the default clip, silence with a chosen format and stream, release when the screen is
 * left, and a file picked through the chooser.
 */
package com.sec.android.app.audiocoredebug.testhelper.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioTrack;
import android.net.Uri;
import android.view.View;
import com.sec.android.app.audiocoredebug.R;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.*;
import org.junit.Test;
import org.robolectric.shadows.*;

public class AudioTrackActivityTest extends Screen<AudioTrackActivity> {
    /**
     * Total bytes handed to any AudioTrack write in this test. It is atomic because the listener
     * runs on the writing thread while the test thread reads it.
     */
    private final AtomicInteger written = new AtomicInteger();
    /**
     * The track that was written to last, so the tests can read its play state, rate, channels and
     * attributes.
     */
    private final AtomicReference<AudioTrack> track = new AtomicReference<>();

    public AudioTrackActivityTest() {
        super(AudioTrackActivity.class);
        ShadowAudioTrack.addAudioDataListener((t, data, f) -> {
            track.set(t);
            written.addAndGet(data.length);
        });
    }

    /**
     * Polls every 10 ms, at most 500 times (about 5 s), until at least the given number of bytes
     * has been written, then returns the total. The total can exceed the target, so a caller that
     * asserts equality relies on the clip being exactly that long, for example 16000 bytes for the
     * default clip.
     */
    private int awaitWritten(int bytes) throws InterruptedException {
        for (int i = 0; i < 500 && written.get() < bytes; i++)
            Thread.sleep(10);
        return written.get();
    }

    /**
     * Waits up to about 5 s for the rate layout to hide. The main looper is idled on each step so
     * the screen's posted UI changes run. Fails if the layout is still visible afterwards.
     */
    private void awaitStopped() throws InterruptedException {
        View rate = activity.findViewById(R.id.layout_at_dynamic_sample_rate);
        for (int i = 0; i < 500 && rate.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.INVISIBLE, rate.getVisibility());
    }

    @Test
    public void playsDefaultClipToTheEndThenStops() throws Exception {
        // An empty volume field gives an "invalid volume" toast, yet Play still plays, as the
        // asserts below show.
        type(R.id.ev_at_set_vol, "");
        click(R.id.btn_at_play);
        // The default clip writes exactly 16000 bytes in total.
        assertEquals(16000, awaitWritten(16000));
        assertEquals("invalid volume ", ShadowToast.getTextOfLatestToast());
        // Waits until the track reaches the stopped state at the end of the clip, idling the
        // looper so the screen's end-of-clip UI work can run.
        for (int i = 0; i < 500 && track.get().getPlayState() != AudioTrack.PLAYSTATE_STOPPED; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_at_dynamic_sample_rate).getVisibility());
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.get().getPlayState());
    }

    @Test
    public void silenceWithChosenFormatPausesRatesAndStops() throws Exception {
        // Chooses silence, 48 kHz, stereo and float, then opens the stream dialog. Item 4 selects
        // stream 4, which is checked in the attributes below.
        click(R.id.rd_btn_at_file_silence, R.id.rd_btn_at_48k, R.id.rd_btn_at_stereo, R.id.rd_btn_at_float_pcm, R.id.btn_at_stream_select);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        click(R.id.btn_at_play);
        // Waits for the first write so the second Play finds a track already active.
        awaitWritten(1);
        click(R.id.btn_at_play);
        assertEquals("already active", ShadowToast.getTextOfLatestToast());
        assertEquals(48000, track.get().getSampleRate());
        assertEquals(2, track.get().getChannelCount());
        assertEquals(4, track.get().getAudioAttributes().getVolumeControlStream());

        // The rate bar works in kilohertz: progress 32 shows 32000.
        seek(R.id.sb_at_sample_rate, 32);
        assertEquals("Sample Rate 32000", text(R.id.tv_at_dynamic_sample_rate));
        // Non-numeric volume text is refused with the same toast as empty text.
        type(R.id.ev_at_set_vol, "half");
        click(R.id.btn_at_set_volume);
        assertEquals("invalid volume ", ShadowToast.getTextOfLatestToast());
        click(R.id.btn_at_pause);
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.get().getPlayState());
        click(R.id.btn_at_stop);
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.get().getPlayState());
    }

    @Test
    public void leavingWhilePlayingReleasesTheTrack() throws Exception {
        click(R.id.rd_btn_at_file_silence, R.id.btn_at_play);
        awaitWritten(1);
        leave();
        // Leaving the screen while it writes leaves the track uninitialized.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.get().getState());
    }

    @Test
    public void browsedFileMustBePcmOrRawAndPlays() throws Exception {
        // Manual select with no file chosen makes Play end at once, which awaitStopped confirms.
        click(R.id.rd_btn_at_file_manual_select, R.id.btn_at_play);
        awaitStopped();
        click(R.id.btn_at_file_browser);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Neither file exists yet. The .wav URI is refused because it is not pcm or raw, and the
        // label marks it as invalid.
        File wav = new File(activity.getExternalFilesDir(null), "a.wav"), pcm = new File(wav.getParent(), "a.pcm");
        // -1 is Activity.RESULT_OK.
        shadowOf(activity).receiveResult(chooser, -1, new Intent().setData(Uri.fromFile(wav)));
        assertEquals("Invalid pcm file ", ShadowToast.getTextOfLatestToast());
        assertEquals("Playing with =>Invalid Pcm file " + wav, text(R.id.tv_at_playing_with));

        // A .pcm file of 4000 zero bytes is accepted, and Play writes all 4000 bytes of it.
        Files.write(pcm.toPath(), new byte[4000]);
        shadowOf(activity).receiveResult(chooser, -1, new Intent().setData(Uri.fromFile(pcm)));
        click(R.id.btn_at_play);
        assertEquals(4000, awaitWritten(4000));
    }
}
