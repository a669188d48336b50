/*
 * Checks the main menu. The launcher query must find exactly one activity, and it must show all
 * eight buttons. The first seven buttons must each start their declared screen, and the manifest
 * must resolve it. The CTS button must cope with no activity answering it, and the needed folders
 * must be created only on first run. BUTTONS and SCREENS match by index; SCREENS is one shorter
 * because the last button has no screen of its own.
 */
package com.sec.android.app.audiocoredebug;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import com.sec.android.app.audiocoredebug.testhelper.utils.Constants;

import java.io.File;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int[] BUTTONS = {R.id.btn_audiopcmdump, R.id.btn_audiologdump, R.id.btn_apcallpcmdump,
            R.id.btn_testhelper, R.id.btn_audiofunction, R.id.btn_audioadbshell, R.id.btn_devicesimulator,
            R.id.btn_audioctstests};
    private static final Class<?>[] SCREENS = {AudioPcmDumpActivity.class, AudioLogDumpActivity.class,
            APCallPcmDumpActivity.class, TestHelperActivity.class, AudioFunctionActivity.class,
            AudioAdbShellActivity.class, DeviceSimulatorActivity.class};

    @Test
    public void launcherEntryShowsEightButtons() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        // The class comes from the manifest entry rather than being named here, so the test
        // follows the launcher declaration.
        Activity activity = Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), main).setup().get();
        // isShown is true only when the view and all its ancestors are visible and attached.
        for (int id : BUTTONS) assertTrue(((Button) activity.findViewById(id)).isShown());
    }

    @Test
    public void buttonsOpenDeclaredScreensAndCtsWithNoAnswerKeepsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < SCREENS.length; i++) {
            activity.findViewById(BUTTONS[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(SCREENS[i].getName(), started.getComponent().getClassName());
            // A non-null result means the manifest declares the target, not just that the button
            // named a class.
            assertNotNull(activity.getPackageManager().resolveActivity(started, 0));
        }
        // From here on an unresolvable start throws as it would on a device, so the CTS click must
        // handle no answer: nothing is recorded and the screen does not finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btn_audioctstests).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firstRunMakesFoldersOnce() {
        String[] dirs = {"Record", "Tx/nb", "Tx/wb", "Tx/swb", "Tx/fb"};
        for (String d : dirs) DumpFiles.delete(new File(Constants.mDirectoryPath + d));
        Robolectric.buildActivity(MainActivity.class).setup();
        for (String d : dirs) assertTrue(d, new File(Constants.mDirectoryPath + d).isDirectory());

        // With Record removed, a second launch must not create it again, so the folders are tied
        // to the first run, not to whether they exist.
        DumpFiles.delete(new File(Constants.mDirectoryPath + "Record"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(new File(Constants.mDirectoryPath + "Record").exists());
    }
}
