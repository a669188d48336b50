/*
 * Tests the recording screen, opened the way the app opens it: the first-run setup, then the hub's
 * record button, then the intent that button started. Before each test, a source provider is
 * installed that gives silence, sleeps 10 ms per read and remembers which AudioRecord reads from
 * it. This lets the tests wait for a recorder, inspect its settings and watch its output file
 * grow. The tests cover the AAudio, AudioRecord and MediaRecorder paths, the input source dialog,
 * the AEC buttons, the remote mic parameters and the buttons that open playback screens. After
 * each test, Stop is tapped and the source is cleared.
 */
package com.sec.android.app.audiocoredebug.testhelper.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AudioEffect;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sec.android.app.audiocoredebug.IAAudioRecord;
import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.TestHelperActivity;
import com.sec.android.app.audiocoredebug.testhelper.playback.AudioTrackActivity;
import com.sec.android.app.audiocoredebug.testhelper.playback.MediaPlayerActivity;
import com.sec.android.app.audiocoredebug.testhelper.utils.Constants;
import com.sec.android.app.audiocoredebug.testhelper.utils.FirstRun;

import java.io.File;
import java.io.FileInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordingHomeActivityTest {
    /**
     * Toast shown when AEC is enabled while the input source is not voice communication.
     */
    private static final String WRONG_SOURCE = "To enable AEC effect please choose input source as "
            + "AUDIO_SOURCE_VOICE_COMMUNICATION";

    private RecordingHomeActivity screen;
    /**
     * Set on the recorder's reading thread and polled from the test thread, hence volatile. It
     * stays null when no AudioRecord reads.
     */
    private volatile AudioRecord recorded;

    /** Opens the screen as the app does: folders from the first run, then the hub's button. */
    @Before
    public void openFromHub() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the constructor's side effects are needed, so the instance is not kept.
        new FirstRun(app);
        TestHelperActivity hub = Robolectric.buildActivity(TestHelperActivity.class).setup().get();
        hub.findViewById(R.id.btn_launch_record).performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(RecordingHomeActivity.class.getName(), open.getComponent().getClassName());
        // The screen is built with the intent the hub started, so it receives the same extras the
        // app gives it.
        screen = Robolectric.buildActivity(RecordingHomeActivity.class, open).setup().get();
        // Robolectric's silent microphone, paced to a buffer per 10 ms (its own returns at once),
        // remembering the AudioRecord that reads from it.
        ShadowAudioRecord.setSourceProvider(record -> {
            recorded = record;
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // An interrupted sleep ends the read with 0 bytes instead of throwing.
                        return 0;
                    }
                    return ShadowAudioRecord.AudioRecordSource.super.readInByteArray(
                            data, offset, size, blocking);
                }
            };
        });
    }

    @After
    public void stopAnyRecording() {
        // Tapping Stop after every test ends any recording still running. When the test already
        // stopped, this is simply a second tap.
        click(R.id.btn_rec_stop);
        ShadowAudioRecord.clearSource();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String shownPath() {
        return ((TextView) view(R.id.tv_rec_file_info)).getText().toString();
    }

    /**
     * The item index is the source number, for example 7 for VOICE_COMMUNICATION. The dialog title
     * is checked to confirm the right dialog opened.
     */
    private void chooseSource(int item) {
        click(R.id.btn_rec_select_source);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Input Source", dialog.getTitle().toString());
        dialog.clickOnItem(item);
    }

    private static long waitForLength(File file, long moreThan) throws InterruptedException {
        // Polls every 5 ms, at most 2000 times (about 10 s), until the file is longer than
        // moreThan. On timeout it returns a length that is not larger, which the callers' asserts
        // catch.
        for (int i = 0; i < 2000 && file.length() <= moreThan; i++) {
            Thread.sleep(5);
        }
        return file.length();
    }

    @Test
    public void aaudioStartCreatesNativeRecorderAndStopDeletesIt() {
        click(R.id.rbtn_aaudio);
        // AAudio hides the sample rate, channel and source controls.
        assertEquals(View.INVISIBLE, view(R.id.rg_rec_sample_rates).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.rg_channel_conf).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.btn_rec_select_source).getVisibility());

        click(R.id.btn_rec_strt);
        // create fails while the screen's native recorder is open.
        assertFalse("the screen's recorder is open", IAAudioRecord.create());
        // While recording, the path view shows a single space.
        assertEquals(" ", shownPath());
        // The recorder type group is dimmed to half alpha during recording.
        assertEquals(0.5f, view(R.id.rg_recorder_type).getAlpha(), 0f);

        click(R.id.btn_rec_stop);
        assertEquals("/sdcard/TestAudio/aaudio_rec.pcm", shownPath());
        assertTrue("stop deleted it", IAAudioRecord.create());
        // Deletes the recorder this test just created.
        IAAudioRecord.delete();

        // Another type shows the settings again; no AudioRecord ran for AAudio.
        click(R.id.rbtn_audio_rec);
        assertEquals(View.VISIBLE, view(R.id.rg_rec_sample_rates).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_rec_select_source).getVisibility());
        assertEquals(null, recorded);
    }

    @Test
    public void audioRecordWritesGrowingSilenceAtChosenSettings() throws Exception {
        click(R.id.rbtn_audio_rec);
        click(R.id.rbtn_sr_16k);
        click(R.id.rbtn_conf_stereo);
        // MediaRecorder.AudioSource.VOICE_COMMUNICATION is 7, so item 7 selects it.
        chooseSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        click(R.id.btn_rec_strt);

        assertEquals(" ", shownPath());
        assertEquals(0.5f, view(R.id.rg_rec_sample_rates).getAlpha(), 0f);
        assertEquals(0.5f, view(R.id.btn_rec_select_source).getAlpha(), 0f);
        assertTrue(view(R.id.aec_check_btn).isEnabled());
        // Polls up to about 10 s for the recorder's thread to start reading from the source.
        for (int i = 0; i < 2000 && recorded == null; i++) Thread.sleep(5);
        assertNotNull("the recorder reads", recorded);
        assertEquals(16000, recorded.getSampleRate());
        assertEquals(2, recorded.getChannelCount());
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, recorded.getAudioSource());

        int session = recorded.getAudioSessionId();
        // The file name uses the recorder's session id: session 42 would give Record/Record42.pcm
        // under the app's directory.
        File pcm = new File(Constants.mDirectoryPath + "/Record/Record" + session + ".pcm");
        // The first wait is for any data and the second for more than that, which shows writing
        // continues during the recording.
        long first = waitForLength(pcm, 0);
        assertTrue(pcm + " is written", first > 0);
        assertTrue("it grows while recording", waitForLength(pcm, first) > first);

        click(R.id.btn_rec_stop);
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorded.getState());
        // The shown path leaves out the directory and the .pcm suffix.
        assertEquals("/Record/Record" + session, shownPath());
        assertEquals(1f, view(R.id.rg_rec_sample_rates).getAlpha(), 0f);
        assertFalse(view(R.id.aec_check_btn).isEnabled());
        byte[] head = new byte[64];
        try (FileInputStream in = new FileInputStream(pcm)) {
            // The first 64 bytes must be read in full and then compare equal to zeros.
            assertEquals(head.length, in.read(head));
        }
        assertEquals("silence", new String(new byte[64]), new String(head));
    }

    @Test
    public void secondStartReleasesTheRunningRecorder() throws Exception {
        click(R.id.rbtn_audio_rec);
        click(R.id.btn_rec_strt);
        for (int i = 0; i < 2000 && recorded == null; i++) Thread.sleep(5);
        AudioRecord first = recorded;
        click(R.id.btn_rec_strt);
        // The second Start released the recorder from the first one.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, first.getState());
    }

    @Test
    public void mediaRecorderIsTheDefaultAndRecordsToItsPath() {
        click(R.id.btn_rec_strt);
        assertEquals(" ", shownPath());
        assertFalse("AEC stays off for MediaRecorder", view(R.id.aec_check_btn).isEnabled());
        // MediaRecorder is the default type, so no AudioRecord reads from the source.
        assertEquals(null, recorded);

        click(R.id.btn_rec_stop);
        // MediaRecorder's output is the app's directory plus /MediaRecord.wav.
        assertEquals(Constants.mDirectoryPath + "/MediaRecord.wav", shownPath());
    }

    @Test
    public void sourceDialogSetsSourceByIndexAndHotwordFromTwenty() {
        // CAMCORDER is 5, so item 5 shows "5".
        chooseSource(MediaRecorder.AudioSource.CAMCORDER);
        assertEquals("5", ((Button) view(R.id.btn_rec_select_source)).getText().toString());
        chooseSource(19);
        assertEquals("19", ((Button) view(R.id.btn_rec_select_source)).getText().toString());
        chooseSource(20);
        // Item 20 yields source 1999 rather than 20.
        assertEquals("1999", ((Button) view(R.id.btn_rec_select_source)).getText().toString());
    }

    @Test
    public void aecCheckEnableOnlyForVoiceCommunicationAndDisable() {
        click(R.id.rbtn_audio_rec);
        click(R.id.btn_rec_strt);
        click(R.id.aec_check_btn);
        // No AEC effect is registered with the shadow, so the check reports false and Enable stays
        // disabled.
        assertEquals("AEC is Available: false", ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.aec_enable_btn).isEnabled());
        click(R.id.aec_enable_btn);
        // performClick runs the listener even on a disabled button, so the source check is still
        // reached and refuses.
        assertEquals(WRONG_SOURCE, ShadowToast.getTextOfLatestToast());
        click(R.id.btn_rec_stop);

        chooseSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        click(R.id.btn_rec_strt);
        click(R.id.aec_enable_btn);
        // With voice communication as the source, Enable succeeds and the Enable and Disable
        // buttons swap their enabled states.
        assertEquals("AEC Enabled", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.aec_disable_btn).isEnabled());
        assertFalse(view(R.id.aec_enable_btn).isEnabled());

        click(R.id.aec_disable_btn);
        assertEquals("AEC Disabled", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.aec_enable_btn).isEnabled());

        // After stop the effect is released: enabling it is reported, not thrown.
        click(R.id.btn_rec_stop);
        click(R.id.aec_enable_btn);
        assertEquals("setEnabled in wrong state ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aecAvailableLetsStartEnableTheEnableButton() {
        // Registering a descriptor whose type and uuid are both the AEC type makes AEC available
        // in the shadow.
        AudioEffect.Descriptor aec = new AudioEffect.Descriptor();
        aec.type = AudioEffect.EFFECT_TYPE_AEC;
        aec.uuid = AudioEffect.EFFECT_TYPE_AEC;
        ShadowAudioEffect.addEffect(aec);
        click(R.id.rbtn_audio_rec);
        click(R.id.btn_rec_strt);
        // With AEC available, Start itself enables the Enable button.
        assertTrue(view(R.id.aec_enable_btn).isEnabled());
        click(R.id.aec_check_btn);
        assertEquals("AEC is Available: true", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.aec_enable_btn).isEnabled());
    }

    @Test
    public void remoteMicParameterAndScoButtons() {
        AudioManager am = screen.getSystemService(AudioManager.class);
        click(R.id.btnRemoteMicOn);
        // Each On button sets l_remote_mic_enable to true and each Off button sets it to false.
        // The value is read back through the AudioManager.
        assertEquals("true", am.getParameters("l_remote_mic_enable"));
        click(R.id.btnRemoteMicOff);
        assertEquals("false", am.getParameters("l_remote_mic_enable"));
        click(R.id.btnRemoteParamOn);
        assertEquals("true", am.getParameters("l_remote_mic_enable"));
        click(R.id.btnRemoteParamOff);
        assertEquals("false", am.getParameters("l_remote_mic_enable"));
        click(R.id.btnScoOn);
        // The SCO buttons are tapped with no assert.
        click(R.id.btnScoOff);
    }

    @Test
    public void buttonsOpenMediaPlayerAndAudioTrackScreens() {
        click(R.id.btn_rec_launch_mediaplayer);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The MediaPlayer screen receives the record path in its "type" extra, while the
        // AudioTrack screen receives "at".
        assertEquals(MediaRecord.recordPath, player.getStringExtra("type"));

        click(R.id.btn_rec_launch_audiotrack);
        Intent track = shadowOf(screen).getNextStartedActivity();
        assertEquals(AudioTrackActivity.class.getName(), track.getComponent().getClassName());
        assertEquals("at", track.getStringExtra("type"));
    }
}
