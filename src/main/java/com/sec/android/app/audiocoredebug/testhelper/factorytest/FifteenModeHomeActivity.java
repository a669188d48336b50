/*
 * Runs audio factory checks from button handlers: two timed loopback tests, two timed tone
 * playbacks on a forced output route, and the launch of the echo and always-mic-on test screens.
 * The loopback and playback handlers set volume and parameters through the shared AudioManager.
 * They hold for three seconds with Thread.sleep on the calling thread, then switch the loopback or
 * route off. The playback handlers share one MediaPlayer field, and release() frees it before and
 * after each run so that a new player never overlaps an old one. The always-mic-on handler chooses
 * its screen by matching the lowercased device model against two lists.
 */
package com.sec.android.app.audiocoredebug.testhelper.factorytest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;

import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.testhelper.factorytest.always_mic_on.UIAlwaysMicOnAudience;
import com.sec.android.app.audiocoredebug.testhelper.factorytest.always_mic_on.UIAlwaysMicOnSoundTrigger;

import java.util.Locale;

public class FifteenModeHomeActivity extends Activity {
    /**
     * Values sent as factory_test_path; only index 0 ("mic_rcv;") and index 1 ("mic_spk;") are
     * read here.
     */
    private final String[] LOOPBACK_PATH = { "mic_rcv;", "mic_spk;", "mic1_spk;",
            "mic3_spk;", "mic_ear;", "mic2_spk;", "ear_ear;", "dualmic_rcv;",
            "mic2_ear;", "mic3_ear;", "dualmic_ear;", "bt_bt;", "mic1_spk2" };
    /**
     * Only index 0, "packet;", is read, and both loopback handlers use it.
     */
    private final String[] LOOPBACK_TYPE = { "packet;","pcm;","realtime", "codec","packet_nodelay;", "realtime_nodelay" };
    /**
     * Route names sent as factory_test_route; the handlers read index 0 ("spk") and index 1
     * ("rcv"), and they write "off" literally to restore the route.
     */
    private final String[] AUDIO_PATH = { "spk", "rcv", "ear", "hdmi", "off", "always_mic_on", "speaker-l","speaker-r", "spk1", "spk2", "spk3", "spk4","spk1spk2", "spk3spk4" };
    /**
     * Lowercase model names; a match selects the WOLFSON test case in ALWAYSMICONTestActivity. The
     * match uses equals, so entries must stay lowercase and exact, and a repeated entry changes
     * nothing because the loop only sets a flag.
     */
    private final String[] WOLFSONmodel = {"sm-g892a", "sm-g892u", "sm-g9500", "sm-g950f", "sm-g950k", "sm-g950n",
            "sm-g950s", "sm-g950x", "sm-g950u", "sm-g950w", "sm-g950xc", "sm-g950l",
            "sm-g950xn", "sm-g950xc", "sm-g9508", "sm-g950d", "sm-g950j", "sm-g950u1", "sm-g950xu",
            "sm-g9550", "sm-g955u1", "sm-g955l", "sm-g955s", "sm-g955xn", "sm-g950xn",
            "sm-g955f", "sm-g955k", "sm-g955n", "sm-g955x", "sm-g955d", "sm-g955u", "sm-g955w", "sm-g955xc",
            "nvx", "muw", "sc-03j", "sc-02j", "scv35", "sgh-n206", "sgh-n171", "nvx", "sm-g955j",
            "sm-n9300", "sm-n930k", "sm-n930s", "sm-n930p", "sm-n930r6", "sm-n930r7", "sm-n930u", "sm-n930v", "sm-n930x",
            "sm-n930r4", "sm-n930t", "sm-n930vl", "sm-n930f",
            "sm-n930l", "sm-n935k", "sm-n935l", "sm-n935s", "sm-n935f", "sm-n935f", "sm-n935u",
            "sm-g9300", "sm-g930l", "sm-g930x", "sm-g930p", "sm-g930r4", "sm-g930u", "sm-g930f",
            "sm-g930k", "sm-g930w8", "sm-g930r6", "sm-g930r7", "sm-g930t", "sm-g930v", "sm-g930vl",
            "sm-g930s", "sm-g9308", "sm-g9350", "sm-g935p", "sm-g935t", "sm-g935f", "sm-g935l",
            "sm-g935w8", "sm-g935k", "sm-g935s", "sm-g935x", "sm-g935u", "sm-g935v", "sm-g935vc",
            "samsung-sm-g930a", "samsung-sm-g930az", "samsung-sm-g935a", "sc-02h", "scv33", "ulte",
            "samsung-sm-g891a", "samsung-sm-n930a", "sm-a430u", "sm-g470f", "sm-g929f"};

