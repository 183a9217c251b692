/*
 * Single callback moving an item between two positions, returning a boolean.
 */
package com.elrinix.planningcenteronline.plans.orderofservice;

public interface OrderOfServiceItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);


}
