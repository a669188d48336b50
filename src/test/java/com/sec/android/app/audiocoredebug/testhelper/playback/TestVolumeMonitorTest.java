/*
 * Tests the volume monitor screen. A file is opened through the chooser and then played and
 * stopped with MediaPlayer, and a volume monitor's state is checked through a byte dump in a text
 * view. Each test registers its own create listener, so players are counted from that test's
 * start. The monitor test reads the dump before the monitor exists, after flags are turned on,
 * after they are turned off and after the monitor is destroyed.
 */
package com.sec.android.app.audiocoredebug.testhelper.playback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import com.sec.android.app.audiocoredebug.R;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

public class TestVolumeMonitorTest extends Screen<TestVolumeMonitor> {
    public TestVolumeMonitorTest() {
        super(TestVolumeMonitor.class);
    }

    @Test
    public void opensPlaysAndStopsAFile() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        click(R.id.buttonOpen);
        Uri song = Uri.parse("file:///sdcard/Music/song.ogg");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), -1, new Intent().setData(song));
        // The chosen URI is shown as text.
        assertEquals(song.toString(), text(R.id.textViewOpen));

        // A second Play while a file is playing creates no new player.
        click(R.id.buttonPlay, R.id.buttonPlay);
        assertEquals(1, players.size());
        assertEquals(song, players.get(0).getSourceUri());
        assertEquals(State.STARTED, players.get(0).getState());
        click(R.id.buttonStop);
        assertEquals(State.END, players.get(0).getState());
        // Play after Stop creates a second player, and leaving the screen releases it.
        click(R.id.buttonPlay);
        leave();
        assertEquals(State.END, players.get(1).getState());
    }

    @Test
    public void playWithoutOrWithAnUnreadableFileKeepsNoPlayer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        click(R.id.buttonOpen, R.id.buttonPlay);
        Uri bad = Uri.parse("file:///sdcard/Music/bad.ogg");
        // The shadow throws IOException when this URI is set as a data source, so the player the
        // screen made ends up released.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, bad), new IOException());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), -1, new Intent().setData(bad));
        click(R.id.buttonPlay);
        assertEquals(State.END, players.get(0).getState());
    }

    @Test
    public void monitorButtonsDriveTheMonitorAndStateShowsIt() {
        // without a monitor each button only logs
        click(R.id.buttonVmOn, R.id.buttonVmState, R.id.buttonAvcOn, R.id.buttonVolSet, R.id.buttonVmDestroy);
        // Without a monitor, the state text stays empty.
        assertEquals("", text(R.id.textViewState));

        // The music stream volume is set to 7 first, so the fourth byte of the dump reads 07.
        activity.getSystemService(AudioManager.class).setStreamVolume(3, 7, 0);
        click(R.id.buttonVmCreate, R.id.buttonVmOn, R.id.buttonAvcOn, R.id.buttonVolSet, R.id.buttonVmState);
        assertTrue(text(R.id.textViewState).contains(" --> byte:01 01 01 07 00 "));
        click(R.id.buttonVmOff, R.id.buttonAvcOff, R.id.buttonVmState);
        // Turning the monitor and AVC off changes the second and third bytes from 01 to 00.
        assertTrue(text(R.id.textViewState).contains(" --> byte:01 00 00 07 00 "));

        click(R.id.buttonVmDestroy, R.id.buttonVmState);
        // Three parts means two "byte:" markers, one from each State tap made while the monitor
        // existed. The text accumulates dumps, and the tap after destroy adds none.
        assertEquals(3, text(R.id.textViewState).split("byte:").length);
    }
}
