package com.elrinix.planningcenteronline.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrinix.planningcenteronline.views.MultiSwipeRefreshLayout;

/**
 * Wraps a screen's view in a MultiSwipeRefreshLayout. The pull gesture is judged on the given
 * swipeable children (ids inside the wrapped view); horizontalSwipe is for screens with swiping
 * tabs, whose horizontal drags must not start a refresh.
 */
public class SwipeRefreshWrapperDelegate {

    private final MultiSwipeRefreshLayout swipeRefreshLayout;

    public SwipeRefreshWrapperDelegate(Context context, View swipeRefreshableView, boolean horizontalSwipe, int... swipeableChildIds) {
        swipeRefreshLayout = new MultiSwipeRefreshLayout(context, horizontalSwipe);
        swipeRefreshLayout.addView(swipeRefreshableView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setSwipeableChildren(swipeableChildIds);
    }

    /**
     * The wrapping layout; this is what the fragment returns as its view.
     */
    public View getView() {
        return swipeRefreshLayout;
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }
}
