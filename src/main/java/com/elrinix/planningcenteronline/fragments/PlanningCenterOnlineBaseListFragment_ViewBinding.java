/*
 * Binds the four empty-state views of PlanningCenterOnlineBaseListFragment by looking up each id
 * in the source view and writing the result into the fragment's field; a missing id leaves that
 * field null. unbind clears only the held target reference, and the views already assigned stay on
 * the fragment.
 */
package com.elrinix.planningcenteronline.fragments;

import android.view.View;

import butterknife.Unbinder;

import com.elrinix.PlanningCenter.R;

public class PlanningCenterOnlineBaseListFragment_ViewBinding implements Unbinder {
    private PlanningCenterOnlineBaseListFragment target;

    public PlanningCenterOnlineBaseListFragment_ViewBinding(PlanningCenterOnlineBaseListFragment target, View source) {
        this.target = target;

        target.emptyStateNotLoadingView1 = source.findViewById(R.id.empty_state_not_loading_1);
        target.emptyStateNotLoadingView2 = source.findViewById(R.id.empty_state_not_loading_2);
        target.emptyStateLoadingView1 = source.findViewById(R.id.empty_state_loading_1);
        target.emptyStateLoadingView2 = source.findViewById(R.id.empty_state_loading_2);
    }

    @Override
    public void unbind() {
        target = null;
    }
}
