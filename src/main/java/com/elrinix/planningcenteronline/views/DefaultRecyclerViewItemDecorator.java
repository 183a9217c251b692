/*
 * Paints a divider drawable under every visible RecyclerView child, taken from the theme's
 * listDivider or from a given drawable resource, with a per-index hook for subclasses.
 */
package com.elrinix.planningcenteronline.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DefaultRecyclerViewItemDecorator extends RecyclerView.ItemDecoration {

    protected Drawable divider;

    public DefaultRecyclerViewItemDecorator(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    public DefaultRecyclerViewItemDecorator(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
    }

    /**
     * Runs before the children are drawn, so dividers sit underneath them; no item offsets are
     * reserved here, so each divider fills the space just below the child's bottom margin.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            // Bounds are set on the shared drawable just before drawDivider, so an override that
            // draws must do so within that call or set the bounds again.
            divider.setBounds(left, top, right, bottom);

            drawDivider(c, i, childCount);
        }
    }

    /**
     * Receives the child's position among the visible children and their count, so a subclass can
     * skip, for example, the last one.
     */
    protected void drawDivider(Canvas c, int index, int count) {
        divider.draw(c);
    }
}
