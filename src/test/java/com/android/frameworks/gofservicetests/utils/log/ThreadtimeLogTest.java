/*
 * Checks ThreadtimeLog.parseLog. A logcat threadtime line (date, time, pid, tid, level letter, tag
 * and colon) gives back the text after the tag's colon as its message. A line of any other shape,
 * or one with an impossible date, gives null.
 */
package com.android.frameworks.gofservicetests.utils.log;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadtimeLogTest {

    @Test
    public void threadtimeLineGivesItsMessage() {
        ThreadtimeLog log = ThreadtimeLog.parseLog(
                "12-17 10:53:47.305  4321  4342 I TestRunner: started: testCase7(a.b.AudioSystemTest)");
        assertEquals("started: testCase7(a.b.AudioSystemTest)", log.getMessage());
        // Space-padded pids and a space between the tag and its colon still parse, and only the
        // text after the colon is kept.
        assertEquals("run started: 120 tests",
                ThreadtimeLog.parseLog("01-02 03:04:05.678   123   124 D Runner7 : run started: 120 tests")
                        .getMessage());
    }

    @Test
    public void linesThatAreNotThreadtimeGiveNull() {
        // The separator that logcat prints at the start of a buffer.
        assertNull(ThreadtimeLog.parseLog("--------- beginning of main"));
        assertNull(ThreadtimeLog.parseLog("com.android.frameworks.gofservicetests.audio.AudioTrackTest#testCase1"));
        // Everything else is well formed, so level letter X alone makes this line null.
        assertNull(ThreadtimeLog.parseLog("12-17 10:53:47.305  4321  4342 X TestRunner: started: x"));
        // matches the pattern, but month 13 is no date
        assertNull(ThreadtimeLog.parseLog("13-17 10:53:47.305  4321  4342 I TestRunner: started: x"));
    }
}
