/*
 * A pull-to-refresh layout that hands a gesture back to its children once the finger has moved
 * sideways farther than the system touch slop. The touch-down sets downX, and each later move is
 * measured against it.
 */
package com.elrinix.planningcenteronline.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class HorizontalScrollingAwareSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * The scaled touch slop in pixels. Sideways movement up to this distance still counts as part
     * of a possible pull.
     */
    private final int touchSlop;
    private float downX;

    public HorizontalScrollingAwareSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                MotionEvent actionDown = MotionEvent.obtain(event);
                downX = actionDown.getX();
                actionDown.recycle();
                break;
            // Each move is checked again against the touch-down point. Nothing is remembered
            // between moves, so drifting back within the slop lets the superclass intercept again.
            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(event.getX() - downX);
                if (deltaX > touchSlop) {
                    // Returning false without calling the superclass leaves this move with the
                    // child.
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
