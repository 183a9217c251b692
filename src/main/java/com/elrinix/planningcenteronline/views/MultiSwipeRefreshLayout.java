package com.elrinix.planningcenteronline.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * This refresh layout applies its scroll-up test to several views set through
 * setSwipeableChildren. One of two touch modes is fixed at construction.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private View[] swipeableChildren;
    private boolean horizontalSwipe;
    private int touchSlop;
    private float downY;
    private float downX;
    private boolean horizontalScrollDetected;

    public MultiSwipeRefreshLayout(Context context, boolean horizontalSwipe) {
        super(context);
        this.horizontalSwipe = horizontalSwipe;
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    /**
     * A negative direction tests scrolling toward the top.
     */
    private static boolean canScrollUp(View view) {
        return ViewCompat.canScrollVertically(view, -1);
    }

    /**
     * As soon as one shown child is already at its top, this returns false and a refresh may
     * start. With no children set, or all null or hidden, it returns true and pull to refresh
     * never starts.
     */
    @Override
    public boolean canChildScrollUp() {
        if (swipeableChildren != null && swipeableChildren.length > 0) {
            for (View v : swipeableChildren) {
                if (v != null && v.isShown() && !canScrollUp(v)) {
                    return false;
                }
            }
        }
        return true;
    }

    // Once a gesture has been detected as a horizontal swipe, stop intercepting it
    // until the next ACTION_DOWN so it isn't taken as a pull to refresh.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (horizontalSwipe) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    MotionEvent actionDown = MotionEvent.obtain(event);
                    downX = actionDown.getX();
                    actionDown.recycle();
                    horizontalScrollDetected = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = Math.abs(event.getX() - downX);
                    // The flag keeps the rest of the gesture unintercepted even if the finger
                    // later comes back within the slop.
                    if (horizontalScrollDetected || deltaX > touchSlop) {
                        // we've detected that the user is attempting to scroll horizontally
                        horizontalScrollDetected = true;
                        return false;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // keep the parent from intercepting vertical scrolls of nested scrolling views
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    MotionEvent actionDown = MotionEvent.obtain(event);
                    downY = actionDown.getY();
                    actionDown.recycle();
                    break;
                case MotionEvent.ACTION_UP:
                    // release lock leaving it up to the parent to decide whether to intercept again
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    MotionEvent actionMove = MotionEvent.obtain(event);
                    float deltaY = Math.abs(actionMove.getY() - downY);
                    actionMove.recycle();
                    if (deltaY > touchSlop) {
                        // vertical swipe, keep the parent from intercepting the following events
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Call this after the children are in the hierarchy. Ids not found give null entries, which
     * canChildScrollUp skips. Calling with no ids makes canChildScrollUp always true.
     */
    public void setSwipeableChildren(final int... ids) {
        swipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            swipeableChildren[i] = findViewById(ids[i]);
        }
    }
}
