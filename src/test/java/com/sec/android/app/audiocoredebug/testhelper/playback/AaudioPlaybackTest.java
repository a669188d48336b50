/*
 * Drives the AAudio playback screen under Robolectric through the shared Screen helpers. It checks
 * which file options start native playback and that leaving the screen tears the stream down. The
 * constructor sets up the hub activity first and then builds the playback screen, so the screen
 * opens after the hub has run its own setup. Playback state is read through the native playback
 * interface and through the visibility of the file selector group: INVISIBLE after a successful
 * Play, VISIBLE when Play failed or after Stop.
 */
package com.sec.android.app.audiocoredebug.testhelper.playback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.sec.android.app.audiocoredebug.IAAudioPlayback;
import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.TestHelperActivity;
import com.sec.android.app.audiocoredebug.testhelper.utils.Constants;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

public class AaudioPlaybackTest extends Screen<AaudioPlayback> {
    public AaudioPlaybackTest() {
        super(open());
    }

    /** The hub loads aaudiohelper when it starts, as it does before the app opens this screen. */
    private static ActivityController<AaudioPlayback> open() {
        // The hub's controller is discarded because only the side effects of its setup are needed.
        Robolectric.buildActivity(TestHelperActivity.class).setup();
        return Robolectric.buildActivity(AaudioPlayback.class).setup();
    }

    /** Visibility of the radio groups after the taps. */
    private int groupsAfter(int... ids) {
        click(ids);
        // The tests read this group's visibility as the playing state: INVISIBLE means playback
        // started, VISIBLE means it did not start or was stopped.
        return activity.findViewById(R.id.radio_group_aaudio_play_file_selector).getVisibility();
    }

    @Test
    public void sixteenBitNeedsTestPcmFloatDoesNot() throws Exception {
        // The dialog shown when the screen opens must mention the float option before any tap is
        // made.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("3. Float will play"));
        // Silence with the default format needs test.pcm, which does not exist yet, so Play leaves
        // the group visible and shows a toast.
        assertEquals(View.VISIBLE, groupsAfter(R.id.rd_btn_aaudio_play_file_silence, R.id.btn_aaudio_play_play));
        assertEquals(".pcm File doesn't exist, Try Float option", ShadowToast.getTextOfLatestToast());
        // The float option plays without any file, so the group hides.
        assertEquals(View.INVISIBLE, groupsAfter(R.id.rd_btn_aaudio_play_float_pcm, R.id.btn_aaudio_play_play));
        assertEquals(View.VISIBLE, groupsAfter(R.id.btn_at_aaudio_play_stop));

        // createNewFile returns false if the file is already there, so the assert fails when an
        // earlier run left test.pcm behind.
        File pcm = new File(Constants.mDirectoryPath + "test.pcm");
        pcm.getParentFile().mkdirs();
        assertTrue(pcm.createNewFile());
        click(R.id.rd_btn_aaudio_play_file_default, R.id.rd_btn_aaudio_play_16_bit_pcm);
        assertEquals(View.INVISIBLE, groupsAfter(R.id.btn_aaudio_play_play));
        // Stops the stream started above before the file is removed; the returned visibility is
        // not checked.
        groupsAfter(R.id.btn_at_aaudio_play_stop);
        pcm.delete();
    }

    @Test
    public void leavingWhilePlayingDeletesTheStream() {
        click(R.id.rd_btn_aaudio_play_float_pcm, R.id.btn_aaudio_play_play);
        leave();
        // A fresh create can only succeed here if leaving released the screen's stream. The test
        // then deletes its own stream.
        assertTrue(IAAudioPlayback.create(false, false));
        IAAudioPlayback.delete();
    }
}
