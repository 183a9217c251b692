/*
 * An EditText that turns down every request to bring a rectangle into view, so no enclosing scroll
 * view moves on its behalf.
 */
package com.elrinix.planningcenteronline.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class NonScrollingEditText extends AppCompatEditText {

    public NonScrollingEditText(Context context) {
        super(context);
    }

    public NonScrollingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollingEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
        // The superclass is skipped and false is returned for every request.
        return false;
    }
}
