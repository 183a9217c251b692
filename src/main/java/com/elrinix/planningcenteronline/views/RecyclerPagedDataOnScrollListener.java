/*
 * Asks for the next page whenever scrolling brings the end of a LinearLayoutManager list within
 * five items of view. loading blocks further requests until the item count grows past
 * lastItemCount. onLoadMore's return value becomes loading, so returning true waits for more items
 * and returning false allows another call on the next scroll. reset() returns to the start state.
 */
package com.elrinix.planningcenteronline.views;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerPagedDataOnScrollListener extends RecyclerView.OnScrollListener {

    private int lastItemCount = 0;
    /**
     * It starts true, so nothing is requested until the list first gains items.
     */
    private boolean loading = true;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A layout pass alone, which reports no movement, never triggers a load.
        if (dy == 0 && dx == 0) return;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int totalItemCount = recyclerView.getLayoutManager().getItemCount();
            // If the list shrinks, the baseline is lowered, and an emptied list waits for new
            // items.
            if (totalItemCount < lastItemCount) {
                this.lastItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }

            if (loading && totalItemCount > lastItemCount) {
                loading = false;
                lastItemCount = totalItemCount;
            }

            int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int visibleItemCount = recyclerView.getChildCount();

            // start loading before the last item is reached
            int visibleThreshold = 5;
            // With the first visible item at 12 and 8 children shown, 12+8+5=25, so a list of 25
            // items calls onLoadMore(25).
            if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
                // proactively get next page of results
                loading = onLoadMore(totalItemCount);
            }
        }
    }

    public void reset() {
        this.lastItemCount = 0;
        this.loading = true;
    }

    /**
     * Return true if a load was started, so no further call comes until the item count grows.
     */
    public abstract boolean onLoadMore(int totalITemCount);
}
