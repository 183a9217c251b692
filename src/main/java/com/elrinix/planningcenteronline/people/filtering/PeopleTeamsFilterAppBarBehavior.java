/*
 * An AppBarLayout behavior that ignores nested scrolls and direct drags while a flag is off, and
 * acts as the standard behavior once it is on.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class PeopleTeamsFilterAppBarBehavior extends AppBarLayout.Behavior {

    /**
     * Starts false, so the app bar stays fixed until setScrollingEnabled(true) is called.
     */
    private boolean scrollingEnabled = false;

    public PeopleTeamsFilterAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        if (scrollingEnabled) {
            return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
        }
        // Declining the nested scroll means the app bar will not collapse or expand while the list
        // scrolls.
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (scrollingEnabled) {
            return super.onTouchEvent(parent, child, ev);
        }
        // Returning false leaves the touch unhandled, so dragging the app bar does nothing.
        return false;
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }
}
