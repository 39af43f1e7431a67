package com.obmemex.sdklibrary.adapter.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when the last row comes into view. The page count starts at 1 (the first page,
 * loaded by the caller) and goes up by one before each call, so the first call asks for page 2.
 * After a call it waits until the list has grown before calling again, or until loadFailed and then
 * a scroll by the user.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Item count when the last load was asked for; the list must grow past it before another load
     * fires.
     */
    private int previousTotal = 0;
    /**
     * Starts true so the first layout, showing the caller's first page, only records the count.
     */
    private boolean loading = true;
    private int currentPage = 1;
    private boolean failed = false;

    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // After a failed load only the user's own scroll asks again, not the layout pass that
        // taking the footer away brings.
        if (failed && dx == 0 && dy == 0) {
            return;
        }

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // True once the last row is visible. For example 20 rows, 5 on screen, first visible 15:
        // 20 - 5 <= 15.
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem) {
            failed = false;
            currentPage++;
            onLoadMore(currentPage);
            // Counted after the call, so a loading footer added there is not taken for new rows.
            previousTotal = mLinearLayoutManager.getItemCount();
            loading = true;
        }
    }

    /**
     * The page last asked for in onLoadMore failed: it is asked for again on the next scroll.
     */
    public void loadFailed() {
        // Undoes the increment so the next qualifying scroll asks for the same page again.
        currentPage--;
        // Lets the next scroll fire without waiting for the list to grow.
        loading = false;
        failed = true;
    }

    /**
     * The list was loaded again from its first page: counting starts again as in a new listener.
     */
    public void reset() {
        previousTotal = 0;
        loading = true;
        currentPage = 1;
        failed = false;
    }

    /**
     * 加载更多
     */
    public abstract void onLoadMore(int currentPage);
}
