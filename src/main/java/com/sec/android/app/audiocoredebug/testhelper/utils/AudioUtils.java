/*
 * Screen for setting an audio parameter by hand from a key field and a value field, and for
 * running a shell command the user types, plus handlers that open the focus and ringtone screens.
 * adbCommand is static and also serves other classes, such as AudioManagerHelper through
 * setCall3rdParty. It runs the command through /system/bin/sh -c on the calling thread and returns
 * its first output line.
 */
package com.sec.android.app.audiocoredebug.testhelper.utils;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sec.android.app.audiocoredebug.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AudioUtils extends Activity {
    EditText key, val;
    Button setParam;
    private AudioManager mAudioManager;
    EditText tfAdbCommand;
    Button setAdb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_utils);
        key = (EditText) findViewById(R.id.tf_key);
        val = (EditText) findViewById(R.id.tf_val);
        setParam = (Button) findViewById(R.id.btn_set_par);
        tfAdbCommand = (EditText)findViewById(R.id.tf_adb_command);
        setAdb = (Button)findViewById(R.id.btn_send_adb);

        setAdb.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                adbCommand(tfAdbCommand.getText().toString());
            }
        });

        mAudioManager = (AudioManager) getApplicationContext().getSystemService(getApplicationContext().AUDIO_SERVICE);

        setParam.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The fields are joined as key=value, so an empty key still sends "=value".
                String k = key.getText().toString();
                String value = val.getText().toString();
                setParameters(k + "=" + value);
            }
        });
    }

    public void launchAfAct(View v) {
        startActivity(new Intent(this, AudioFocusActivity.class));
    }


    /**
     * true sets the property to 1 and false sets it to 0; the command's output is discarded.
     */
    public static void setCall3rdParty(boolean cp2) {
        if (cp2)
            adbCommand("setprop call.3rdParty 1");
        else
            adbCommand("setprop call.3rdParty 0");
    }


    public void bgLog(View v) {
        // The log buffer is cleared first, so the file only gets lines written afterwards; the
        // second command ends in &, so the shell runs logcat in the background.
        adbCommand("logcat -c");
        adbCommand("logcat -v threadtime >/sdcard/Audio_Log_.log &");
    }


    /**
     * Returns "" if the process cannot start or reading fails, and null if the command prints
     * nothing, since readLine gives null at the end of the output. Only the first line is read, so
     * the call blocks until that line or the end of the output arrives.
     */
    public static String adbCommand(String cmd) {
        Process proc = null;
        String[] cmd1 = {"/system/bin/sh", "-c", cmd};
        Log.e("TestAudio", "adb shell " + cmd);
        try {
            proc = Runtime.getRuntime().exec(cmd1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (proc != null) {
        BufferedReader br = null;
            try {
                br = new BufferedReader(
                        new InputStreamReader(proc.getInputStream()), 1024 * 1024);
                    return br.readLine();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Ends the command and closes its streams once its first line is read.
                proc.destroy();
            }
        }
        return "";
    }


    private void setParameters(String params) {
        Log.d("TestAudio", params);
        mAudioManager.setParameters(params);
    }

    public void launchRingtoneMananger(View v) {
        startActivity(new Intent(this, RingtoneActivity.class));
    }
}
