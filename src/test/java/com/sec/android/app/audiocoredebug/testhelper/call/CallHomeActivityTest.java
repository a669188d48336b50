/*
 * Checks that CallHomeActivity's three buttons start their screens; both manual-call buttons open
 * CallManualActivity and differ only in the "call_type" extra.
 */
package com.sec.android.app.audiocoredebug.testhelper.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sec.android.app.audiocoredebug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallHomeActivityTest {

    @Test
    public void opensTheThreeCallScreens() {
        CallHomeActivity activity = Robolectric.buildActivity(CallHomeActivity.class).setup().get();
        int[] ids = {R.id.btn_call_cp, R.id.btn_call_vowifi, R.id.btn_call_incoming};
        Class<?>[] screens = {CallManualActivity.class, CallManualActivity.class, CallIncomingActivity.class};
        // null is expected where the intent has no such extra, so an extra set on those buttons
        // would fail the test.
        String[] callTypes = {null, "vowifi", null};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(callTypes[i], started.getStringExtra("call_type"));
        }
    }
}