    /**
     * Lowercase model names for which ALWAYSMICONTestActivity returns without opening any screen.
     * This list is checked before WOLFSONmodel, so a model found in both lists is skipped.
     */
    private final String[] NotSupportAlwaysMicOnmodel = {
            "sm-a105f", "sm-a105fn", "sm-a105g", "sm-a105m",  "sm-a102u",
            "sm-a205f", "sm-a205fn", "sm-a205g",  "sm-a205gn", "sm-a205s", "sm-a205u",
            "sm-a202f", "sm-a202k",
            "sm-a3050", "sm-a3058", "sm-a305f", "sm-a305fn", "sm-a305g", "sm-a305gn", "sm-a305gt",
            "sm-a305j", "sm-a305n", "scv43", "vdf", "vdfn",
            "sm-a405f", "sm-a405fm", "sm-a405fn",
            "sm-a505f", "sm-a505fm", "sm-a505fn", "sm-a505g", "sm-a505gn", "sm-a505gt", "sm-a505l",
            "sm-a505n", "sm-a505u", "sm-a505x",
            "sm-a600f", "sm-a600g", "sm-a600gn", "sm-a6060",
            "sm-a7050", "sm-a705f", "sm-a705fm", "sm-a705fn", "sm-a705gm", "sm-a705mn", "sm-a705u", "sm-a705w",
            "sm-a750c", "sm-a805f",
            "sm-v570n", "sm-v570v",
            "sm-t255", "sm-t260", "sm-t265",
            "sm-t510", "sm-t510x", "sm-t515", "sm-t515n", "sm-t515x", "sm-t517", "sm-t517v",
            "sm-m3050", "sm-p200", "sm-p205"};

