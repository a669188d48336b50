/*
 * Checks the floating-icon service. Setup builds MainActivity, creates and starts FloatingActivity
 * from the service intent it recorded, then idles the main looper so the queued window add runs;
 * the newest view in the shadow window manager is taken as the icon. The tests dispatch raw touch
 * events to that icon and read back the dump-state parameter, toasts, the icon drawable, its
 * layout position and the window list. The DumpFiles rule clears the dump folders around each
 * test.
 */
package com.sec.android.app.audiocoredebug;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.display.DisplayManagerGlobal;
import android.os.Looper;
import android.view.DisplayInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.sec.android.app.audiocoredebug.tools.VariousTools;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingActivityTest {
    @Rule
    public final DumpFiles files = new DumpFiles();

    private ActivityController<MainActivity> main;
    private ServiceController<FloatingActivity> service;
    private View icon;

    /** MainActivity starts the service, whose queued window add then runs. */
    @Before
    public void startFromMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        service = Robolectric.buildService(FloatingActivity.class, shadowOf(main.get()).getNextStartedService())
                .create().startCommand(0, 1);
        // A duration of 0 runs only the tasks already due, without moving the clock.
        idle(0);
        icon = windows().get(windows().size() - 1);
    }

    private List<View> windows() {
        WindowManager wm = service.get().getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(int action, int x, int y) {
        // Down time, event time and meta state are all 0; x and y are in view coordinates.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void tapTogglesAllDumps() {
        // Indexed by tap: the first tap must set "14" and show the ON toast, the second "13" and
        // the OFF toast. icons has three entries because the drawable is checked before each tap
        // and once after the last: gray, colored, gray.
        String[] codes = {"14", "13"}, toasts = {"Audio PCM Dump - ON ALL", "Audio PCM Dump - OFF ALL"};
        int[] icons = {R.drawable.floating_icon_gray, R.drawable.floating_icon, R.drawable.floating_icon_gray};
        for (int i = 0; i < 2; i++) {
            assertEquals(icons[i], shadowOf(icon.getBackground()).getCreatedFromResId());
            // Down and up at the same point with no time in between must count as a tap.
            touch(MotionEvent.ACTION_DOWN, 50, 50);
            touch(MotionEvent.ACTION_UP, 50, 50);
            assertEquals(codes[i], DumpFiles.param("g_pcm_dump_state"));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(icons[2], shadowOf(icon.getBackground()).getCreatedFromResId());
    }

    @Test
    public void longPressCopiesDumpsAndReleaseIsNoTap() throws Exception {
        DumpFiles.write(VariousTools.SYSTEM_PCM_DUMP_DIR, "system.pcm");
        DumpFiles.write(VariousTools.VENDOR_PCM_DUMP_DIR, "vendor.log");
        DumpFiles.write(VariousTools.MPS_PCM_DUMP_DIR, "mps.raw");
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // Holding for the long-press timeout must copy the three dump folders to the sdcard folder
        // on copy threads; joinCopies waits for them before the toast and the files are checked.
        idle(ViewConfiguration.getLongPressTimeout());
        DumpFiles.joinCopies();
        assertEquals("Audio PCM Dump - copy done!", ShadowToast.getTextOfLatestToast());
        for (String name : new String[] {"system.pcm", "vendor.log", "mps.raw"}) {
            assertTrue(name, new File(VariousTools.SDCARD_PCM_DUMP_DIR, name).isFile());
        }
        // The release after a long press must not act as a tap, so the dump state stays "".
        touch(MotionEvent.ACTION_UP, 50, 50);
        assertEquals("", DumpFiles.param("g_pcm_dump_state"));
    }

    @Test
    public void dragMovesWindowWithoutTapOrLongPress() {
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 150, 250);
        idle(ViewConfiguration.getLongPressTimeout());
        DisplayInfo display = DisplayManagerGlobal.getInstance().getDisplayInfo(0);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getLayoutParams();
        // The window position is the touch point minus half the display size; on a display 320
        // wide, the move to x 150 would give lp.x = 150 - 160 = -10.
        assertEquals(150 - display.logicalWidth / 2, lp.x);
        assertEquals(250 - display.logicalHeight / 2, lp.y);
        touch(MotionEvent.ACTION_UP, 150, 250);
        // After a drag, both the release and the long-press wait must do nothing: no dump state
        // and no toast.
        assertEquals("", DumpFiles.param("g_pcm_dump_state"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aSecondStartLeavesOneIcon() {
        int count = windows().size();
        // A second start must detach the old icon and leave the window count as it was, so the
        // icon is replaced rather than added again.
        service.startCommand(0, 2);
        idle(0);
        assertFalse(icon.isAttachedToWindow());
        assertEquals(count, windows().size());
    }

    @Test
    public void mainDestroyStopsServiceAndWindowGoes() {
        // Destroying MainActivity must stop the service, as the recorded stop intent shows; the
        // test then destroys the service itself and checks the icon has left the window manager.
        main.destroy();
        assertEquals(FloatingActivity.class.getName(),
                shadowOf(main.get()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(icon.isAttachedToWindow());
        assertFalse(windows().contains(icon));
    }
}
