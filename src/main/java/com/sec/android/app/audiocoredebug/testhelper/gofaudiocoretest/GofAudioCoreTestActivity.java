/*
 * Runs the gofservicetests instrumentation package through a shell command and shows its progress
 * and failures on screen. A click calls runGofAudioCoreTest, which resets the static counters,
 * sets isRun and starts two background threads. The startTest thread reads the instrumentation
 * output to track the current test, the failure count and the final summary. The parseLog thread
 * reads logcat to count started tests and read the total. Both threads share the static counters
 * and the isRun flag, and they change the views only through post(). The instrumentation thread
 * clears isRun when its output ends, and that also tells the logcat thread to stop.
 */
package com.sec.android.app.audiocoredebug.testhelper.gofaudiocoretest;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.frameworks.gofservicetests.utils.log.LogCapture;
import com.android.frameworks.gofservicetests.utils.log.ThreadtimeLog;
import com.sec.android.app.audiocoredebug.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class GofAudioCoreTestActivity extends Activity implements View.OnClickListener {
    Button mBtn_runAudioCoreTest;
    TextView mTv_audioCoreTestResult;
    LinearLayout mll_AudioCoreTest;
    Pattern regTotalResultPattern = null;
    Pattern regTestRunPattern = null;
    Pattern regProcessPattern = null;
    Pattern regErrorStartPattern = null;
    Pattern regFinalResultPattern = null;
    Pattern regTestEndPattern = null;
    List<View> resultViews = null;
    private static Boolean isRun = false;
    private static int tcTotal = 0;
    private static int tcRun = 0;
    private static int tcFailures = 0;
    private static String currTest = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testhelper_gofaudiocoretest);

        mBtn_runAudioCoreTest    = (Button)findViewById(R.id.btn_run_gofaudiocore);
        mTv_audioCoreTestResult  = (TextView)findViewById(R.id.tv_gofaudiocoreResult);
        mll_AudioCoreTest        = (LinearLayout)findViewById(R.id.ll_gofaudiocoretest);
        mBtn_runAudioCoreTest.setOnClickListener(this);

        // Each pattern is used with lookingAt, so it matches only at the start of a line or
        // message, not anywhere inside it.
        regTotalResultPattern = Pattern.compile("run\\sstarted");
        regTestRunPattern = Pattern.compile("started");
        regProcessPattern = Pattern.compile("com\\.android\\.frameworks\\.gofservicetests");
        regErrorStartPattern = Pattern.compile("Error\\sin");
        regFinalResultPattern = Pattern.compile("Tests\\srun");
        regTestEndPattern = Pattern.compile("Time");
        resultViews = new ArrayList<View>();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.btn_run_gofaudiocore:
            runGofAudioCoreTest();
            break;
        }
    }

    /**
     * Reader threads call this from the background, so the append is posted to run on the UI
     * thread.
     */
    public void appendTestResult(final String result){
        mTv_audioCoreTestResult.post(new Runnable() {
            @Override
            public void run() {
            mTv_audioCoreTestResult.append(result);
            }
        });
    }

    public void updateTestResult(final String result) {
        mTv_audioCoreTestResult.post(new Runnable() {
            @Override
            public void run() {
            mTv_audioCoreTestResult.setText(result);
            }
        });
    }
    /**
     * Each call replaces the whole text, so a progress update overwrites any result text set
     * before it.
     */
    public void updateTestProgess() {
        mTv_audioCoreTestResult.post(new Runnable() {
            @Override
            public void run() {
                mTv_audioCoreTestResult.setText("Total: "+String.valueOf(tcTotal) +
                        "  Run: "+String.valueOf(tcRun)+
                        "  Failures: "+String.valueOf(tcFailures) +
                        "\n" + currTest);
            }
        });
    }

    public void runGofAudioCoreTest() {
        // Clicks during a run are ignored until the instrumentation reader thread sets isRun back
        // to false.
        if (isRun == true){
            return;
        }
        // Removes the failure buttons added by the previous run before the counters are reset.
        for (int i = 0; i < resultViews.size(); i++){
            mll_AudioCoreTest.removeView(resultViews.get(i));
        }
        resultViews.clear();
        tcTotal = 0;
        tcRun = 0;
        tcFailures = 0;
        isRun = true;
        // The instrumentation starts first, and parseLog clears the log before it begins reading,
        // so both feed the same counters.
        startTest();
        parseLog();
    }
    void startTest() {
        try {
            final Process process = Runtime.getRuntime().exec(
                    "am instrument -w com.android.frameworks.gofservicetests/android.support.test.runner.AndroidJUnitRunner");
            final BufferedReader inReader =
                new BufferedReader(new InputStreamReader(process.getInputStream()));
            final BufferedReader errReader =
                new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // Stdout is read until the process closes it, and only then is stderr drained and
            // appended to the result text.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Boolean bSuccess = false;
                        String line;
                        while ((line = inReader.readLine()) != null) {
                            // Lines starting with the test package name carry the current test after the prefix
                            if (regProcessPattern.matcher(line).lookingAt()) {
                                // The prefix the pattern matches is 38 characters long, so
                                // substring(39) drops it together with the one character after it.
                                // A shorter line throws, and the catch below then ends the loop.
                                updateTestResult("#" + line.substring(39));
                                currTest = line.substring(39);
                                updateTestProgess();
                            } else if (regErrorStartPattern.matcher(line).lookingAt()) {
                                tcFailures++;
                                updateTestProgess();
                                // Each failure gets its own Button, with the text after "Error in
                                // " (9 characters). The button is tracked in resultViews so the
                                // next run can remove it, and it is attached through post on the
                                // UI thread.
                                Button bResult = new Button(getApplicationContext());
                                bResult.setTextSize(10);
                                bResult.setText(line.substring(9));
                                bResult.setAllCaps(false);
                                resultViews.add(bResult);
                                mll_AudioCoreTest.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mll_AudioCoreTest.addView(bResult);
                                    }
                                });
                            } else if (regFinalResultPattern.matcher(line).lookingAt()) {
                                // Adds the total read by the logcat thread to the runner's own
                                // "Tests run" summary line.
                                updateTestResult("Result: Total: "+String.valueOf(tcTotal) + " "+ line);
                            }

                        }
                        while ((line = errReader.readLine()) != null) {
                            Log.v("GofAudioCoreTest", "err: " + line);
                            appendTestResult("\n"+ line);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after both success and an exception, so a new run can start and the
                    // logcat thread stops at its next line.
                    isRun = false;
                }
            }).start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears old log entries so TestRunner messages from earlier runs are not counted again.
     */
    void parseLog() {
        try {
            LogCapture.clearLog();

            new Thread(new Runnable() {
                public void run() {
                    Process process = null;
                    try {
                        String line;
                        // Waits one second before starting logcat, after the instrumentation
                        // process has already been launched.
                        Thread.sleep(1000);
                        process =
                            Runtime.getRuntime().exec("logcat -v threadtime");
                        final BufferedReader inReader =
                            new BufferedReader(new InputStreamReader(process.getInputStream()));
                        final BufferedReader errReader =
                            new BufferedReader(new InputStreamReader(process.getErrorStream()));

                        while ((line = inReader.readLine()) != null) {
                            ThreadtimeLog log = ThreadtimeLog.parseLog(line);

                            // Lines that ThreadtimeLog cannot parse are skipped without touching
                            // the counters.
                            if (log == null) {
                                continue;
                            }

                            String msg = log.getMessage();
                            boolean fromRunner = "TestRunner".equals(log.getTag());
                            // Every runner message that begins with "started" counts as one run
                            // test. A message beginning with "run started" does not match here, so
                            // it falls through to the next branch.
                            if (fromRunner && regTestRunPattern.matcher(msg).lookingAt()) {
                                tcRun++;
                                updateTestProgess();
                            }
                            else if (fromRunner && regTotalResultPattern.matcher(msg).lookingAt()) {
                                // Parses the number after "run started: " up to the next space as
                                // the total.
                                tcTotal = Integer.parseInt(msg.substring(13, msg.indexOf(' ', 13)));
                                updateTestProgess();
                            }
                            // isRun is checked only after a line arrives, so logcat keeps running
                            // until the next line is read after the run ends.
                            if (isRun == false) {
                                process.destroy();
                                return;
                            }
                        }
                        // This is reached only if logcat's output ends on its own; the isRun exit
                        // above returns first.
                        while ((line = errReader.readLine()) != null) {
                            Log.v("GofAudioCoreTest", "err: " + line);
                            appendTestResult("Error: "+ line);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // Stops the logcat process if it was started before the failure.
                        if (process != null) {
                            process.destroy();
                        }
                    }
                }
            }).start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
