package com.sec.android.app.audiocoredebug.testhelper.playback;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A started screen whose views the tests tap, type into and read; its tests run under Robolectric. */
@RunWith(RobolectricTestRunner.class)
abstract class Screen<A extends Activity> {
    final A activity;
    private final ActivityController<A> controller;

    Screen(Class<A> screen) {
        this(Robolectric.buildActivity(screen).setup());
    }

    Screen(ActivityController<A> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** The user leaves the screen and Android destroys it. */
    void leave() {
        controller.pause().stop().destroy();
    }

    void click(int... ids) {
        for (int id : ids)
            activity.findViewById(id).performClick();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    void seek(int id, int progress) {
        ((SeekBar) activity.findViewById(id)).setProgress(progress);
    }
}
