/*
 * Protects unsaved edits on editing screens. Back and up navigation first ask the fragment found
 * under getFragmentTag whether it has unsaved changes; if it does, they show a confirmation dialog
 * instead of leaving. Confirming calls onConfirmClose, which performs plain back navigation.
 */
package com.elrinix.planningcenteronline.people;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;

public abstract class PersonDataEditingActivityBase extends PlanningCenterOnlineBaseNonMenuActivity
        implements ConfirmClosePersonDataEditingScreenFragment.ConfirmClosePersonDataEditingScreenListener {

    /**
     * False when no live fragment is found or when it does not implement PersonDataDetailAware.
     */
    private boolean hasUnsavedChanges() {
        boolean hasUnsavedChanges = false;
        Fragment activeFragment = getActiveFragment();
        if (activeFragment != null && activeFragment instanceof PersonDataDetailAware) {
            hasUnsavedChanges = ((PersonDataDetailAware) activeFragment).hasUnsavedChanges();
        }
        return hasUnsavedChanges;
    }

    private Fragment getActiveFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(getFragmentTag());
        // A fragment that is detached or being removed counts as absent.
        if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
            return fragment;
        }
        return null;
    }

    public abstract String getFragmentTag();

    private void showConfirmCloseDialog() {
        ConfirmClosePersonDataEditingScreenFragment fragment = ConfirmClosePersonDataEditingScreenFragment.newInstance();
        fragment.show(getSupportFragmentManager(), ConfirmClosePersonDataEditingScreenFragment.TAG);
    }

    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges()) {
            showConfirmCloseDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void handleUpNavigation() {
        if (hasUnsavedChanges()) {
            showConfirmCloseDialog();
        } else {
            super.handleUpNavigation();
        }
    }

    @Override
    public void onConfirmClose() {
        // Calls the superclass directly, skipping the unsaved-changes check in this class's
        // onBackPressed, which would open the dialog again.
        super.onBackPressed();
    }

}
