package com.elrinix.planningcenteronline.fragments;

import androidx.fragment.app.FragmentManager;

/**
 * Reports the fragment's screen to the activity again whenever its child back stack changes.
 */
class BaseFragmentBackStackListener implements FragmentManager.OnBackStackChangedListener {

    private final PlanningCenterOnlineBaseFragment fragment;

    BaseFragmentBackStackListener(PlanningCenterOnlineBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBackStackChanged() {
        if (fragment.isAdded()) {
            fragment.updateNavigationState();
        }
    }
}
