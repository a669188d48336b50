/*
 * Checks TestHelperActivity. Each of its eight buttons must start the matching screen, with ids
 * and screens paired by index. Setting the activity up must register an AdbReceiver for
 * "audio.fwk.intent" on the application.
 */
package com.sec.android.app.audiocoredebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sec.android.app.audiocoredebug.testhelper.call.CallHomeActivity;
import com.sec.android.app.audiocoredebug.testhelper.factorytest.FactoryTestHomeActivity;
import com.sec.android.app.audiocoredebug.testhelper.gofaudiocoretest.GofAudioCoreTestActivity;
import com.sec.android.app.audiocoredebug.testhelper.playback.PlaybackHomeActivity;
import com.sec.android.app.audiocoredebug.testhelper.record.RecordingHomeActivity;
import com.sec.android.app.audiocoredebug.testhelper.utils.AdbReceiver;
import com.sec.android.app.audiocoredebug.testhelper.utils.AudioSetupTC;
import com.sec.android.app.audiocoredebug.testhelper.utils.AudioUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class TestHelperActivityTest {

    @Test
    public void eachButtonOpensItsScreen() {
        TestHelperActivity activity = Robolectric.buildActivity(TestHelperActivity.class).setup().get();
        int[] ids = {R.id.gofaudiocore_btn, R.id.visualizer_btn, R.id.btn_launch_call,
                R.id.btn_launch_playback, R.id.btn_launch_record, R.id.btn_launch_utils,
                R.id.btn_launch_factorytest, R.id.btn_setup_tc};
        Class<?>[] screens = {GofAudioCoreTestActivity.class, TestVisualizer.class,
                CallHomeActivity.class, PlaybackHomeActivity.class, RecordingHomeActivity.class,
                AudioUtils.class, FactoryTestHomeActivity.class, AudioSetupTC.class};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees only its
            // own click; a button that starts nothing gives null and fails on the next line.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void registersAdbReceiverForAudioFwkIntent() {
        Robolectric.buildActivity(TestHelperActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        boolean found = false;
        // Receivers registered through the activity are recorded on the application's shadow.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Any one matching wrapper sets found, and other receivers are ignored; the action
            // must be in the same filter as the AdbReceiver.
            found |= w.broadcastReceiver instanceof AdbReceiver
                    && w.intentFilter.hasAction("audio.fwk.intent");
        }
        assertTrue(found);
    }
}
