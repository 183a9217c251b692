package com.elrinix.planningcenteronline.plans.orderofservice;

/**
 * Implemented by rows that react to the start and the end of a drag.
 */
public interface OrderOfServiceItemTouchHelperViewHolder {

    /**
     * callback triggered when the user has finished dragging the item
     */
    void onItemSelected();

    /**
     * callback triggered when the user starts dragging the item
     */
    void onItemClear();

}
