/*
 * Draws a horizontal divider below each visible child of a RecyclerView, on top of the children,
 * spanning the width inside the parent's horizontal padding.
 */
package com.elrinix.planningcenteronline.media;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator;

public class MediaRecyclerListItemDecorator extends DefaultRecyclerViewItemDecorator {

    public MediaRecyclerListItemDecorator(Context context) {
        super(context);
    }

    /**
     * Left empty so nothing is drawn beneath the children; all drawing happens in onDrawOver.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts at the outer edge of the child's bottom margin. For example, a
            // bottom of 120, a margin of 8 and a 2 px divider give bounds from 128 to 130.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            drawDivider(canvas, i, childCount);
        }
    }

}
