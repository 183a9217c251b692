/*
 * Linear layout manager that sizes the RecyclerView to its content by measuring every adapter item
 * during onMeasure. measureChild fetches each item from the recycler, binds it, measures it and
 * hands it back. It writes the width and height, margins included, into a shared two-slot array.
 * onMeasure adds up sizes along the scroll axis and takes the largest size across it. It keeps the
 * parent's size only on an axis whose spec is EXACTLY.
 */
package com.elrinix.planningcenteronline.plans;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyScheduleLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch buffer reused for every item: slot 0 holds the width and slot 1 the height, both
     * including margins.
     */
    private int[] childDimensions = new int[2];

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                              int heightSpec, int[] dimensions) {
        View view = recycler.getViewForPosition(position);
        // Binding before measuring lets the item's actual content decide its size.
        recycler.bindViewToPosition(view, position);
        if (view != null) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // The parent's padding is subtracted so the child spec matches the space the list
            // really offers.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), params.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), params.height);
            view.measure(childWidthSpec, childHeightSpec);
            dimensions[0] = view.getMeasuredWidth()
                    + params.leftMargin + params.rightMargin;
            dimensions[1] = view.getMeasuredHeight()
                    + params.bottomMargin + params.topMargin;
            // Handing the view back lets the normal layout pass reuse it.
            recycler.recycleView(view);
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {
        int scrollH;
        int scrollW;
        int width = 0;
        int height = 0;

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        width = View.MeasureSpec.getSize(widthSpec);
        height = View.MeasureSpec.getSize(heightSpec);

        // Horizontal adds the widths and keeps the tallest height. Vertical adds the heights and
        // keeps the widest width, so rows of 300x40, 320x60 and 310x50 measure 320 wide and 150
        // tall.
        if (getOrientation() == HORIZONTAL) {
            int totalHeight = 0;
            int totalWidth = 0;
            for (int index = 0; index < getItemCount(); index++) {
                measureChild(recycler, index, View.MeasureSpec.makeMeasureSpec(index,
                        View.MeasureSpec.UNSPECIFIED), heightSpec, childDimensions);
                totalWidth += childDimensions[0];
                // The first item sets the starting maximum, and later items can only raise it.
                totalHeight = index == 0 ? childDimensions[1] : totalHeight;
                if (totalHeight < childDimensions[1]) {
                    totalHeight = childDimensions[1];
                }
            }
            scrollW = totalWidth;
            scrollH = totalHeight;
        } else {
            int totalHeight = 0;
            int totalWidth = 0;
            for (int index = 0; index < getItemCount(); index++) {
                measureChild(recycler, index, widthSpec, View.MeasureSpec.makeMeasureSpec(index,
                        View.MeasureSpec.UNSPECIFIED), childDimensions);
                totalHeight += childDimensions[1];
                totalWidth = index == 0 ? childDimensions[0] : totalWidth;
                if (totalWidth < childDimensions[0]) {
                    totalWidth = childDimensions[0];
                }
            }
            scrollW = totalWidth;
            scrollH = totalHeight;
        }
        // With no items both totals stay 0, so an axis that is not EXACTLY measures 0. Under
        // AT_MOST the content size is used as it is.
        if (widthMode != View.MeasureSpec.EXACTLY) {
            width = scrollW;
        }

        if (heightMode != View.MeasureSpec.EXACTLY) {
            height = scrollH;
        }

        setMeasuredDimension(width, height);
    }

    protected MyScheduleLinearLayoutManager() {
        super(null);
    }
}
