/*
 * Plays tones through ToneGenerator with a stream, volume, tone id and duration chosen by the
 * user. The stream comes from a dialog list, while volume, id and duration are read from three
 * text fields each time play runs. The single generator is replaced on each play, stopped by stop
 * and released in onDestroy.
 */
package com.sec.android.app.audiocoredebug.testhelper.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sec.android.app.audiocoredebug.R;

public class ToneGeneratorActivity extends Activity {
    Button btnStream;
    EditText etVolume, etID, etDuration;
    ToneGenerator mtg;
    /**
     * These defaults hold until a field contains a parsable integer: the music stream, volume 50,
     * tone id 1 and duration 0, which plays the tone without a duration argument.
     */
    int mStreamType = AudioManager.STREAM_MUSIC;
    int volume = 50;
    int id = 1;
    int mDuration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tone_generator);

        etVolume = (EditText) findViewById(R.id.tf_vol);
        etID = (EditText) findViewById(R.id.tf_id);
        etDuration = (EditText) findViewById(R.id.tf_duration);
        btnStream = (Button) findViewById(R.id.btn_tg_stream);
        btnStream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog("Select Stream ", R.array.audio_stream);
            }
        });
    }


    /**
     * Each call releases the previous generator, ending its tone, and makes a new one.
     */
    public void play(View view) {
        readParams();
        if (mtg != null)
            mtg.release();
        mtg = new ToneGenerator(mStreamType, volume);
        // A duration of 0 uses the one-argument startTone; any other value is passed as the
        // duration in milliseconds.
        if (mDuration == 0)
            mtg.startTone(id);
        else
            mtg.startTone(id, mDuration);
    }

    public void stop(View view) {
        // Stops the current tone but keeps the generator, which the next play or onDestroy
        // releases.
        if (mtg != null)
            mtg.stopTone();
    }

    @Override
    protected void onDestroy() {
        if (mtg != null)
            mtg.release();
        super.onDestroy();
    }

    /**
     * Each field updates its value only when it parses, so an empty or non-numeric field keeps the
     * previous value. Because -1 is the failure marker, typing -1 also leaves the value unchanged;
     * for example, volume stays 50.
     */
    private void readParams() {
        int ret = -1;
        String temp = etVolume.getText().toString();
        if ((ret = textToInt(temp)) != -1)
            volume = ret;

        temp = etID.getText().toString();
        if ((ret = textToInt(temp)) != -1)
            id = ret;


        temp = etDuration.getText().toString();
        if ((ret = textToInt(temp)) != -1)
            mDuration = ret;
    }


    /**
     * Returns -1 for null or unparsable text such as abc, after printing the parse exception.
     */
    private int textToInt(String temp) {
        int result = -1;
        if (temp != null)
            try {
                result = Integer.parseInt(temp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return result;

    }

    private void createDialog(final String title, int list_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setItems(list_id, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Log.e("TestAudio", "ONCLICK..." + title);
                        // The tapped position is stored directly as the stream type, so position i
                        // becomes stream type i; for example, the fourth entry gives 3.
                        mStreamType = i;
                        Log.e("TestAudio", "Stream " + mStreamType);
                        btnStream.setText("Stream " + i);
                    }
                });
        builder.create().show();
    }
}
