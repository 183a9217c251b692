/*
 * Handles drags started from the add-item menu over the plan item list and tagged target views,
 * turning a drop into an AddPlanItemSelectedEvent. Views tagged as droppable are activated while
 * the drag is over them, and over the RecyclerView the child under the pointer is highlighted. On
 * drop the item type comes from the Bundle local state, and the sequence is resolved through the
 * optional PlanItemSequenceProvider: a row's position tag maps to its sequence, while gaps in the
 * list or a footer tagged 1 use the default sequence.
 */
package com.elrinix.planningcenteronline.plans.orderofservice;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.planningcenteronline.plans.orderofservice.events.AddPlanItemSelectedEvent;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OrderOfServiceFloatingActionMenuOnDragListener implements View.OnDragListener {

    private RecyclerView recyclerView;

    private View hoveredView;

    private PlanItemSequenceProvider sequenceProvider;

    public OrderOfServiceFloatingActionMenuOnDragListener(RecyclerView recyclerView, PlanItemSequenceProvider sequenceProvider) {
        this.recyclerView = recyclerView;
        this.sequenceProvider = sequenceProvider;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        int action = event.getAction();
        boolean consumed = false;
        // Every handled action returns true; returning true for ACTION_DRAG_STARTED is what makes
        // Android keep sending this view the later events of the drag.
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Do nothing
                consumed = true;
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // When present the tag must be a Boolean, because it is cast and unboxed.
                if (view.getTag(R.id.FLOATING_ACTION_MENU_DROPPABLE_TARGET_KEY) != null
                        && (boolean) view.getTag(R.id.FLOATING_ACTION_MENU_DROPPABLE_TARGET_KEY)) {
                    view.setActivated(true);
                }
                if (view instanceof RecyclerView) {
                    highlightAt(event.getX(), event.getY());
                }
                consumed = true;
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                view.setActivated(false);
                if (view instanceof RecyclerView) {
                    clearHighlights();
                }
                consumed = true;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                if (view instanceof RecyclerView) {
                    highlightAt(event.getX(), event.getY());
                }
                consumed = true;
                break;
            // The type is read from the Bundle local state set by the add-item fragment's
            // long-click listener and is posted on the global BusProvider bus, unlike taps, which
            // use the fragment's scoped bus.
            case DragEvent.ACTION_DROP:
                Bundle shadowExtras = (Bundle) event.getLocalState();
                // 1 is the fallback whenever no provider is set or the view is neither the list
                // nor a footer tagged 1.
                int sequence = 1;
                // Dropping somewhere inside RecyclerView
                if (view instanceof RecyclerView) {
                    clearHighlights();
                    // Event coordinates are relative to the view receiving the drag, here the
                    // RecyclerView itself, which is the space findChildViewUnder expects.
                    View itemView = findItemAt(event.getX(), event.getY());
                    // Dropping near an existing Plan Item, insert there
                    if (itemView != null && itemView.getTag(R.id.FLOATING_ACTION_MENU_VIEW_POSITION_KEY) != null) {
                        if (sequenceProvider != null) {
                            sequence = sequenceProvider.getSequenceAt((int) itemView.getTag(R.id.FLOATING_ACTION_MENU_VIEW_POSITION_KEY));
                        } else {
                            sequence = 1;
                        }
                    // Dropping in one of the inert areas at the end of the list, insert at the blank end position
                    } else {
                        if (sequenceProvider != null) {
                            sequence = sequenceProvider.getDefaultSequence();
                        } else {
                            sequence = 1;
                        }
                    }
                // Dropping atop the footer view
                } else if (view.getTag(R.id.FLOATING_ACTION_MENU_FOOTER_TARGET_KEY) != null
                        && (int) view.getTag(R.id.FLOATING_ACTION_MENU_FOOTER_TARGET_KEY) == 1) {
                    if (sequenceProvider != null) {
                        sequence = sequenceProvider.getDefaultSequence();
                    } else {
                        sequence = 1;
                    }
                }
                // Bus event to cause addition (either at end or in position for onscreen positions)
                BusProvider.getBus().post(new AddPlanItemSelectedEvent(
                        (String) shadowExtras.get("floating_action_menu_item_type"),
                        sequence));
                // Clears the activated state of the drop target; ACTION_DRAG_ENDED clears it as
                // well for views that saw no drop.
                view.setActivated(false);
                consumed = true;
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                view.setActivated(false);
                consumed = true;
                break;
        }
        return consumed;
    }

    /**
     * Deactivates every attached child and then activates only the one under the pointer, so at
     * most one row is highlighted; with no child under the point it clears everything.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void highlightAt(float x, float y) {
        hoveredView = recyclerView.findChildViewUnder(x, y);
        if (hoveredView != null) {
            for (int i = recyclerView.getChildCount() - 1; i >= 0; i--) {
                View child = recyclerView.getChildAt(i);
                ViewCompat.setActivated(child, false);
            }
            ViewCompat.setActivated(hoveredView, true);
        } else {
            clearHighlights();
        }
    }

    private void clearHighlights() {
        for (int i = recyclerView.getChildCount() - 1; i >= 0; i--) {
            View child = recyclerView.getChildAt(i);
            ViewCompat.setActivated(child, false);
        }
    }

    /**
     * Returns null when the point is over no child, such as the empty area below the last row,
     * which sends the drop to the default sequence.
     */
    private View findItemAt(float x, float y) {
        // Convert coordinate to view
        View target = recyclerView.findChildViewUnder(x, y);
        if (target != null) {
            // Find the item view containing it
            return recyclerView.findContainingItemView(target);
        }
        return null;
    }
    /**
     * Lets the list owner turn a row's position tag into a plan sequence and supply the sequence
     * for end-of-list and footer drops; without a provider every drop uses 1.
     */
    public interface PlanItemSequenceProvider {
        int getSequenceAt(int position);
        int getDefaultSequence();
    }

}
