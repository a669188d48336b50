/*
 * Checks that the factory-test home's fifteen-mode button starts FifteenModeHomeActivity. The
 * target is read from the intent Robolectric records as the next started activity, so no second
 * screen is actually launched.
 */
package com.sec.android.app.audiocoredebug.testhelper.factorytest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.sec.android.app.audiocoredebug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FactoryTestHomeActivityTest {
    @Test
    public void opensFifteenModeScreen() {
        FactoryTestHomeActivity home = Robolectric.buildActivity(FactoryTestHomeActivity.class).setup().get();
        // performClick runs the button's listener right away on the test thread.
        home.findViewById(R.id.btn_factorytest_15mode).performClick();
        assertEquals(FifteenModeHomeActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
