package com.elrinix.planningcenteronline.fragments;

/**
 * A screen whose content sits in a pull-to-refresh container.
 */
public interface SwipeRefreshable {

    void setRefreshing(boolean refreshing);

    void setSwipeEnabled(boolean enabled);
}
