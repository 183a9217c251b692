/*
 * Adds the same spacing on all four sides of every RecyclerView item; spacing starts at 0, so the
 * decoration adds no offset until setSpacing is called.
 */
package com.elrinix.planningcenteronline.media;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MediaTypeGridRecyclerViewItemDecorator extends RecyclerView.ItemDecoration {

    private int spacing;

    public MediaTypeGridRecyclerViewItemDecorator() {
        this.spacing = 0;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Each item gets the full spacing on each side, so neighbours sit 2 × spacing apart: a
        // spacing of 8 px gives a 16 px gap between items and 8 px at the outer edge.
        outRect.top = spacing;
        outRect.bottom = spacing;
        outRect.left = spacing;
        outRect.right = spacing;
    }
}
