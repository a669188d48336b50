package com.sec.android.app.audiocoredebug.testhelper.playback;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A started screen whose views the tests tap, type into and read; its tests run under Robolectric. */
@RunWith(RobolectricTestRunner.class)
abstract class Screen<A extends Activity> {
    final A activity;

    Screen(Class<A> screen) {
        this(Robolectric.buildActivity(screen).setup().get());
    }

    Screen(A activity) {
        this.activity = activity;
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
