/*
 * Lets a user pick a stream type and a focus gain type from dialogs, then request and abandon
 * audio focus with the listener-based AudioManager calls. The two picks live in mStreamType and
 * audioFocusType, which requestAF reads at the moment of the request. A granted request makes both
 * pick buttons unclickable. They become clickable again when abandonAF runs, either on the user's
 * request or from onAudioFocusChange, which gives focus up on any change it is told about.
 */
package com.sec.android.app.audiocoredebug.testhelper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sec.android.app.audiocoredebug.R;

public class AudioFocusActivity extends Activity implements
        AudioManager.OnAudioFocusChangeListener {

    /**
     * The order here must match the items of R.array.audio_focus_type, since a dialog pick at
     * position which is looked up in this array; a list with more than four items would index past
     * its end.
     */
    final int[] audioFocus = {
            AudioManager.AUDIOFOCUS_GAIN,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK };
    /**
     * Defaults used until a dialog pick replaces them: the music stream and full gain.
     */
    int mStreamType = AudioManager.STREAM_MUSIC;
    int audioFocusType = AudioManager.AUDIOFOCUS_GAIN;
    AudioManager audioManager;
    Button afStream, afType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_focus);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        afStream = (Button)findViewById(R.id.btn_af_stream);
        afType = (Button)findViewById(R.id.btn_af_type);

        afStream.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                createDialog("Stream", R.array.audio_stream);
            }
        });
        afType.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                createDialog("type", R.array.audio_focus_type);
            }
        });
    }

    /**
     * Only a granted result is reported and locks the pick buttons; a failed request, or any other
     * return value, leaves everything as it was. The View argument is not used.
     */
    public void requestAF(View view) {
        int err = audioManager.requestAudioFocus(this,
                mStreamType,
                audioFocusType);

        Log.e("AudioTest", "requestAF" + audioFocusType + "stream " + mStreamType);
        switch (err) {
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                break;
            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                createToast("focus granted " + arr2String(audioFocusType));
                updateButtons(false);
                break;
        }

    }

    @Override
    public void onAudioFocusChange(int i) {
        Log.e("AudioTest", "onChange" + i);
        createToast("onAudioFocusChange " + arr2String(i));
        abandonAF();

    }

    /**
     * Only clickability is toggled; the buttons are not disabled.
     */
    public void updateButtons(boolean enable) {
        afType.setClickable(enable);
        afStream.setClickable(enable);
    }

    public void abandonAF(View view) {
        Log.e("AudioTest", "abandonAF");
        abandonAF();
    }

    public void abandonAF() {
        createToast("abandon ");
        audioManager.abandonAudioFocus(this);
        updateButtons(true);
    }

    @Override
    public String toString() {
        return "ACD::AudioFocusTest";
    }

    /**
     * The title also chooses which field a pick updates: exactly "Stream" sets the stream type,
     * and any other title sets the focus type.
     */
    private void createDialog(final String type, int listType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(type)
                .setItems(listType, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (type.equals("Stream")) {
                            // The chosen position is used directly as the stream type number, so
                            // item i of R.array.audio_stream stands for stream type i.
                            mStreamType = which;
                            afStream.setText(mStreamType + "");
                        } else {
                            audioFocusType = audioFocus[which];
                            afType.setText(arr2String(audioFocusType));
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void createToast(String toastMsg) {
        final Toast toast = Toast.makeText(getApplicationContext(), toastMsg,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * Names the focus gain and loss constants for toasts; any other value gets a fixed fallback
     * string.
     */
    public String arr2String(int i) {
        switch (i) {
            case AudioManager.AUDIOFOCUS_GAIN:
                return "AUDIOFOCUS_GAIN";

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                return "AUDIOFOCUS_GAIN_TRANSIENT";

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                return "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                return "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE";

            case AudioManager.AUDIOFOCUS_LOSS:
                return "AUDIOFOCUS_LOSS";

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                return "AUDIOFOCUS_LOSS_TRANSIENT";

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                return "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";

        }

        return "fuck";
    }

}
