/*
 * Draws the default list dividers between order-of-service rows but leaves out the divider after
 * the last child.
 */
package com.elrinix.planningcenteronline.plans.orderofservice;

import android.content.Context;
import android.graphics.Canvas;

import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator;

public class OrderOfServiceRecyclerItemDecorator extends DefaultRecyclerViewItemDecorator {

    public OrderOfServiceRecyclerItemDecorator(Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    protected void drawDivider(Canvas c, int index, int childCount) {
        // With childCount 5, indices 0 to 3 get a divider and index 4 gets none; with zero or one
        // child nothing is drawn.
        if (index < (childCount - 1)) {
            super.drawDivider(c, index, childCount);
        }
    }
}
