/*
 * Drives paged loading for a RecyclerView with a linear layout. Each scroll first passes dy to an
 * InviteFriendsBanner, then calls the subclass's onLoadMore with the next page number when few
 * items remain below the visible ones. loading stays true from a request until the adapter's item
 * count grows, so each page is requested once.
 */
package com.br.daldatia.ferramentas;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.br.daldatia.fragments.InviteFriendsBanner;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Item count when the last page arrived; a larger count ends the loading state.
     */
    private int previousTotalItemCount = 0;
    /**
     * Starts true; the first callback that sees any items clears it and records their count.
     */
    private boolean loading = true;
    private int visibleThreshold = 5;
    /**
     * Incremented before onLoadMore, so the first request asks for page 2.
     */
    private int currentPage = 1;

    private LinearLayoutManager layoutManager;
    private InviteFriendsBanner scrollListener;

    public static String TAG = EndlessScrollListener.class.getSimpleName();

    public EndlessScrollListener(LinearLayoutManager layoutManager, InviteFriendsBanner scrollListener) {
        this.layoutManager = layoutManager;
        this.scrollListener = scrollListener;
    }
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        this.scrollListener.onScrolled(dy);
        this.visibleItemCount = recyclerView.getChildCount();
        this.totalItemCount = layoutManager.getItemCount();
        this.firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (loading) {
            if (totalItemCount > previousTotalItemCount) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }
        }
        // Example: 30 items, 8 on screen, first visible at 17. Then 30 - 8 = 22 <= 17 + 5 = 22, so
        // the next page is requested.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            currentPage++;

            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page);
}
