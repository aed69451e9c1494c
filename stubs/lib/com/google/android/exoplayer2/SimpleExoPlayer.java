/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer. It decodes nothing: it keeps the playback state,
 * whether to play when ready, the position it was put at, and the volume. The duration is
 * C.TIME_UNSET (not known) unless setDuration gives it.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer implements ExoPlayer {

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long position;
    private long duration = C.TIME_UNSET;
    private float volume = 1f;

    public SimpleExoPlayer() {
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** Prepares the media; nothing is decoded, so the player is ready at once. */
    public void prepare(MediaSource mediaSource) {
        playbackState = STATE_READY;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /** The current position in milliseconds. */
    public long getCurrentPosition() {
        return position;
    }

    public void seekTo(long positionMs) {
        position = positionMs < 0 ? 0 : positionMs;
    }

    /** The duration in milliseconds, or C.TIME_UNSET when it is not known. */
    public long getDuration() {
        return duration;
    }

    /** Stand-in only: the duration of the media, when a test knows it. */
    public void setDuration(long durationMs) {
        this.duration = durationMs;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /** Stops and frees the player; it goes back to STATE_IDLE. */
    public void release() {
        playWhenReady = false;
        playbackState = STATE_IDLE;
    }
}
