/*
 * Listens for broadcasts with action audio.fwk.intent and turns their string extras into
 * AudioManager calls, so audio settings can be driven from a shell. The constructor registers the
 * receiver itself, so building an instance is all a caller has to do. onReceive reads every known
 * extra, then tests them in a fixed order and acts only on the first one present, reporting each
 * action through Helper.createToast. For example, an intent carrying both sparam and sMode only
 * sets the parameter string.
 */
package com.sec.android.app.audiocoredebug.testhelper.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

public class AdbReceiver extends BroadcastReceiver {

    /**
     * Fetched again on every broadcast from the context that onReceive is given, not from
     * mContext.
     */
    private AudioManager mAudioManager;

    private Context mContext;

    /**
     * Registers with the given context at once, so each new instance is one more registration and
     * hears every matching broadcast again.
     */
    public AdbReceiver(Context context) {
        super();
        mContext = context;
        // Only senders holding DUMP, such as the adb shell, are heard; other apps cannot hold it.
        mContext.registerReceiver(this, new IntentFilter("audio.fwk.intent"),
                android.Manifest.permission.DUMP, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("TestAudio", "OnReceive " + intent);
        String mSparam = intent.getStringExtra("sparam");
        String mGparam = intent.getStringExtra("gparam");

        String mSpeakerP = intent.getStringExtra("sPhone"); // speakerphone
        String mSetMode = intent.getStringExtra("sMode"); // set mode

        String mGetMode = intent.getStringExtra("gMode"); // get mode

        String mScoOn = intent.getStringExtra("sBtSco"); // BT sco
        String mMicroM = intent.getStringExtra("sMicroMute"); // microphone mute
        String ringerM = intent.getStringExtra("sRingerM");

        String sStreamV = intent.getStringExtra("sStreamV");
        String gStreamV = intent.getStringExtra("gStreamV");
        String pSoundEffect = intent.getStringExtra("playSoundEffect");

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The branch order sets the priority: the first non-null extra wins and the rest of the
        // intent is ignored.
        if (mSparam != null) {
            // set parameter
            Helper.createToast(context, intent + mSparam);
            mAudioManager.setParameters(mSparam);

        } else if (mGparam != null) {
            // get parameter
            Helper.createToast(context, intent + mGparam + "=" + mAudioManager.getParameters(mGparam));

        } else if (mSpeakerP != null) {
            Helper.createToast(context, "setSpeakerphoneOn " + mSpeakerP);

            // Only the exact text "on" turns the speaker on; "ON", "off" or anything else turns it
            // off. The same rule holds for sBtSco and sMicroMute below.
            boolean spPhone = mSpeakerP.equals("on");
            mAudioManager.setSpeakerphoneOn(spPhone);

        } else if (mSetMode != null) {
            Helper.createToast(context, "setMode " + mSetMode);
            int mode = Integer.parseInt(mSetMode);
            mAudioManager.setMode(mode);
        } else if (mGetMode != null) {
            Helper.createToast(context, "Mode =" + mAudioManager.getMode());

        } else if (mScoOn != null) {
            Helper.createToast(context, "setBluetoothScoOn " + mScoOn);

            boolean sco = mScoOn.equals("on");
            // SCO is started or stopped first, then the thread waits about 100 ms, then the SCO
            // routing flag is set to the same value; an interrupted sleep only ends the wait
            // early, and the flag is still set.
            if (sco) {
                mAudioManager.startBluetoothSco();
            } else {
                mAudioManager.stopBluetoothSco();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mAudioManager.setBluetoothScoOn(sco);

        } else if (mMicroM != null) {
            Helper.createToast(context, "setMicrophoneMute " + mMicroM);

            boolean microM = mMicroM.equals("on");
            mAudioManager.setMicrophoneMute(microM);

        } else if (ringerM != null) {
            Helper.createToast(context, "setRingerMode " + ringerM);
            int mode = Integer.parseInt(ringerM);
            mAudioManager.setRingerMode(mode);
        } else if (sStreamV != null) {
            Helper.createToast(context, "setStreamVolume " + sStreamV);
            // Expects stream_volume_flags, e.g. "3_7_0" gives setStreamVolume(3, 7, 0). Parts past
            // the third are ignored, and fewer than three parts or a non-number only prints a
            // stack trace, with the volume left unchanged.
            String[] strArr = sStreamV.split("_");

            try {
                int stream = Integer.parseInt(strArr[0]);
                int volume = Integer.parseInt(strArr[1]);
                int flags = Integer.parseInt(strArr[2]);
                mAudioManager.setStreamVolume(stream, volume, flags);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else if (gStreamV != null) {

            // The value is a bare stream number; the toast shows that number with its current
            // volume.
            int stream = Integer.parseInt(gStreamV);

            Helper.createToast(context, "getStreamVolume stream = " + stream
                    + " volume =" + mAudioManager.getStreamVolume(stream));

        } else if (pSoundEffect != null) {
            int num = Integer.parseInt(pSoundEffect);
            Helper.createToast(context, "playSoundEffect " + num);
            mAudioManager.playSoundEffect(num);

        }

    }

}
