/*
 * Base class for container fragments that host a single PlanFragment in the child container given
 * by getContainerId(), under the tag PlanFragment.CLASS_NAME. Every query method looks that child
 * up by its tag on each call, instead of keeping a reference. The plan id, edit mode,
 * sub-container and back-press queries return false or -1 when the child is missing or not
 * visible. isCurrentPlanLocked only checks that the child exists. A mode change pops the current
 * plan fragment and pushes a new one for the same plan.
 */
package com.elrinix.planningcenteronline.plans;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;

/**
 * Base class for container fragments that show a plan fragment in their own child container
 */
public abstract class BasePlanContainerFragment
        extends PlanningCenterOnlineBaseFragment
        implements MultipanePlanModeChangeHandler, CurrentPlanInfoProvider, PlanSubContainerAware {

    @Override
    public boolean isCurrentPlanLocked() {
        PlanFragment planFragment =
                (PlanFragment) getChildFragmentManager().findFragmentByTag(PlanFragment.CLASS_NAME);
        // Only checks that the fragment exists, so a hidden plan fragment still counts as locked.
        return planFragment != null;
    }

    @Override
    public void onPlanModeChanged(int serviceTypeId, int planId, int newPlanMode) {
        // pop the current plan fragment off the back stack and show a new one with the provided mode
        getChildFragmentManager().popBackStack();
        // A new plan fragment is given -1 as its pending position when the mode changes.
        int pendingScrollPosition = -1;
        showPlanFragment(serviceTypeId, planId, newPlanMode, pendingScrollPosition);

    }

    protected abstract int getContainerId();

    @Override
    public boolean isPlanInEditMode() {
        PlanFragment planFragment =
                (PlanFragment) getChildFragmentManager().findFragmentByTag(PlanFragment.CLASS_NAME);
        // A missing or hidden plan fragment is never reported as being in edit mode.
        if (planFragment == null || !planFragment.isVisible()) {
            return false;
        } else {
            return planFragment.isDirtyDetailShowing();
        }
    }

    @Override
    public int getCurrentPlanId() {
        PlanFragment planFragment =
                (PlanFragment) getChildFragmentManager().findFragmentByTag(PlanFragment.CLASS_NAME);
        if (planFragment != null && planFragment.isVisible()) {
            return planFragment.getPlanId();
        } else {
            // -1 stands for no visible plan.
            return -1;
        }
    }


    protected void showPlanFragment(int serviceTypeId, int planId, int planMode, int pendingPosition) {
        PlanFragment pendingPlanFragment = PlanFragment.newInstance(serviceTypeId, planId, planMode);
        pendingPlanFragment.setPendingPosition(pendingPosition);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.default_enter_animation, R.anim.default_exit_animation,
                R.anim.default_pop_enter_animation, R.anim.default_pop_exit_animation
        );
        // The tag lets every lookup in this class find the fragment. The back stack entry lets
        // onPlanModeChanged remove it again with popBackStack.
        ft.replace(getContainerId(), pendingPlanFragment, PlanFragment.CLASS_NAME);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public boolean isSubContainerShown() {
        PlanFragment planFragment =
                (PlanFragment) getChildFragmentManager().findFragmentByTag(PlanFragment.CLASS_NAME);
        return planFragment != null && planFragment.isVisible() && planFragment.isSubContainerShown();
    }

    @Override
    public boolean isSubContainerReady() {
        PlanFragment planFragment =
                (PlanFragment) getChildFragmentManager().findFragmentByTag(PlanFragment.CLASS_NAME);
        return planFragment != null && planFragment.isVisible() && planFragment.isSubContainerReady();
    }

    @Override
    public boolean canHandleBackPress() {
        PlanFragment planFragment = (PlanFragment) getChildFragmentManager().findFragmentByTag(PlanFragment.CLASS_NAME);
        return planFragment != null && planFragment.isVisible() && planFragment.canHandleBackPress();
    }
}
