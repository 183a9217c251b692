/*
 * A DrawerLayout that never intercepts touches, so each touch reaches the children first. The
 * layout's own touch handling runs only when no child consumes the event.
 */
package com.elrinix.planningcenteronline.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class NonTouchInterceptingDrawerLayout extends DrawerLayout {

    public NonTouchInterceptingDrawerLayout(Context context) {
        super(context);
    }

    public NonTouchInterceptingDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonTouchInterceptingDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
