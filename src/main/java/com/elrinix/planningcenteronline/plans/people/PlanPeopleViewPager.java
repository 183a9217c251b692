/*
 * Gates both touch paths on canScrollHorizontally in either direction, so a pager with no room to
 * scroll reports every event as not handled.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A {@link ViewPager} that only handles touch events while it can scroll
 * horizontally in at least one direction.
 */

public class PlanPeopleViewPager extends ViewPager {

    public PlanPeopleViewPager(Context context) {
        super(context);
    }

    public PlanPeopleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canScrollHorizontally(1) || canScrollHorizontally(-1)) {
            // Any exception thrown by the base handling is caught, and the event is then reported
            // as not handled.
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                // ignore
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScrollHorizontally(1) || canScrollHorizontally(-1)) {
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                // ignore
            }
        }
        return false;
    }

}
