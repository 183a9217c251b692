package com.elrinix.planningcenteronline.plans;

import androidx.fragment.app.Fragment;

import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;

// Asks for confirmation before leaving the screen while the detail fragment
// reports unsaved changes
public abstract class PlanDataEditingActivityBase extends PlanningCenterOnlineBaseNonMenuActivity
        implements ConfirmClosePlanDataEditingScreenFragment.ConfirmClosePlanDataEditingScreenListener {

    // Child class implements this to return the detail fragment tag - used
    // to look up the detail fragment
    public abstract String getFragmentTag();

    /**
     * Returns false when there is no live detail fragment or it does not implement
     * PlanDataDetailAware, so navigation then proceeds without asking.
     */
    private boolean hasPendingChanges() {
        boolean pendingChanges = false;
        Fragment detailFragment = getCurrentDetailFragment();
        if(detailFragment != null && detailFragment instanceof PlanDataDetailAware) {
            pendingChanges = ((PlanDataDetailAware) detailFragment).hasUnsavedChanges();
        }
        return pendingChanges;
    }

    /**
     * A fragment that is not yet added or is already being removed is ignored, so a closing detail
     * screen never blocks leaving.
     */
    private Fragment getCurrentDetailFragment() {
        Fragment detailFragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag());
        if(detailFragment != null && detailFragment.isAdded() && !detailFragment.isRemoving()) {
            return detailFragment;
        }
        return null;
    }

    /**
     * Calls the parent's back handling directly so the unsaved-changes check is skipped.
     * Confirming after up navigation also closes through this back path.
     */
    @Override
    public void onCloseConfirmed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (hasPendingChanges()) {
            ConfirmClosePlanDataEditingScreenFragment.newInstance().show(getSupportFragmentManager(),
                    ConfirmClosePlanDataEditingScreenFragment.TAG);
        } else {
            super.onBackPressed();
        }
    }

    // Up navigation asks for the same confirmation as the back button
    @Override
    protected void onUpNavigation() {
        if (hasPendingChanges()) {
            ConfirmClosePlanDataEditingScreenFragment.newInstance().show(getSupportFragmentManager(),
                    ConfirmClosePlanDataEditingScreenFragment.TAG);
        } else {
            super.onUpNavigation();
        }
    }
}
