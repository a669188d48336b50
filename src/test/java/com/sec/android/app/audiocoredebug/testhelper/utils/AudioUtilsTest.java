/*
 * Tests the utilities screen. The key and value fields feed AudioManager.setParameters, the shell
 * field and the background-log button run shell commands, and two buttons start the focus and
 * ringtone screens. Shell commands are checked through the log: each one is logged at ERROR under
 * the TestAudio tag with an "adb shell " prefix, so the test needs no device shell.
 */
package com.sec.android.app.audiocoredebug.testhelper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.widget.EditText;

import com.sec.android.app.audiocoredebug.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AudioUtilsTest {

    /**
     * Keeps only ERROR entries that start with "adb shell ", in logged order, so no other
     * TestAudio output affects the comparison.
     */
    private static List<String> shellLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestAudio")) {
            if (item.type == Log.ERROR && item.msg.startsWith("adb shell ")) lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void setSendsKeyValueToTheAudioFramework() {
        AudioUtils activity = Robolectric.buildActivity(AudioUtils.class).setup().get();
        ((EditText) activity.findViewById(R.id.tf_key)).setText("h4_param");
        ((EditText) activity.findViewById(R.id.tf_val)).setText("12");
        activity.findViewById(R.id.btn_set_par).performClick();
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The value is read back through AudioManager.getParameters, which answers from the same
        // store that setParameters wrote.
        assertEquals("12", am.getParameters("h4_param"));
    }

    @Test
    public void shellCommandAndBackgroundLogGoOnWithoutDeviceShell() {
        AudioUtils activity = Robolectric.buildActivity(AudioUtils.class).setup().get();
        ((EditText) activity.findViewById(R.id.tf_adb_command)).setText("setprop h4 1");
        activity.findViewById(R.id.btn_send_adb).performClick();
        // Background logging issues two commands in order: clear logcat, then start a backgrounded
        // threadtime dump to a file on /sdcard.
        activity.findViewById(R.id.btn_bg_log).performClick();

        List<String> expected = new ArrayList<>();
        expected.add("adb shell setprop h4 1");
        expected.add("adb shell logcat -c");
        expected.add("adb shell logcat -v threadtime >/sdcard/Audio_Log_.log &");
        assertEquals(expected, shellLog());
        // adbCommand returns "" here, and the activity is still open after both clicks.
        assertEquals("", AudioUtils.adbCommand("true"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void opensFocusAndRingtoneScreens() {
        AudioUtils activity = Robolectric.buildActivity(AudioUtils.class).setup().get();
        activity.findViewById(R.id.btn_launch_af).performClick();
        assertEquals(AudioFocusActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_launch_ringtone).performClick();
        assertEquals(RingtoneActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The start queue is empty after the two reads, so exactly two activities were started.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }
}
