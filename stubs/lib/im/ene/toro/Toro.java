/*
 * Stand-in for Toro's Toro: registers a RecyclerView for automatic video playback. While a view
 * is registered, each time it settles (scroll idle, and once after register) the first
 * ExoPlayerViewHolder whose view is at least half visible is asked to prepare and start; the one
 * that ran before is paused. unregister stops watching and releases the visible players.
 */
package im.ene.toro;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import im.ene.toro.exoplayer2.ExoPlayerViewHolder;

public final class Toro {

    private static final Map<RecyclerView, Watcher> WATCHERS = new WeakHashMap<>();

    private Toro() {
    }

    /** Starts watching the view; registering it again only re-checks which player should run. */
    public static void register(RecyclerView view) {
        if (view == null) {
            throw new NullPointerException("view");
        }
        Watcher watcher = WATCHERS.get(view);
        if (watcher == null) {
            watcher = new Watcher();
            WATCHERS.put(view, watcher);
            view.addOnScrollListener(watcher);
        }
        view.post(watcher.dispatchLater(view));
    }

    /** Stops watching the view and releases the players of its attached rows. */
    public static void unregister(RecyclerView view) {
        if (view == null) {
            throw new NullPointerException("view");
        }
        Watcher watcher = WATCHERS.remove(view);
        if (watcher == null) {
            return;
        }
        view.removeOnScrollListener(watcher);
        watcher.active = null;
        for (int i = 0; i < view.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = view.getChildViewHolder(view.getChildAt(i));
            if (holder instanceof ExoPlayerViewHolder) {
                ((ExoPlayerViewHolder) holder).releasePlayer();
            }
        }
    }

    private static final class Watcher extends RecyclerView.OnScrollListener {

        ExoPlayerViewHolder active;

        Runnable dispatchLater(final RecyclerView view) {
            return new Runnable() {
                @Override
                public void run() {
                    if (WATCHERS.get(view) == Watcher.this) {
                        dispatch(view);
                    }
                }
            };
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                dispatch(view);
            }
        }

        private void dispatch(RecyclerView view) {
            ExoPlayerViewHolder candidate = null;
            Rect visible = new Rect();
            for (int i = 0; i < view.getChildCount() && candidate == null; i++) {
                View child = view.getChildAt(i);
                RecyclerView.ViewHolder holder = view.getChildViewHolder(child);
                if (holder instanceof ExoPlayerViewHolder && child.getHeight() > 0
                        && child.getLocalVisibleRect(visible)
                        && visible.height() * 2 >= child.getHeight()) {
                    candidate = (ExoPlayerViewHolder) holder;
                }
            }
            if (candidate != null && candidate == active && candidate.isPlaying()) {
                return;
            }
            if (active != null && active != candidate) {
                active.pause();
            }
            active = candidate;
            if (candidate != null) {
                candidate.preparePlayer(true);
                candidate.start();
            }
        }
    }
}
