/*
 * Draws a copy of the nearest pinned-type item at the top of a vertical LinearLayoutManager list
 * and pushes it up as the next pinned item arrives. onDraw runs before the children are drawn: it
 * picks the header position, builds and measures a separate view holder for it, computes stickyTop
 * and clips the canvas below the header. onDrawOver runs after the children: it restores that clip
 * and draws the header at stickyTop, so it needs onDraw to have run first in the same frame.
 * Nothing is drawn unless the adapter implements PinnedHeaderAdapter.
 */
package com.elrinix.planningcenteronline.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {
    RecyclerView.Adapter pinnedAdapter = null;
    View headerView = null;
    /**
     * A value of -1 means no header is built.
     */
    int headerPosition = -1;
    /**
     * Caches isPinned per view type. It is cleared on an adapter change or on invalidate().
     */
    Map<Integer, Boolean> headerTypeCache = new HashMap<>();

    private Rect stickyClipBounds;
    private int stickyTop;
    private int stickySaveCount = 0;

    private void updateAdapter(RecyclerView parent) {
        RecyclerView.Adapter newAdapter = parent.getAdapter();
        // The check compares references, so a new adapter drops the old header and cache.
        if (pinnedAdapter != newAdapter) {
            clearHeader();
            if (newAdapter instanceof PinnedHeaderAdapter) {
                pinnedAdapter = newAdapter;
            } else {
                pinnedAdapter = null;
            }
        }
    }

    private void measureHeader(RecyclerView parent) {
        updateAdapter(parent);
        if (pinnedAdapter == null) {
            return;
        }

        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) lm;
        if (layoutManager.getOrientation() != RecyclerView.VERTICAL) {
            return;
        }

        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // Walks back from the first visible item. With pinned items at 0 and 10 and position 14
        // first visible, the header is position 10.
        int newHeaderPosition = findHeaderPosition(firstVisibleItemPosition);
        if (newHeaderPosition < 0) {
            headerView = null;
            headerPosition = -1;
            return;
        }
        // The built view is reused while the position stays the same. Data changes at that
        // position show only after invalidate().
        if (headerPosition == newHeaderPosition) {
            return;
        }
        headerPosition = newHeaderPosition;

        int headerViewType = pinnedAdapter.getItemViewType(headerPosition);
        // A fresh holder is created outside RecyclerView's pool and bound, so the header is a
        // separate view from the on-screen item.
        RecyclerView.ViewHolder holder = pinnedAdapter.createViewHolder(parent, headerViewType);
        pinnedAdapter.bindViewHolder(holder, headerPosition);
        headerView = holder.itemView;

        ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams(layoutParams);
        }

        int widthMode = View.MeasureSpec.EXACTLY;
        // WRAP_CONTENT gets AT_MOST, a fixed height gets EXACTLY, and MATCH_PARENT gets EXACTLY at
        // the capped height.
        int heightMode = layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
                ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED;
        int heightSize = layoutParams.height >= 0 ? layoutParams.height : Integer.MAX_VALUE;

        if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            heightMode = View.MeasureSpec.EXACTLY;
        }

        // With a parent 800 tall and 16 padding at top and bottom, heights are capped at 768.
        int maxHeight = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
        if (heightSize > maxHeight) {
            heightSize = maxHeight;
        }

        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(),
                widthMode);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(heightSize, heightMode);

        headerView.measure(widthSpec, heightSpec);
        // The header is laid out at 0,0. Its screen place comes from the translate in onDrawOver.
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }

    private void clearHeader() {
        headerView = null;
        headerPosition = -1;
        headerTypeCache.clear();
    }

    private int findHeaderPosition(int adapterPosition) {
        // An empty list reports a first visible position of -1, so the loop is skipped and -1 is
        // returned.
        if (adapterPosition > pinnedAdapter.getItemCount()) {
            return -1;
        }
        for (int i = adapterPosition; i >= 0; i--) {
            int viewType = pinnedAdapter.getItemViewType(i);
            if (isPinnedViewType(viewType)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A child without an adapter position is treated as not a header.
     */
    private boolean isHeaderAt(RecyclerView parent, View child) {
        int adapterPosition = parent.getChildAdapterPosition(child);
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        return isPinnedViewType(pinnedAdapter.getItemViewType(adapterPosition));
    }

    private boolean isPinnedViewType(int viewType) {
        if (!headerTypeCache.containsKey(viewType)) {
            headerTypeCache.put(viewType, ((PinnedHeaderAdapter) pinnedAdapter).isPinned(viewType));
        }
        return headerTypeCache.get(viewType);
    }

    public void invalidate() {
        clearHeader();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        measureHeader(parent);
        if (headerView != null) {
            // The header was laid out at 0, so this equals its height. For a 48-pixel header the
            // probe sits at y=49.
            int checkHeaderPos = headerView.getTop() + headerView.getHeight();
            int checkX = c.getWidth() / 2;
            int checkY = checkHeaderPos + 1;
            View viewAtUnderHeader = parent.findChildViewUnder(checkX, checkY);
            boolean shouldDraw = isHeaderAt(parent, viewAtUnderHeader);
            if (shouldDraw) {
                // When the next pinned item is under the probe, the header is pushed up. A next
                // header with top 30 gives stickyTop -18.
                stickyTop = viewAtUnderHeader.getTop() - headerView.getHeight();
            } else {
                stickyTop = 0;
            }

            stickyClipBounds = c.getClipBounds();
            // The children are then drawn only below the header's bottom edge, and onDrawOver
            // removes the clip.
            stickyClipBounds.top = stickyTop + headerView.getHeight();
            stickySaveCount = c.save();
            c.clipRect(stickyClipBounds); // keep items from drawing under the header
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (headerView == null) {
            return;
        }
        // The count is zeroed so that a call without a prior onDraw does not restore again.
        if (stickySaveCount > 0) {
            c.restoreToCount(stickySaveCount); // drop the clip from onDraw so the header can be drawn
            stickySaveCount = 0;
        }
        c.save();
        c.translate(parent.getPaddingLeft(), stickyTop);
        headerView.draw(c);
        c.restore();
    }

    /**
     * Adapters implement this to mark which view types are pinned.
     */
    public interface PinnedHeaderAdapter {
        boolean isPinned(int viewType);
    }
}