    /**
     * Player for the current tone test; it is null when nothing is playing, and release() is the
     * only place where it is stopped and cleared.
     */
    private MediaPlayer mMediaPlayer;
    private boolean mIsPlaying;
    private AudioManager mAudioManager;
    private SharedPreferences mSharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factorytest_15mode_home);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSharedPreference = getSharedPreferences("WfdApp", Context.MODE_PRIVATE);
        mMediaPlayer = null;
    }

    /**
     * Stops, resets and releases the player if one exists, then nulls the field. A second call, or
     * a call with nothing playing, therefore does nothing, and the next handler must create a
     * fresh player.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mIsPlaying = false;
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Runs a three-second loopback on LOOPBACK_PATH[0] with LOOPBACK_TYPE[0]. Music volume is set
     * to index 15 with flags 0, so no volume UI appears. The sample rate parameter is sent before
     * the loopback is switched on, and the sleep blocks the calling thread for the whole test.
     */
    public void RCVLoopbackActivity(View v) {
        Log.e("TestAudio", "RCVLoopback enter");

        //Volume Level
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,15,0);
        //Sample Rate set
        mAudioManager.setParameters("audio_samplerate=48000");
        //open the loopback
        mAudioManager.setParameters("factory_test_loopback=on;factory_test_path="+LOOPBACK_PATH[0]+";factory_test_type="+LOOPBACK_TYPE[0]+";");
        //3 seconds
        try {
            // If the sleep is interrupted, the stack trace is printed and execution falls through,
            // so the loopback is still switched off.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //close the loopback test
        mAudioManager.setParameters("factory_test_loopback=off");
    }

    /**
     * Same sequence as RCVLoopbackActivity, but it uses LOOPBACK_PATH[1] with the same packet
     * type.
     */
    public void SPKLoopbackActivity(View v) {
        Log.e("TestAudio", "SPKLoopback enter");

        //Volume Level
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,15,0);
        //Sample Rate set
        mAudioManager.setParameters("audio_samplerate=48000");
        //open the loopback
        mAudioManager.setParameters("factory_test_loopback=on;factory_test_path="+LOOPBACK_PATH[1]+";factory_test_type="+LOOPBACK_TYPE[0]+";");
        //3 seconds
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //close the loopback test
        mAudioManager.setParameters("factory_test_loopback=off");
    }

    /**
     * Plays R.raw.ver1_rcv_200hz_48000 in a loop for three seconds on route AUDIO_PATH[1]. The
     * first release() clears a player left over from an earlier run. The route is set before the
     * player starts, and after the sleep the route is set to off before the player is released.
     */
    public void RCVTwoHundredActivity(View v) {
        Log.e("TestAudio", "RCV200 test enter");
        //Stop playing test file,if some file played before
        release();
        //Set audio path to RCV
        mAudioManager.setParameters("factory_test_route=" + AUDIO_PATH[1]);
        //Set Volume level
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        //creat and play RCV test file
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.ver1_rcv_200hz_48000);
        // Looping keeps the clip sounding for the whole wait even if the clip is shorter than
        // three seconds.
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
        mIsPlaying = true;

        //Thread sleep 3s
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //Change the sound path to normal setting
        mAudioManager.setParameters("factory_test_route=off");
        //Stop playing test file
        release();
    }

    /**
     * Same flow as RCVTwoHundredActivity, but it uses route AUDIO_PATH[0] and the
     * R.raw.over_the_horizon_spktest clip.
     */
    public void SPKTestActivity(View v) {        
        Log.e("TestAudio", "SPK test enter");
        //Stop playing test file,if some file played before
        release();
        //Set audio path to SPK
        mAudioManager.setParameters("factory_test_route="+AUDIO_PATH[0]);
        //Set Volume level
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        //creat and play SPK test file
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.over_the_horizon_spktest);        
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
        mIsPlaying = true;
        
        //Thread sleep 3s
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        //Change the sound path to normal setting
        mAudioManager.setParameters("factory_test_route=off");
        //Stop playing test file
        release();    
    }

    /**
     * Opens UIEchoTestActivity with the extras requestCode 0x5f (95) and isCmd 0. The request code
     * travels only as an extra, because startActivity returns no result.
     */
    public void EchoTestActivity(View v) {
        Intent i = new Intent(this, UIEchoTestActivity.class);
        i.putExtra("requestCode", 0x5f);
        i.putExtra("isCmd", 0);
        startActivity(i);
    }

    /**
     * Picks the always-mic-on screen by device model. ro.product.model, or "Unknown" if it is
     * unset, is lowercased and compared with each list entry. A match in
     * NotSupportAlwaysMicOnmodel ends the method with no screen opened. Otherwise a WOLFSONmodel
     * match gives testCase WOLFSON, and any other model gives SOUNDTRIGGER. For example,
     * "SM-G950F" becomes "sm-g950f", misses the first list, matches the second, and opens
     * UIAlwaysMicOnAudience.
     */
    public void ALWAYSMICONTestActivity(View v) {
        String testCase = "";
        String audioPath= "";

        Intent intent = null;
        //For a specific model
        String productModel = SystemProperties.get("ro.product.model", "Unknown").toLowerCase(Locale.ENGLISH);
        Log.e("TestAudio", "Always_Mic_on productModel : " + productModel);

        Boolean bIsNotSupportmodel = false;
        Boolean bIsWOLFSONmodel = false;

        //Models that do not support the Always Mic On test
        Log.e("TestAudio", "NotSupportAlwaysMicOnmodel[].length =" + NotSupportAlwaysMicOnmodel.length);
        // The loop does not stop at a match and only sets the flag, so the result is the same
        // wherever the match sits in the list.
        for (int i = 0; i < NotSupportAlwaysMicOnmodel.length; i++) {
            if (productModel.equals(NotSupportAlwaysMicOnmodel[i])) {
                bIsNotSupportmodel = true;
            }
        }
        Log.e("TestAudio", "bIsNotSupportmodel =" + bIsNotSupportmodel);

        if (bIsNotSupportmodel) {
            //return directly, the test is not started
            Log.e("TestAudio", "AlwaysMicOn bIsNotSupportmodel=true Return directly, not need to test AlwaysMicOn");
            Log.e("TestAudio", "AlwaysMicOn test end");
            return;
        }

        Log.e("TestAudio", "WOLFSONmodel[].length =" + WOLFSONmodel.length);
        for (int i = 0; i < WOLFSONmodel.length; i++) {
            if (productModel.equals(WOLFSONmodel[i])) {
                bIsWOLFSONmodel = true;
            }
        }
        Log.e("TestAudio", "bIsWOLFSONmodel =" + bIsWOLFSONmodel);
        if (bIsWOLFSONmodel) {
            testCase = "WOLFSON";
        } else {
            testCase = "SOUNDTRIGGER";
        }
        Log.e("TestAudio", "AlwaysMicOn testCase : " + testCase + ", audioPath : " + audioPath);

        // WOLFSON goes to UIAlwaysMicOnAudience, with the grammar and keyword file parameter
        // strings passed as extras. SOUNDTRIGGER goes to UIAlwaysMicOnSoundTrigger without them.
        if ("AUDIENCE".equalsIgnoreCase(testCase) || "WOLFSON".equalsIgnoreCase(testCase)) {
            intent = new Intent(this, UIAlwaysMicOnAudience.class);
            intent.putExtra("gammapath", "keyword_grammar_path=/system/etc/firmware/samsung_wakeup_grammar_quiet_en_us_v2.bin");
            intent.putExtra("keywordpath", "voice_keyword_path=/system/etc/firmware/samsung_wakeup_am_quiet_en_us_v2.bin");
        } else if ("SOUNDTRIGGER".equalsIgnoreCase(testCase)) {
            intent = new Intent(this, UIAlwaysMicOnSoundTrigger.class);
        }
        // Both screens receive testCase, testID 0x0044 (68) and audioPath as extras.
        intent.putExtra("testCase", testCase);
        intent.putExtra("testID", 0x0044);
        intent.putExtra("audioPath", audioPath);
        startActivity(intent);
    }
}
