/*
 * Builds and runs "am instrument" commands for the device's instrumentation packages. At start it
 * runs "pm list instrumentation" and collects one runner name per output line into the list. The
 * spinner picks a scope (APK, PACKAGE, CLASS or API) and shows only the fields that scope needs.
 * Tapping a list entry writes the full command into the editable text box. The execute button runs
 * whatever text is in the box on a background thread, with its output discarded.
 */
package com.sec.android.app.audiocoredebug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AudioAdbShellActivity extends Activity implements View.OnClickListener {

    Button              mBtn_audioAdbShell;
    ListView            mLv_audioAdbShell;
    EditText            mEt_audioAdbShell;
    EditText            mEt_package;
    EditText            mEt_class;
    EditText            mEt_api;
    ArrayAdapter<String> mArrayAdapter;

    /**
     * Holds the last text taken from the command box when execute was pressed.
     */
    private String      mShellCommand;
    private String      mSelectedPackage;
    /**
     * Set only by the spinner listener. While it is null, the list click leaves mRunOption at its
     * previous value, which starts as "".
     */
    private String      mSelectedOption;
    private String []   mPackageName;

    Spinner             mSpinner_audioAdbShell;
    ArrayAdapter<String> mSpinnerAdapter;

    /**
     * Filled before the list adapter is built, and the adapter wraps this same list.
     */
    private ArrayList<String> mInstrumentData;
    private ArrayList<String> mOptionData;
    private String mRunOption = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_adbshell_activity);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mBtn_audioAdbShell      = (Button)findViewById(R.id.btn_adbshellexecute);
        mBtn_audioAdbShell.setOnClickListener(this);
        mLv_audioAdbShell       = (ListView)findViewById(R.id.listview_selectpackage);
        mEt_audioAdbShell       = (EditText)findViewById(R.id.et_audioadbshell);
        mSpinner_audioAdbShell  = (Spinner)findViewById(R.id.spinner_selectoption);
        mEt_package             = (EditText)findViewById(R.id.et_package);
        mEt_class               = (EditText)findViewById(R.id.et_class);
        mEt_api                 = (EditText)findViewById(R.id.et_api);

        mInstrumentData         = new ArrayList<String>();

        mOptionData             = new ArrayList<String>();
        mOptionData.add("APK");
        mOptionData.add("PACKAGE");
        mOptionData.add("CLASS");
        mOptionData.add("API");


        // Runs synchronously on the UI thread with output reading on. Every line goes through
        // splitShellList, so the list is filled before the adapter below is created.
        adbShellExecuter("pm list instrumentation",true);

        mArrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, mInstrumentData);
        mLv_audioAdbShell.setAdapter(mArrayAdapter);
        mLv_audioAdbShell.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView localListView = (ListView)parent;
                // A selection has the form package/runner; the part before '/' is used as the
                // prefix of the package and class names below.
                mSelectedPackage=localListView.getItemAtPosition(position).toString();
                mPackageName = mSelectedPackage.split("/");

                if ("APK".equals(mSelectedOption)) {
                    mRunOption = "";
                }
                else if ("PACKAGE".equals(mSelectedOption)) {
                    // For example, selection "com.x.test/Runner" with package field "audio" gives
                    // "-e package com.x.test.audio ". The trailing space separates it from the
                    // selection appended after it.
                    mRunOption = "-e package " + mPackageName[0] + "." + mEt_package.getText().toString() + " ";
                }
                else if ("CLASS".equals(mSelectedOption)) {

                    mRunOption = "-e class " + mPackageName[0] + "." + mEt_package.getText().toString() + "."+  mEt_class.getText().toString() + " ";
                }
                else if ("API".equals(mSelectedOption)) {
                    // API scope joins the class and method with '#', for example "-e class
                    // com.x.test.audio.Foo#bar ".
                    mRunOption = "-e class " + mPackageName[0] + "." + mEt_package.getText().toString() + "."+  mEt_class.getText().toString() +"#" + mEt_api.getText().toString() + " ";
                }

                mEt_audioAdbShell.setText("");
                // The command is only placed in the box; nothing runs until the execute button is
                // pressed, and the user may edit the text first.
                mEt_audioAdbShell.setText("am instrument -w " + mRunOption + mSelectedPackage);
            }
        });

        mSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,mOptionData);
        mSpinner_audioAdbShell.setAdapter(mSpinnerAdapter);

        mSpinner_audioAdbShell.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each scope shows the fields above it too: PACKAGE shows package, CLASS adds
                // class, and API adds the method field.
                mSelectedOption = mOptionData.get(position);

                if ("APK".equals(mSelectedOption)) {
                    setSpinnerVisibility(false,false,false);
                }
                else if ("PACKAGE".equals(mSelectedOption)) {
                    setSpinnerVisibility(true,false,false);
                }
                else if ("CLASS".equals(mSelectedOption)) {
                    setSpinnerVisibility(true,true,false);
                }
                else if ("API".equals(mSelectedOption)) {
                    setSpinnerVisibility(true,true,true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void onClick(View v) {

        switch(v.getId()) {
        case R.id.btn_adbshellexecute:
            // Runtime.exec with a single string splits on whitespace without shell parsing, so
            // quotes or pipes in the box are passed as literal arguments.
            mShellCommand = mEt_audioAdbShell.getText().toString();
            final String command = mShellCommand;
            // Runs off the UI thread, as the command may wait for a whole test run.
            new Thread(() -> adbShellExecuter(command,false)).start();
            break;
        }
    }

    /**
     * A hidden field is also cleared, so no leftover text from a wider scope goes into the next
     * command.
     */
    public void setSpinnerVisibility(boolean showPackage, boolean showClass, boolean showApi) {
        if (showPackage) {
            mEt_package.setVisibility(View.VISIBLE);
        }
        else {
            mEt_package.setVisibility(View.GONE);
            mEt_package.setText("");
        }

        if (showClass) {
            mEt_class.setVisibility(View.VISIBLE);
        }
        else {
            mEt_class.setVisibility(View.GONE);
            mEt_class.setText("");
        }

        if (showApi) {
            mEt_api.setVisibility(View.VISIBLE);
        }
        else {
            mEt_api.setVisibility(View.GONE);
            mEt_api.setText("");
        }
    }

    /**
     * Takes the text after the first ':' and keeps it up to the first space. For example,
     * "instrumentation:com.x.test/Runner (target=com.x)" adds "com.x.test/Runner". A line with no
     * ':' throws; the catch in adbShellExecuter absorbs it, and reading stops there.
     */
    public void splitShellList(String aPackageName) {
        String[] packageKey = aPackageName.split(":");
        String[] packageValue = packageKey[1].split(" ");

        mInstrumentData.add(packageValue[0]);
    }

    /**
     * Blocks until the process exits and returns nothing. Any exception, including ones thrown
     * from splitShellList, is printed and swallowed.
     */
    public void adbShellExecuter(String aCommand,boolean aIflag) {
        StringBuffer sb = new StringBuffer();
        String line = null;

        try{
            Process process = Runtime.getRuntime().exec(aCommand);
            // With reading off, all three streams are closed at once, so the command's output is
            // dropped.
            if(!aIflag){
                process.getErrorStream().close();
                process.getInputStream().close();
                process.getOutputStream().close();
            }

            // Reading stdout to the end before waitFor means the process is never left blocked on
            // a full output pipe.
            if (aIflag){
                BufferedReader stdOut = new BufferedReader(new InputStreamReader(process.getInputStream()));

                while((line = stdOut.readLine()) != null){
                    sb.append(line + "\n");
                    splitShellList(line);
                }
                stdOut.close();
                process.getErrorStream().close();
                process.getOutputStream().close();
            }
            process.waitFor();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
