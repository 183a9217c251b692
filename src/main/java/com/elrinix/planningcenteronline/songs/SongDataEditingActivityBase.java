/*
 * Base for song editing screens that asks for confirmation before closing when changes would be
 * lost. Both back and up first check the subclass's hasPendingChanges and then the detail fragment
 * found under getDetailFragmentTag, if it implements SongDataDetailAware. When there are changes,
 * a ConfirmCloseSongDataEditingScreenFragment is shown, and confirming it calls
 * closeEditingScreen. Otherwise the normal back or up handling runs.
 */
package com.elrinix.planningcenteronline.songs;

import androidx.fragment.app.Fragment;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;

import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;

public abstract class SongDataEditingActivityBase extends PlanningCenterOnlineBaseNonMenuActivity
        implements ConfirmCloseSongDataEditingScreenFragment.ConfirmCloseSongDataEditingScreenListener {

    /**
     * Shared with subclasses, which use it for their own service calls.
     */
    protected ApiServiceHelper serviceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * Returns the tag of the detail fragment
     *
     * <p>Used to check for unsaved changes</p>
     *
     * @return the detail fragment tag
     */
    public abstract String getDetailFragmentTag();

    /**
     * Intended to exit the editing screen
     */
    public abstract void closeEditingScreen();

    /**
     * Whether or not there are any pending changes
     * that should not be allowed to be discarded
     */
    public abstract boolean hasPendingChanges();

    private boolean hasUnsavedDetailChanges() {
        if (hasPendingChanges()) {
            return true;
        }
        // A fragment that is missing or does not implement SongDataDetailAware counts as having no
        // unsaved changes.
        Fragment detailFragment = getCurrentDetailFragment();
        return detailFragment != null
                && detailFragment instanceof SongDataDetailAware
                && ((SongDataDetailAware)detailFragment).hasUnsavedChanges();
    }

    private Fragment getCurrentDetailFragment() {
        Fragment detailFragment = getSupportFragmentManager().findFragmentByTag(getDetailFragmentTag());
        // A fragment still in the manager but not added, or already being removed, is ignored, so
        // a screen on its way out cannot block closing.
        return detailFragment != null && detailFragment.isAdded() && !detailFragment.isRemoving()
                ? detailFragment : null;
    }

    private void showConfirmCloseDialog() {
        ConfirmCloseSongDataEditingScreenFragment confirmCloseSongDataEditingScreenFragment = ConfirmCloseSongDataEditingScreenFragment.newInstance();
        confirmCloseSongDataEditingScreenFragment.show(getSupportFragmentManager(), ConfirmCloseSongDataEditingScreenFragment.TAG);
    }

    @Override
    public void onConfirmClose() {
        closeEditingScreen();
    }

    @Override
    public void onBackPressed() {
        if (hasUnsavedDetailChanges()) {
            showConfirmCloseDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onUpButtonPressed() {
        if (hasUnsavedDetailChanges()) {
            showConfirmCloseDialog();
        } else {
            super.onUpButtonPressed();
        }
    }
}
