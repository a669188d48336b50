/*
 * Drives the instrumentation shell screen as a user would. It opens the screen from MainActivity,
 * picks an option in the spinner, types into the fields and taps an instrumentation. It then
 * checks the am instrument command written into the command field. The last test executes that
 * command and polls the device log until the run reports it has finished.
 */
package com.sec.android.app.audiocoredebug;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.frameworks.gofservicetests.utils.log.LogCapture;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AudioAdbShellActivityTest {
    /**
     * The component that the device lists first, and the one that every command in these tests
     * ends with.
     */
    private static final String GOF =
            "com.android.frameworks.gofservicetests/android.support.test.runner.AndroidJUnitRunner";

    /**
     * Builds the screen from the intent that MainActivity's button starts, so any extras the real
     * launch adds are included.
     */
    private AudioAdbShellActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_audioadbshell).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AudioAdbShellActivity.class, intent).setup().get();
    }

    /**
     * Selects by item text, not by position. Idling the main looper lets the selection listener
     * show or hide the fields before the caller checks them.
     */
    private void choose(AudioAdbShellActivity activity, String option) {
        Spinner spinner = activity.findViewById(R.id.spinner_selectoption);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (option.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The row click writes the command, and this returns it as the text now in et_audioadbshell.
     */
    private String tapEntry(AudioAdbShellActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listview_selectpackage);
        list.performItemClick(null, position, position);
        return ((EditText) activity.findViewById(R.id.et_audioadbshell)).getText().toString();
    }

    private void type(AudioAdbShellActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void listShowsTheDeviceInstrumentations() {
        ListView list = openFromMain().findViewById(R.id.listview_selectpackage);
        // The device has exactly two instrumentations, in this order.
        assertEquals(2, list.getCount());
        assertEquals(GOF, list.getItemAtPosition(0));
        assertEquals("com.android.mediaframeworktest/android.support.test.runner.AndroidJUnitRunner",
                list.getItemAtPosition(1));
    }

    @Test
    public void eachOptionShowsOnlyItsFieldsAndClearsTheHiddenOnes() {
        AudioAdbShellActivity activity = openFromMain();
        int[] fields = {R.id.et_package, R.id.et_class, R.id.et_api};
        String[] options = {"PACKAGE", "CLASS", "API", "APK"};
        int[] shownFields = {1, 2, 3, 0};
        for (int o = 0; o < options.length; o++) {
            for (int id : fields) type(activity, id, "x");
            choose(activity, options[o]);
            for (int f = 0; f < fields.length; f++) {
                EditText field = activity.findViewById(fields[f]);
                boolean shown = f < shownFields[o];
                assertEquals(options[o] + " " + f, shown, field.getVisibility() == View.VISIBLE);
                assertEquals(shown ? "x" : "", field.getText().toString());
            }
        }
    }

    @Test
    public void tappingAnEntryWritesTheCommandOfTheChosenOption() {
        AudioAdbShellActivity activity = openFromMain();
        choose(activity, "PACKAGE");
        type(activity, R.id.et_package, "audio");
        // The typed "audio" is appended to the gofservicetests package name to form the -e package
        // value.
        assertEquals("am instrument -w -e package com.android.frameworks.gofservicetests.audio " + GOF,
                tapEntry(activity, 0));

        choose(activity, "API");
        type(activity, R.id.et_package, "audio");
        type(activity, R.id.et_class, "AudioSystemTest");
        type(activity, R.id.et_api, "testCase7");
        // API joins the package, class and method into one -e class value, with '#' before the
        // method.
        assertEquals("am instrument -w -e class "
                + "com.android.frameworks.gofservicetests.audio.AudioSystemTest#testCase7 " + GOF,
                tapEntry(activity, 0));

        choose(activity, "APK");
        // APK adds no -e argument, so the whole package runs.
        assertEquals("am instrument -w " + GOF, tapEntry(activity, 0));
    }

    @Test
    public void executeRunsTheTypedCommand() throws Exception {
        AudioAdbShellActivity activity = openFromMain();
        choose(activity, "CLASS");
        type(activity, R.id.et_package, "audio");
        type(activity, R.id.et_class, "AudioTrackTest");
        tapEntry(activity, 0);
        // Clearing the log first means the logcat dumps below only hold lines from this run.
        LogCapture.clearLog();

        long tapped = System.currentTimeMillis();
        activity.findViewById(R.id.btn_adbshellexecute).performClick();
        assertTrue(System.currentTimeMillis() - tapped < 1000); // the run (2.5 s) goes on behind the screen

        String log = "";
        // Dumps the whole log every 100 ms until "run finished" appears or 20 s have passed since
        // the tap. Each assertion prints the last dump when it fails.
        while (!log.contains("run finished") && System.currentTimeMillis() < tapped + 20000) {
            Thread.sleep(100);
            Process logcat = Runtime.getRuntime().exec("logcat -d");
            log = new BufferedReader(new InputStreamReader(logcat.getInputStream()))
                    .lines().collect(Collectors.joining("\n"));
        }
        // The AudioTrackTest class runs 24 tests, and all of them must pass.
        assertTrue(log, log.contains("TestRunner: run started: 24 tests"));
        assertTrue(log, log.contains(
                "TestRunner: started: testCase1(com.android.frameworks.gofservicetests.audio.AudioTrackTest)"));
        assertTrue(log, log.contains("TestRunner: run finished: 24 tests, 0 failed"));
    }
}
