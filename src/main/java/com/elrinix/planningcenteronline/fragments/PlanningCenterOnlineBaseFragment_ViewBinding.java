/*
 * Binds the four empty-state views of PlanningCenterOnlineBaseFragment. Each id is looked up in
 * the source view and the result is assigned to the fragment's field, which stays null when the id
 * is absent. unbind only drops the stored target and leaves the assigned views in place.
 */
package com.elrinix.planningcenteronline.fragments;

import android.view.View;

import butterknife.Unbinder;

import com.elrinix.PlanningCenter.R;

public class PlanningCenterOnlineBaseFragment_ViewBinding implements Unbinder {
    private PlanningCenterOnlineBaseFragment target;

    public PlanningCenterOnlineBaseFragment_ViewBinding(PlanningCenterOnlineBaseFragment target, View source) {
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
