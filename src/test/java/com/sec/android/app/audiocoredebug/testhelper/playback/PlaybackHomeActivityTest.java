/*
 * Checks that the playback hub's menu holds exactly one child per listed screen and that tapping
 * each child, in order, starts that screen.
 */
package com.sec.android.app.audiocoredebug.testhelper.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import org.junit.Test;

public class PlaybackHomeActivityTest extends Screen<PlaybackHomeActivity> {
    public PlaybackHomeActivityTest() {
        super(PlaybackHomeActivity.class);
    }

    @Test
    public void eachButtonOpensItsScreen() {
        Class<?>[] screens = {SoundPoolActivity.class, AudioTrackActivity.class, MediaPlayerActivity.class,
                ToneGeneratorActivity.class, LoopBackActivity.class, AaudioPlayback.class, TestVolumeMonitor.class};
        // The menu is the first child of the content frame, and its children are the buttons in
        // layout order.
        ViewGroup menu = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screens.length, menu.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            menu.getChildAt(i).performClick();
            // getNextStartedActivity consumes the intent, so each loop step sees only the tap it
            // just made.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
