/*
 * Stand-in for Toro's (toro-ext-exoplayer2) ExoPlayerViewHolder: a ToroAdapter row that holds an
 * ExoPlayerView (playerView, found with findVideoView) and plays getMediaSource() in it. Toro
 * calls preparePlayer and start on the row it picks; the player is released when the row leaves
 * the window.
 */
package im.ene.toro.exoplayer2;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.source.MediaSource;

import im.ene.toro.ToroAdapter;

public abstract class ExoPlayerViewHolder extends ToroAdapter.ViewHolder {

    private static final String TAG = "ExoPlayerViewHolder";

    protected final ExoPlayerView playerView;

    public ExoPlayerViewHolder(View itemView) {
        super(itemView);
        playerView = findVideoView(itemView);
        if (playerView == null) {
            throw new NullPointerException("A valid ExoPlayerView is required.");
        }
    }

    /** The row's player view. */
    protected abstract ExoPlayerView findVideoView(View itemView);

    /** The media to play; null while there is none. */
    protected abstract MediaSource getMediaSource();

    /** Shows the row's item. */
    protected abstract void onBind(RecyclerView.Adapter adapter, Object item);

    /** An id for the media of this row. */
    public abstract String getMediaId();

    @Override
    public final void bind(RecyclerView.Adapter adapter, Object item) {
        onBind(adapter, item);
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
        playerView.releasePlayer();
    }

    /** Prepares a player for getMediaSource(); it plays at once when playWhenReady. */
    public void preparePlayer(boolean playWhenReady) {
        try {
            playerView.setMediaSource(getMediaSource(), playWhenReady);
        } catch (ParserException e) {
            Log.w(TAG, "Cannot prepare the player: " + e.getMessage());
        }
    }

    public void start() {
        playerView.start();
    }

    public void pause() {
        playerView.pause();
    }

    public void releasePlayer() {
        playerView.releasePlayer();
    }

    public boolean isPlaying() {
        return playerView.isPlaying();
    }

    /** Volume from 0 (mute) to 1. */
    public void setVolume(float volume) {
        playerView.setVolume(volume);
    }
}
