/*
 * Lets the fragment stop the header from collapsing or expanding while the filter sheet is open:
 * one flag decides whether drags are passed to the standard AppBarLayout handling.
 */
package com.elrinix.planningcenteronline.people;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/* AppBarLayout Behavior whose nested scrolling and touch handling can be switched off. */
public class PeopleIndexAppBarBehavior extends AppBarLayout.Behavior {

    /**
     * Starts false, so the header is fixed until setScrollEnabled(true) is called, as the fragment
     * does right after building it.
     */
    private boolean scrollEnabled = false;

    public PeopleIndexAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child,
                                       View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Returning false refuses the nested scroll, so list scrolling leaves the header where it
        // is.
        return scrollEnabled && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // While disabled, direct drags on the header itself are ignored too.
        return scrollEnabled && super.onTouchEvent(parent, child, ev);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
