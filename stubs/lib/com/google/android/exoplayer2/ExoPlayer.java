/*
 * Stand-in for ExoPlayer 2's ExoPlayer interface: the playback states.
 */
package com.google.android.exoplayer2;

public interface ExoPlayer {

    /** No media is prepared. */
    int STATE_IDLE = 1;
    /** The media is loading. */
    int STATE_BUFFERING = 2;
    /** The media can be played from the current position. */
    int STATE_READY = 3;
    /** Playback has reached the end. */
    int STATE_ENDED = 4;
}
