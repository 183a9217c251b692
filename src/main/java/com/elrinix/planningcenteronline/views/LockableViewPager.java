/*
 * A ViewPager whose swiping can be switched off with setSwipeLocked. While locked, the scroll
 * check, the interception and the touch handling all return false, so the pager neither pages by
 * gesture nor consumes the gesture.
 */
package com.elrinix.planningcenteronline.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager
{
    /**
     * Defaults to false, so the pager swipes normally until it is locked.
     */
    private boolean swipeLocked;

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reporting no horizontal scroll lets enclosing views treat the locked pager as unable to
        // scroll.
        if (swipeLocked) return false;
        return super.canScrollHorizontally(direction);
    }

    public boolean getSwipeLocked() {
        return swipeLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (swipeLocked) return false;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeLocked) return false;
        return super.onTouchEvent(event);
    }

    public void setSwipeLocked(boolean lock) {
        swipeLocked = lock;
    }

}
