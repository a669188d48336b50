/*
 * Single-letter log priorities; ThreadtimeLog maps a line's priority letter to one of these with
 * valueOf.
 */
package com.android.frameworks.gofservicetests.utils.log;

public enum LogPriority {
    V, D, I, W, E, F, S
}
