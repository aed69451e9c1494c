/*
 * Stand-in for ExoPlayer 2's constants class C: only TIME_UNSET, the value of a time that is not
 * known (such as the duration of media nothing has decoded).
 */
package com.google.android.exoplayer2;

public final class C {

    /** A time (in milliseconds) that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
