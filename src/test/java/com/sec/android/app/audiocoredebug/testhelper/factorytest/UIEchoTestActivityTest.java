/*
 * Tests the echo test screen, opened with the intent the fifteen-mode home sends from its echo
 * button. A ShadowAudioRecord source supplies the capture. runUntil alternates real sleeps, which
 * let the recording thread read, with main-looper time, which delivers the readings that thread
 * posts. The tests check each mic's readings and verdict, the result code, the routes used, retest
 * and exit, and that zero-byte reads keep the thread alive. addMeasurePassRules calls
 * TestInfo.addMeasure directly after setting its static rule fields.
 */
package com.sec.android.app.audiocoredebug.testhelper.factorytest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.testhelper.factorytest.UIEchoTestActivity.TestInfo;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UIEchoTestActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AudioManager am = app.getSystemService(AudioManager.class);
    private UIEchoTestActivity activity;

    @After
    public void tearDown() {
        // Sources are static, so each test's source is removed here.
        ShadowAudioRecord.clearSource();
    }

    private void startFromFifteenMode() {
        FifteenModeHomeActivity home = Robolectric.buildActivity(FifteenModeHomeActivity.class).setup().get();
        home.findViewById(R.id.btn_15mode_echo_test).performClick();
        Intent echo = shadowOf(home).getNextStartedActivity();
        // the run starts when the window gains focus, as a shown window does on the device
        activity = Robolectric.buildActivity(UIEchoTestActivity.class, echo).setup().windowFocusChanged(true).get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the recording thread deliver readings until done holds. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds of a 20 ms sleep plus 20 ms of looper time, about 20 s at most,
        // and ends early once done holds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void echoTestMeasuresEachMicInTurnAndPasses() throws Exception {
        // an eighth-scale square on both channels, -18.06 dB + 3, reads 86, inside 15 ~ 90
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                // Each 4-byte frame holds two 16-bit little-endian samples. Only bytes 1 and 3,
                // the high bytes, are written, and the sign flips every frame, so both channels
                // carry the same square wave.
                for (int i = 0; i < size; i += 4) {
                    b[off + i + 1] = b[off + i + 3] = (byte) ((i / 4) % 2 == 0 ? 0x10 : 0xf0); // +-4096
                }
                return size;
            }
        });
        List<String> routes = new ArrayList<>();
        // Records the route as each player is created, so the order of routes used during the run
        // can be checked.
        ShadowMediaPlayer.setCreateListener((p, s) -> routes.add(am.getParameters("factory_test_route")));
        startFromFifteenMode();
        assertEquals("Spec : 15 ~ 90", text(R.id.mic1_spec));
        // A passing run finishes the activity, so isFinishing marks the end of the run.
        runUntil(activity::isFinishing);

        for (int[] mic : new int[][] {{R.id.mic1_meas, R.id.mic1_result}, {R.id.mic2_meas, R.id.mic2_result}}) {
            // Each mic must show three readings of 86 followed by PASS.
            assertEquals("Meas :\n86, 86, 86 PASS", text(mic[0]) + " " + text(mic[1]));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(List.of("spk", "rcv"), routes);
        assertEquals("off", am.getParameters("factory_test_route"));
        assertEquals("off", am.getParameters("factory_test_mic_check"));
    }

    @Test
    public void silenceFailsRetestStartsOverExitEnds() throws Exception {
        // No source is set here. The shadow's own capture reads 11 each time, below the floor of
        // 15, so both mics fail.
        startFromFifteenMode();
        runUntil(() -> text(R.id.mic2_result).equals("FAIL"));
        assertEquals("FAIL", text(R.id.mic1_result));
        assertEquals("Meas :\n11, 11, 11", text(R.id.mic2_meas));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A failed run leaves the screen open with RESULT_CANCELED and enables both retest and
        // exit.
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.retest_button).isEnabled() && activity.findViewById(R.id.exit_button).isEnabled());

        // Retest clears the verdicts and measures both mics again from the start.
        activity.findViewById(R.id.retest_button).performClick();
        assertEquals("", text(R.id.mic1_result));
        runUntil(() -> text(R.id.mic2_result).equals("FAIL"));
        assertEquals("Meas :\n11, 11, 11", text(R.id.mic1_meas));

        activity.findViewById(R.id.exit_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyReadsAreSkippedWithoutEndingTheRun() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                // Every read returns no bytes, so no reading is ever produced.
                return 0;
            }
        });
        startFromFifteenMode();
        // The thread of the nested AudioRecording is reached by reflection so its state can be
        // checked.
        Thread recording = ReflectionHelpers.<UIEchoTestActivity.AudioRecording>getField(activity, "mAudioRecording").mThread;
        Thread.sleep(1000);
        // The thread is still alive after a second of empty reads, which shows they are skipped
        // rather than ending the run.
        assertTrue(recording.isAlive());
        // Exit closes the screen once the check has been made.
        activity.findViewById(R.id.exit_button).performClick();
    }

    /** Result and readings text of one 15 ~ 90 item after the given readings. */
    private String item(int... readings) {
        // A TestInfo built on its own, with plain TextViews for meas and result, lets addMeasure
        // run without the screen.
        TestInfo t = new TestInfo(app);
        t.meas = new TextView(app);
        t.result = new TextView(app);
        t.mSpecMIN = 15;
        t.mSpecMAX = 90;
        for (int r : readings) {
            t.addMeasure(r);
        }
        // Result and readings are joined with "|" so one assertion covers both.
        return t.result.getText() + "|" + t.meas.getText();
    }

    @Test
    public void addMeasurePassRules() {
        // request 95: three readings, two in spec to pass, bounds inclusive, empty data skipped
        TestInfo.MEASURE_MAX_COUNT = 3;
        TestInfo.SUCCESS_DATA_COUNT = 2;
        TestInfo.MEASURE_STOP_IN_CASE_SPECIN = false;
        // 15 and 90 both count because the bounds are inclusive, and EMPTY_DATA is not counted.
        // That leaves only two readings of the three required, so the result stays blank.
        assertEquals("|Meas :\n15, 90", item(15, TestInfo.EMPTY_DATA, 90));
        // Two in-spec readings out of three meet SUCCESS_DATA_COUNT, and the verdict comes after
        // the third reading: PASS.
        assertEquals("PASS|Meas :\n15, 90, 91", item(15, 90, 91));
        // After three readings only 50 is in spec, so the result is FAIL. The later 50 and 60 are
        // not shown because readings stop at MEASURE_MAX_COUNT.
        assertEquals("FAIL|Meas :\n14, 50, 91", item(14, 50, 91, 50, 60));
        // stop-on-spec rules: the third reading in spec passes at once
        TestInfo.MEASURE_MAX_COUNT = 15;
        TestInfo.SUCCESS_DATA_COUNT = 3;
        TestInfo.MEASURE_STOP_IN_CASE_SPECIN = true;
        // 20, 30 and 40 are in spec and 100 is not. The third in-spec reading, 40, passes at once,
        // so 50 is never added.
        assertEquals("PASS|Meas :\n20, 100, 30, 40", item(20, 100, 30, 40, 50));
    }
}
