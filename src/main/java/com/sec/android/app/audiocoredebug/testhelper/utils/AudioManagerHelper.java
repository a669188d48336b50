/*
 * Holds one AudioManager in a static field and wraps it in shortcuts for test call scenarios.
 * setAudioManager must run before anything else, as each method dereferences the stored manager.
 * Each scenario method takes an on flag and, in a fixed order, writes a g_call_state value through
 * setCallParameters, may send extra parameter strings or a shell property, and then sets the audio
 * mode. The focus methods share a second static field, so the request made for a call is the one
 * later abandoned.
 */
package com.sec.android.app.audiocoredebug.testhelper.utils;

import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

public class AudioManagerHelper {

    private static AudioManager mAudioManager;
    private static AudioFocusRequest mAudioFocusRequest;

    private static final AudioAttributes ATTR_CALL = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build();

    public static void setAudioManager (AudioManager am) {
        mAudioManager = am;
    }

    public static AudioManager getAudioManager() {
        return mAudioManager;
    }

    /**
     * 0 picks AMR narrowband, 1 AMR wideband, and any other number, such as 2 or -1, EVS
     * super-wideband; all three set the bearer to WIFI.
     */
    public static void setVoWifiBandSettings(int bandNo) {
        if (bandNo == 0) {
            AudioManagerHelper.setParameters("codec_type=" + "AMR" + ";band=" + "NB" + ";bearer=" + "WIFI");
        } else if (bandNo == 1) {
            AudioManagerHelper.setParameters("codec_type=" + "AMR" + ";band=" + "WB" + ";bearer=" + "WIFI");
        } else {
            AudioManagerHelper.setParameters("codec_type=" + "EVS" + ";band=" + "SWB" + ";bearer=" + "WIFI");
        }
    }

    /**
     * On: call state 32, then communication mode only for the second SIM, then the band codec.
     * Off: call state 16, extra volume disabled, then normal mode only for the second SIM. For the
     * first SIM this method never changes the mode.
     */
    public static void paramForVoWifi(boolean on, int bandNo, boolean isSIM2) {
        if (on == true) {
            AudioManagerHelper.setCallParameters(32);
            if (isSIM2)
                setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
            AudioManagerHelper.setVoWifiBandSettings(bandNo);
        } else {
            AudioManagerHelper.setCallParameters(16);
            AudioManagerHelper.setParameters("g_call_extra_volume_enable=" + "false");
            if (isSIM2)
                setAudioMode(AudioManager.MODE_NORMAL);
        }
    }

    public static void paramForVideoCallAP(boolean on) {
        if (on) { // 8192 -> 0x2000
            setCallParameters(8192);
            setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
        } else { // 4096 -> 0x1000
            setCallParameters(4096);
            setAudioMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Besides the call state and the mode, this also sets the call.3rdParty system property
     * through a shell command, which blocks until that command's first output line or the end of
     * its output.
     */
    public static void paramForVolteVideoCallCP(boolean on) {
        if (on) {
            setCallParameters(1026);
            AudioUtils.setCall3rdParty(true);
            setAudioMode(AudioManager.MODE_IN_CALL);
        } else {
            setCallParameters(257);
            AudioUtils.setCall3rdParty(false);
            setParameters("extraVolume=false");
            setAudioMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * The off path here, as in paramsForVolTeCS, sends extraVolume=false before the call state and
     * the mode.
     */
    public static void paramForVoiceCS(boolean on) {
        if (on) {
            setCallParameters(2);
            setAudioMode(AudioManager.MODE_IN_CALL);
        } else {
            setParameters("extraVolume=false");
            setCallParameters(1);
            setAudioMode(AudioManager.MODE_NORMAL);
        }
    }

    public static void paramsForVolTeCS(boolean on) {
        if (on) {
            setCallParameters(514);
            setAudioMode(AudioManager.MODE_IN_CALL);
        } else {
            setParameters("extraVolume=false");
            setCallParameters(257);
            setAudioMode(AudioManager.MODE_NORMAL);
        }
    }

    public static void setAudioMode(int mode) {
        AudioManagerHelper.
                getAudioManager().setMode(mode);
    }

    public static int getMode() {
        return AudioManagerHelper.
                getAudioManager().getMode();
    }

    /**
     * Sends a single parameter string, e.g. 514 becomes "g_call_state=514".
     */
    public static void setCallParameters(final int state) {
        AudioManagerHelper.
                getAudioManager().setParameters("g_call_state=" + state);
    }

    public static void setParameters (String str) {
        AudioManagerHelper.
                getAudioManager().setParameters(str);
    }

    /**
     * true selects SIM slot 2, and false selects slot 1.
     */
    public static void setCp2(boolean cp2) {
        if (cp2)
            AudioManagerHelper.setParameters("g_call_sim_slot=2");
        else
            AudioManagerHelper.setParameters("g_call_sim_slot=1");
    }

    public static void setSpeakerphoneOn(boolean on) {
        mAudioManager.setSpeakerphoneOn(on);
    }

    public static void setBluetoothScoOn(boolean on) {
        mAudioManager.setBluetoothScoOn(on);
    }

    /**
     * Pauses the calling thread about 10 ms after starting or stopping SCO; an interruption only
     * ends the wait early.
     */
    public static void startBluetoothSco(boolean on) {
        if (on)
            mAudioManager.startBluetoothSco();
        else
            mAudioManager.stopBluetoothSco();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts wired headsets and headphones, Bluetooth SCO devices, and USB devices and headsets.
     * GET_DEVICES_ALL lists inputs as well as outputs, so a matching input is enough. The loop
     * stops at the first match, and an empty list returns false.
     */
    public static boolean isWiredHeadsetPluggedIn() {
        AudioDeviceInfo[] devices = AudioManagerHelper.getAudioManager()
                .getDevices(AudioManager.GET_DEVICES_ALL);
        boolean deviceFound = false;

        for (AudioDeviceInfo device : devices) {
            final int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                    || type == AudioDeviceInfo.TYPE_USB_DEVICE
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                deviceFound = true;
            }
            if (deviceFound) {
                break;
            }
        }
        return deviceFound;
    }

    public static int getRingerMode() {
        return   getAudioManager().getRingerMode();
    }

    /**
     * Builds a transient-gain request with voice-communication speech attributes and keeps it,
     * replacing any earlier one, so adandonFocusForCall can hand the same object back; only the
     * latest request can be abandoned this way.
     */
    public static void requestFocusForCall() {
        mAudioFocusRequest =
                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(ATTR_CALL)
                        .build();
        mAudioManager.requestAudioFocus(mAudioFocusRequest);
    }

    /**
     * Has to follow requestFocusForCall, since it passes back the request object stored there.
     */
    public static void adandonFocusForCall() {
        mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
    }

    public static void setMicMute(boolean on) {
        mAudioManager.setMicrophoneMute(on);
    }
}
