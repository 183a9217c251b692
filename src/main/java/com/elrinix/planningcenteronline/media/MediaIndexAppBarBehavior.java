/*
 * An app bar behavior that ignores nested scrolls and touch drags until setScrollingEnabled(true)
 * is called, and after that defers to the standard AppBarLayout behavior.
 */
package com.elrinix.planningcenteronline.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class MediaIndexAppBarBehavior extends AppBarLayout.Behavior {
    /**
     * Starts false, so the app bar stays fixed until scrolling is turned on.
     */
    private boolean scrollingEnabled = false;

    public MediaIndexAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Returning false declines the nested scroll, so the app bar does not react to the
        // scrolling child.
        if (scrollingEnabled) {
            return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // Returning false leaves the touch event unconsumed, so dragging the app bar itself does
        // nothing.
        if (scrollingEnabled) {
            return super.onTouchEvent(parent, child, ev);
        } else {
            return false;
        }

    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }
}
