/*
 * Checks the loopback screen, which copies what it reads from the microphone into an AudioTrack
 * and also offers a loudness enhancer, with guards against starting twice or stopping twice. A
 * fake record source returns four 0x11 bytes per read. A track listener keeps the first buffer
 * written, so the copy can be compared byte for byte. The test then checks the enhancer controls,
 * the stop and repeated-stop messages, and that leaving releases both the recorder and the track.
 */
package com.sec.android.app.audiocoredebug.testhelper.playback;

import static org.junit.Assert.*;

import android.media.AudioRecord;
import android.media.AudioTrack;
import com.sec.android.app.audiocoredebug.R;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.robolectric.shadows.*;

public class LoopBackActivityTest extends Screen<LoopBackActivity> {
    public LoopBackActivityTest() {
        super(LoopBackActivity.class);
    }

    @Test
    public void copiesMicIntoTrackWithLoudnessUntilStopped() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Each read fills only four bytes at the offset and reports 4, so each track write
                // should hold exactly those four bytes.
                Arrays.fill(buffer, offset, offset + 4, (byte) 0x11);
                return 4;
            }
        });
        AtomicReference<byte[]> played = new AtomicReference<>();
        // compareAndSet keeps only the first write; later writes from the playback thread leave it
        // unchanged.
        ShadowAudioTrack.addAudioDataListener((t, data, f) -> played.compareAndSet(null, data));
        click(R.id.btn_start);
        // Polls up to about 5 s for the first write to arrive.
        for (int i = 0; i < 500 && played.get() == null; i++)
            Thread.sleep(10);
        assertArrayEquals(new byte[] {0x11, 0x11, 0x11, 0x11}, played.get());
        click(R.id.btn_start);
        assertEquals("Already active ", ShadowToast.getTextOfLatestToast());

        click(R.id.btn_loudness);
        assertTrue(activity.mLoundnessEnhancer.getEnabled());
        // Seek progress becomes the enhancer's target gain directly: 300 gives 300.
        seek(R.id.seekBarLoudness, 300);
        assertEquals(300f, activity.mLoundnessEnhancer.getTargetGain(), 0f);

        click(R.id.btn_stop);
        // After Stop, the Start button is enabled again.
        assertTrue(activity.findViewById(R.id.btn_start).isEnabled());
        click(R.id.btn_stop);
        assertEquals("Nothing active ", ShadowToast.getTextOfLatestToast());

        // Starting again before leaving checks that destroying the screen releases a running
        // recorder and track.
        click(R.id.btn_start);
        leave();
        assertEquals(AudioRecord.STATE_UNINITIALIZED, activity.mAudioRecord.getState());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, activity.mAudioTrack.getState());
    }
}
