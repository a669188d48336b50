/*
 * Runs a started service that shows a small draggable icon in an overlay window and uses it to
 * switch PCM dumping through VariousTools. Each start command inflates a fresh view, builds its
 * layout params and queues the add through MyHandler, so the view is attached in a later message
 * after onStartCommand returns. A touch listener on the view drives the gestures: a tap toggles
 * dumping and swaps the icon drawable, a press held past the long-press timeout copies the dump
 * directories into one target directory, and any drag moves the window. onDestroy detaches the
 * view if it is still attached.
 */
package com.sec.android.app.audiocoredebug;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;

import com.sec.android.app.audiocoredebug.tools.VariousTools;

import java.io.File;

public class FloatingActivity extends Service {

    private static String TAG = FloatingActivity.class.getSimpleName();
    private WindowManager mWindowManager = null;
    private View mWindowLayout =null;
    /**
     * Raw screen position of the last ACTION_DOWN; it is used only to seed mPreX and mPreY.
     */
    private int mDownX = 0;
    private int mDownY = 0;
    /**
     * Total distance travelled on each axis since the last ACTION_DOWN, summed as absolute steps,
     * so back-and-forth motion adds up instead of cancelling out.
     */
    private int mMoveX = 0;
    private int mMoveY = 0;
    /**
     * Raw position of the previous touch sample, the base for the next step added to mMoveX and
     * mMoveY.
     */
    private int mPreX = 0;
    private int mPreY = 0;
    private float mTouchSlop;
    /**
     * Set once CheckForLongPress has run for the current gesture; it keeps ACTION_UP from also
     * firing a click.
     */
    private boolean mHasPerformedLongPress;
    /**
     * Created once and reused, so removeCallbacks can match the exact Runnable that was posted.
     */
    private CheckForLongPress mPendingCheckForLongPress;
    DisplayManagerGlobal mDisplayManager;
    private WindowManager.LayoutParams windowParams;
    protected Context mContext;
    private VariousTools mVariousTools;
    final MyHandler mHandler = new MyHandler();
    /**
     * Dump state as toggled by taps; it outlives rebuilt views, so initView shows the matching
     * icon after a new start command.
     */
    private boolean mPcmDumpON = false;


