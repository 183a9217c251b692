/*
 * Drives drag-to-reorder for the order-of-service list through RecyclerView's ItemTouchHelper.
 * Rows move only up or down, swiping is off, and the footer row can neither be dragged nor dropped
 * onto. A long press starts a drag only after setDragEnabled(true), and each accepted move is
 * passed to the adapter as a pair of positions. When a drag starts, onSelectedChanged stops the
 * refreshable's refreshing and raises or dims the row, and onChildDraw swaps in the dragging
 * background each frame the row is held. clearView reverses each of these steps and turns
 * refreshing back on.
 */
package com.elrinix.planningcenteronline.plans.orderofservice;

import android.content.Context;
import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.fragments.SwipeRefreshable;

public class OrderOfServiceItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Receives each move as binding-adapter positions; the boolean it returns tells
     * ItemTouchHelper whether the move happened.
     */
    private OrderOfServiceItemTouchHelperAdapter adapter;
    /**
     * May be null; each use below checks for that first.
     */
    private SwipeRefreshable refreshable;
    private boolean dragEnabled = false;
    /**
     * Both elevations are read once in the constructor as pixel values from dimension resources,
     * and are used only on Lollipop or later, where views have a z.
     */
    private float nonDragElevation;
    private float dragElevation;

    public OrderOfServiceItemTouchHelperCallback(Context context,
                                                 OrderOfServiceItemTouchHelperAdapter adapter,
                                                 SwipeRefreshable refreshable) {
        this.adapter = adapter;
        this.refreshable = refreshable;
        nonDragElevation = context.getResources().getDimension(R.dimen.list_item_non_drag_state_z_value);
        dragElevation = context.getResources().getDimension(R.dimen.list_item_drag_state_z_value);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press starts a drag while dragging is enabled.
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags for both drag and swipe mean the footer can never start a drag.
        if (viewHolder instanceof PlanOrderOfServiceRecyclerAdapter.RecyclerFooterViewHolder) {
            return makeMovementFlags(0, 0);
        }
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Refusing a footer target keeps dragged rows above the footer, wherever the finger goes.
        if (target instanceof PlanOrderOfServiceRecyclerAdapter.RecyclerFooterViewHolder) {
            return false;
        }
        // Positions come from the binding adapter, so they index the adapter that bound each row.
        return adapter.onItemMove(source.getBindingAdapterPosition(),
                target.getBindingAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // no-op
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the start of a drag is handled here; its end arrives in clearView, which undoes
        // each step in turn.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            if (refreshable != null) {
                refreshable.setRefreshing(false);
            }
            if (viewHolder instanceof OrderOfServiceItemTouchHelperViewHolder) {
                ((OrderOfServiceItemTouchHelperViewHolder) viewHolder).onItemClear();
            }
            // On Lollipop and later the row's z is animated up to the drag elevation over 100 ms;
            // earlier platforms have no z, so an alpha of 0.6 marks the dragged row instead.
            if (AndroidRuntimeUtils.isLollipopOrLater()) {
                viewHolder.itemView.animate().z(dragElevation).setDuration(100);
            } else {
                viewHolder.itemView.setAlpha(0.6f);
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // ItemTouchHelper calls this once it is done with the row, so refreshing is turned back on
        // and the holder is told through onItemSelected, the counterpart of onItemClear at drag
        // start.
        if (refreshable != null) {
            refreshable.setRefreshing(true);
        }
        if (viewHolder instanceof OrderOfServiceItemTouchHelperViewHolder) {
            ((OrderOfServiceItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        // Header rows and ordinary rows have different normal backgrounds, so the one restored is
        // chosen by holder type.
        if (viewHolder instanceof PlanOrderOfServiceRecyclerAdapter.HeaderViewHolder) {
            // restore the normal background replaced during dragging
            viewHolder.itemView.setBackgroundResource(R.drawable.order_of_service_header_item_background);
        } else {
            // restore the normal background replaced during dragging
            viewHolder.itemView.setBackgroundResource(R.drawable.order_of_service_item_background);
        }
        // The z is set at once, not animated, so the row drops straight back to the resting
        // elevation.
        if (AndroidRuntimeUtils.isLollipopOrLater()) {
            viewHolder.itemView.setZ(nonDragElevation);
        } else {
            viewHolder.itemView.setAlpha(1.0f);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // super applies the dX/dY translation first; isCurrentlyActive is true only while the user
        // still holds the row, and clearView later replaces the dragging background.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (isCurrentlyActive) {
            // use the dragging background while the item is active
            viewHolder.itemView.setBackgroundResource(R.drawable.order_of_service_item_dragging_background);
        }
    }
}
