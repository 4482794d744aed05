/*
 * Watches scroll events and calls LoadMoreCallback.onLoadMore when a downward scroll leaves the
 * last adapter position on screen.
 */
package com.torlanex.android.zuoyejun.listeners;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a list scrolled down shows its last item.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public interface LoadMoreCallback {
        void onLoadMore();
    }

    private LoadMoreCallback callback;

    public EndlessScrollListener(LoadMoreCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Upward or zero scrolls and a missing callback do nothing. Layout managers that are not
        // LinearLayoutManager are ignored below.
        if (dy <= 0 || callback == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // With 20 items, a last visible position of 19 triggers the load. The check repeats on
            // every downward scroll event, so onLoadMore can come more than once while the last
            // row stays visible.
            if (lastVisible >= layoutManager.getItemCount() - 1) {
                callback.onLoadMore();
            }
        }
    }
}
