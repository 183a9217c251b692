/*
 * Sets its GridLayoutManager's span count to as many fixed-width columns as the measured width
 * holds, then passes an adapter that implements AutoFitInterface a value derived from the
 * resulting column width.
 */
package com.elrinix.planningcenteronline.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridLayoutRecyclerView extends RecyclerView {

    private int columnWidth;

    public AutoFitGridLayoutRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public AutoFitGridLayoutRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoFitGridLayoutRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = new int[]{
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            // Read from the standard columnWidth attribute. It is -1 when the attribute is absent
            // and stays 0 when the view is built in code; either value turns fitting off in
            // onMeasure.
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        if (getLayoutManager() == null || !(getLayoutManager() instanceof GridLayoutManager)
                || columnWidth <= 0) {
            return;
        }
        // Example: measured width 1000 and column width 300 give 3 spans, and 1000 / 3 / 2 = 166
        // is passed to the adapter; a width of 300 or less gives 1 span.
        int spanCount = getMeasuredWidth() > columnWidth ? getMeasuredWidth() / columnWidth : 1;
        if (((GridLayoutManager) getLayoutManager()).getSpanCount() != spanCount) {
            ((GridLayoutManager) getLayoutManager()).setSpanCount(spanCount);
        }

        // Called on every measure pass, even when the span count did not change.
        if (getAdapter() != null && getAdapter() instanceof AutoFitInterface) {
            ((AutoFitInterface) getAdapter()).onColumnWidthChanged((getMeasuredWidth() / spanCount) / 2);
        }

    }

    public interface AutoFitInterface {
        void onColumnWidthChanged(int padding);
    }
}
