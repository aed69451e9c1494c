/*
 * Stand-in for Toro's (toro-ext-exoplayer2) PlayerCallback: what an ExoPlayerView reports about
 * its player.
 */
package im.ene.toro.exoplayer2;

public interface PlayerCallback {

    /** The player's state changed; playbackState is one of ExoPlayer.STATE_*. */
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    /** The player failed; returns whether the error was handled. */
    boolean onPlayerError(Exception error);
}