    /**
     * Message what=1 adds the floating view; mWindowLayout and windowParams are read when the
     * message is handled, so it attaches whatever initView built last.
     */
    final class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.d(TAG, "add view");
                    mWindowManager.addView(mWindowLayout, windowParams);
                    break;
                default:
                    Log.d(TAG, "handleMessage: entry what=" + msg.what);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        mContext = this;
        mVariousTools = new VariousTools(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        // The icon of an earlier start command is taken down before a new one is made.
        if (mWindowLayout != null && mWindowLayout.isAttachedToWindow()) {
            mWindowManager.removeView(mWindowLayout);
        }
        // initView replaces mWindowLayout and windowParams, so the old view has to be removed
        // above while the field still points to it.
        initView();

        // Dropping any add still queued leaves a single add for the new view; two queued adds
        // would both pass the same view to addView.
        mHandler.removeMessages(1);
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        // Even with zero delay the add runs in a later turn of the message loop, not inside
        // onStartCommand.
        mHandler.sendMessageDelayed(msg, 0);

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until a new start intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * Builds a new view, reads the touch configuration and the display manager, and installs the
     * touch listener; it does not attach the view, which MyHandler does.
     */
    public void initView() {
        Log.d(TAG, "initView()");

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWindowLayout = inflater.inflate(R.layout.floating_window_layout, null);
        mWindowLayout.setFocusable(true);
        ViewConfiguration configuration = ViewConfiguration.get(mContext);
        mTouchSlop = configuration.getScaledTouchSlop();
        mDisplayManager = DisplayManagerGlobal.getInstance();

        windowParams = createLayoutParams();

        // The icon follows mPcmDumpON, so a rebuilt view keeps showing the current dump state.
        changeIcon(mPcmDumpON);

        mWindowLayout.setOnTouchListener((v, event) -> {
            DisplayInfo displayInfo;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture resets the summed movement and the long-press flag, then
                    // schedules the long-press check for the full system timeout.
                    mDownX = (int) event.getRawX();
                    mDownY = (int) event.getRawY();
                    mPreX = mDownX;
                    mPreY = mDownY;
                    mMoveX = 0;
                    mMoveY = 0;
                    mHasPerformedLongPress = false;
                    postCheckForLongClick(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int curX = (int) event.getRawX();
                    int curY = (int) event.getRawY();
                    // Example: moving from x=100 to 112 and back to 100 adds 12 + 12 = 24 to
                    // mMoveX, which already leaves the 20-pixel limit though the net shift is
                    // zero.
                    mMoveX += Math.abs(mPreX - curX);
                    mMoveY += Math.abs(mPreY - curY);
                    mPreX = curX;
                    mPreY = curY;
                    // Leaving the limit cannot be undone within a gesture, because the sums only
                    // grow until the next ACTION_DOWN.
                    if (!isWithinTouchSlop()) {
                        if (!mHasPerformedLongPress) {
                            // Moved beyond the touch slop, so remove the longpress check
                            removeLongPressCallback();
                        }
                    }
                    // The window follows the finger on every move, even inside the limit; x and y
                    // become the touch point's offset from the display center, e.g. touching (800,
                    // 1500) on a 1080 by 2400 display gives x=260, y=300. With no display info the
                    // window stays put.
                    if ((displayInfo = mDisplayManager.getDisplayInfo(Display.DEFAULT_DISPLAY)) != null) {
                        windowParams.x = curX - displayInfo.logicalWidth / 2;
                        windowParams.y = curY - displayInfo.logicalHeight / 2;
                        mWindowManager.updateViewLayout(mWindowLayout, windowParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!mHasPerformedLongPress) {
                        // This is a tap, so remove the longpress check
                        removeLongPressCallback();
                        // A tap counts only if both summed movements stayed under 20 pixels; a
                        // drag that ends before the long-press timeout does nothing more.
                        if (isWithinTouchSlop()) {
                            performOneClick();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (!mHasPerformedLongPress) {
                        // The gesture was cancelled, so remove the longpress check
                        removeLongPressCallback();
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling also
            // receives it.
            return false;
        });
    }

    private boolean isWithinTouchSlop() {
        return mMoveX < 20 && mMoveY < 20;
    }

    /**
     * Creates the layout parameters of the floating window.
     *
     * @return the window layout parameters
     */
    private WindowManager.LayoutParams createLayoutParams() {
        // An overlay window that never takes key focus, so key input goes to the app behind it,
        // with a transparent pixel format, starting at 200 by 200 pixels at (100, 100); the first
        // drag replaces x and y with center-relative offsets.
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);

        mLayoutParams.setTitle("Test Window");

        mLayoutParams.x = 100;

        mLayoutParams.y = 100;

        mLayoutParams.width = 200;

        mLayoutParams.height = 200;

        return mLayoutParams;
    }

    /**
     * Posts the shared CheckForLongPress to run after the system long-press timeout minus
     * longPressExclude milliseconds; the only caller passes 0, so the full timeout applies.
     */
    private void postCheckForLongClick(int longPressExclude) {
        mHasPerformedLongPress = false;

        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }

        mHandler.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout()
                - longPressExclude);
    }

    /**
     * Does nothing if no check was ever created; removing a Runnable that is not queued has no
     * effect.
     */
    private void removeLongPressCallback() {
        if (mPendingCheckForLongPress != null) {
            mHandler.removeCallbacks(mPendingCheckForLongPress);
        }
    }

    /**
     * Runs from the handler once the long-press timeout passes; it starts the directory copies and
     * always returns true, so CheckForLongPress marks the press as performed.
     */
    public boolean performLongClick() {
        Log.d("CLICK", "Long Click OK");
        copyDirectory();
        return true;
    }

    /**
     * Flips mPcmDumpON, passing 14 to setDump when turning on and 13 when turning off, shows a
     * toast, and then swaps the icon to match the new state.
     */
    private void performOneClick() {
        Log.d("CLICK", "One Click OK");
        if (!mPcmDumpON) {
            mPcmDumpON = true;
            mVariousTools.setDump(14);
            Toast.makeText(FloatingActivity.this, "Audio PCM Dump - ON ALL", Toast.LENGTH_SHORT).show();
        } else {
            mPcmDumpON = false;
            mVariousTools.setDump(13);
            Toast.makeText(FloatingActivity.this, "Audio PCM Dump - OFF ALL", Toast.LENGTH_SHORT).show();
        }
        changeIcon(mPcmDumpON);
    }

    private void changeIcon(boolean pcmDumpOn) {
        if (pcmDumpOn)
            mWindowLayout.setBackground(mContext.getResources().getDrawable(R.drawable.floating_icon));
        else
            mWindowLayout.setBackground(mContext.getResources().getDrawable(R.drawable.floating_icon_gray));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");

        // removeView throws for a view that is not attached, which is also the case when the
        // queued add never ran.
        if (mWindowLayout != null && mWindowLayout.isAttachedToWindow()) {
            mWindowManager.removeView(mWindowLayout);
        }
        super.onDestroy();
    }

    /**
     * Posted by postCheckForLongClick; if it runs before the finger lifts or leaves the limit, the
     * gesture is marked as a long press so ACTION_UP skips the click.
     */
    class CheckForLongPress implements Runnable {
        public void run() {
            if (performLongClick()) {
                mHasPerformedLongPress = true;
            }
        }
    }


    /**
     * Creates the target directory first; if mkdirs fails it logs and returns with no copies and
     * no toast. Each missing source directory is logged and skipped while the others are still
     * copied.
     */
    public void copyDirectory() {
        File local_system_music_dirs = new File(VariousTools.SYSTEM_PCM_DUMP_DIR);
        File local_vendor_music_dirs = new File(VariousTools.VENDOR_PCM_DUMP_DIR);
        File local_mps_music_dirs = new File(VariousTools.MPS_PCM_DUMP_DIR);
        File external_music_dirs = new File(VariousTools.SDCARD_PCM_DUMP_DIR);

        // Make External SD Directory
        if (!external_music_dirs.exists())
        {
            if (!external_music_dirs.mkdirs()) {
                Log.e(TAG, "Failed to create Audio PCM Directory in SD Card!!");
                return;
            }
        }

        if (local_system_music_dirs.exists()) {
            // Each source is handed to its own copyThread and started; all three write into the
            // same target directory.
            new VariousTools.copyThread(local_system_music_dirs, external_music_dirs).start();
        } else {
            Log.e(TAG, "Failed to open Audio PCM Dump Directory: " + local_system_music_dirs);
        }

        if (local_vendor_music_dirs.exists()) {
            new VariousTools.copyThread(local_vendor_music_dirs, external_music_dirs).start();
        } else {
            Log.e(TAG, "Failed to open Audio PCM Dump Directory: " + local_vendor_music_dirs);
        }

        if (local_mps_music_dirs.exists()) {
            new VariousTools.copyThread(local_mps_music_dirs, external_music_dirs).start();
        } else {
            Log.e(TAG, "Failed to create MPS PCM Dump Directory: " + local_mps_music_dirs);
        }

        // The toast follows the start calls at once, whether or not any source directory existed.
        Toast.makeText(FloatingActivity.this, "Audio PCM Dump - copy done!", Toast.LENGTH_SHORT).show();
    }

}
