package com.elrinix.planningcenteronline.fragments;

import androidx.fragment.app.FragmentManager;

/**
 * Reports the fragment's screen to the activity again whenever its child back stack changes.
 */
class BaseListFragmentBackStackListener implements FragmentManager.OnBackStackChangedListener {

    private final PlanningCenterOnlineBaseListFragment fragment;

    BaseListFragmentBackStackListener(PlanningCenterOnlineBaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBackStackChanged() {
        if (fragment.isAdded()) {
            fragment.updateNavigationState();
        }
    }
}
