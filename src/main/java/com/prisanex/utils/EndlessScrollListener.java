/*
 * Asks for the next page when a grid is scrolled near its end, then waits for the item count to
 * grow before asking again. With 20 items and the last visible at position 15, 15 + 5 >= 20, so
 * onLoadMore(1, 20) runs and loading is set. Once the count reaches 40, loading clears and the
 * check is armed again.
 */
package com.prisanex.utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once each time the list scrolls to within visibleThreshold items of its end
 * after it has grown. A shrinking list starts over.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private final GridLayoutManager layoutManager;
    private final int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();
        // A smaller count restarts paging from page 0. Only an empty list sets loading, so its
        // first growth counts as a fresh load.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }
        // loading starts true, so nothing is requested until items first appear.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && lastVisibleItemPosition + visibleThreshold >= totalItemCount) {
            loading = true;
            onLoadMore(++currentPage, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
