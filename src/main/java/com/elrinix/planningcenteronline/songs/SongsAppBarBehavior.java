/*
 * Lets an app bar in a CoordinatorLayout scroll or be dragged only while scrolling is enabled. It
 * starts disabled, and setScrollingEnabled switches it at run time.
 */
package com.elrinix.planningcenteronline.songs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class SongsAppBarBehavior extends AppBarLayout.Behavior {
    private boolean scrollingEnabled = false;

    public SongsAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(
            CoordinatorLayout parent, AppBarLayout child,
            View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Returning false declines the nested scroll, so the app bar stays put for that gesture;
        // the flag is only checked when a gesture starts.
        if (scrollingEnabled) {
            return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // When disabled, the touch is not consumed, so dragging the app bar directly does nothing.
        if (scrollingEnabled) {
            return super.onTouchEvent(parent, child, ev);
        }
        return false;
    }

    public void setScrollingEnabled(boolean enabled) {
        this.scrollingEnabled = enabled;
    }
}
