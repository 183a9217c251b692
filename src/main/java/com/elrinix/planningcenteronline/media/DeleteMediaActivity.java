/*
 * Runs a single media deletion in the background through a loader as soon as the screen is set up,
 * and shows a progress indicator while it runs. The loader returns an Integer status code. A
 * success code reloads media through the view model, sets result 1 and finishes. A forbidden code,
 * any other code, or null shows one of two non-cancelable dialogs, and their positive buttons
 * finish with RESULT_CANCELED. The deleting flag and both dialog flags are saved in the instance
 * state, so the progress indicator and any open dialog come back after recreation.
 */
package com.elrinix.planningcenteronline.media;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.media.MediasApi;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.content.media.MediasDataHelperFactory;
import com.elrinix.pco.content.media.loaders.DeleteMediaLoader;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DeleteMediaActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    /**
     * True from the moment a new loader is created until its result has been handled; it drives
     * the progress indicator and the back handling.
     */
    private boolean deletingMedia = false;
    /**
     * These flags, not the dialogs themselves, record whether a dialog should be visible, because
     * onPause dismisses the dialogs and onResume re-shows them from these values.
     */
    private boolean unableDialogShowing;
    private boolean forbiddenDialogShowing;
    private AlertDialog unableDialog;
    private AlertDialog forbiddenDialog;
    /**
     * Read from the "media_id" extra, with -1 when absent, and passed unchanged to the loader.
     */
    private int mediaId;

    private MediasApi mediasApi;
    private MediasDataHelper mediasDataHelper;

    private DeleteMediaViewModel viewModel;

    protected View progressIndicator;

    /**
     * The helpers are fetched from singletons at construction, so they exist before onSetupContent
     * creates the loader that uses them.
     */
    public DeleteMediaActivity() {
        mediasDataHelper = MediasDataHelperFactory.getInstance().getMediasDataHelper();
        mediasApi = ApiFactory.getInstance().getMediasApi();
    }

    @Override
    protected void onSetupContent(Bundle savedInstanceState) {
        setContentView(R.layout.media_delete);
        progressIndicator = findViewById(R.id.running_media_processing_indicator);
        mediaId = getIntent().getIntExtra("media_id", -1);
        // A null bundle means a fresh start, with all three flags left false.
        if (savedInstanceState != null) {
            deletingMedia = savedInstanceState.getBoolean("deleting_media");
            unableDialogShowing = savedInstanceState.getBoolean("saved_unable_to_delete_media_dialog_showing");
            forbiddenDialogShowing = savedInstanceState.getBoolean("saved_unable_to_delete_media_forbidden_dialog_showing");
        }
        // When restoring in the middle of a deletion, the indicator is shown at once with
        // setVisibility rather than through the animated path.
        if (deletingMedia) {
            progressIndicator.setVisibility(View.VISIBLE);
        }

        // Both dialogs are rebuilt each time setup runs but shown only from onResume or
        // onLoadFinished; setCancelable(false) leaves the positive button as the only way out, and
        // that button finishes the activity.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.unable_to_delete_media_title)
                .setMessage(getString(R.string.unable_to_delete_media_note))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.unable_to_delete_media_positive_label), (dialog, which) -> onUnableDialogPositive(dialog, which));
        unableDialog = builder.create();

        MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(this);
        alertBuilder.setTitle(R.string.unable_to_delete_media_forbidden_title)
                .setMessage(getString(R.string.unable_to_delete_media_forbidden_note))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.unable_to_delete_media_forbidden_positive_label), (dialog, which) -> onForbiddenDialogPositive(dialog, which));
        forbiddenDialog = alertBuilder.create();

        viewModel = new ViewModelProvider(this).get(DeleteMediaViewModel.class);

        // Loader id 0 is the only loader here; if the LoaderManager still holds one across a
        // configuration change, initLoader reconnects to it instead of calling onCreateLoader
        // again.
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onBackPressed() {
        // While a deletion runs, back finishes with an explicit cancelled result instead of the
        // base class handling.
        if (deletingMedia) {
            finishCancelled();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNavigateBack() {
        if (deletingMedia) {
            finishCancelled();
        } else {
            super.onNavigateBack();
        }
    }

    /**
     * The flag is cleared before finishing so that a state save cannot bring the dialog back.
     */
    private void onUnableDialogPositive(DialogInterface dialog, int which) {
        dialog.cancel();
        unableDialogShowing = false;
        finishCancelled();
    }

    private void onForbiddenDialogPositive(DialogInterface dialog, int which) {
        dialog.cancel();
        forbiddenDialogShowing = false;
        finishCancelled();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps a dialog window from outliving the activity; the showing flags
        // stay set so onResume can show the dialogs again.
        if (unableDialog.isShowing()) {
            unableDialog.dismiss();
        }
        if (forbiddenDialog.isShowing()) {
            forbiddenDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (unableDialogShowing) {
            unableDialog.show();
        }
        if (forbiddenDialogShowing) {
            forbiddenDialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onSetupContent.
        outState.putBoolean("saved_unable_to_delete_media_dialog_showing", unableDialogShowing);
        outState.putBoolean("saved_unable_to_delete_media_forbidden_dialog_showing", forbiddenDialogShowing);
        outState.putBoolean("deleting_media", deletingMedia);
    }

    private void finishCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void updateProgressIndicator() {
        if (deletingMedia) {
            PCOAnimationUtils.animateShow(progressIndicator);
        } else {
            PCOAnimationUtils.animateHide(progressIndicator);
        }
        // Asks for the options menu to be rebuilt so it can reflect the new deletingMedia value.
        supportInvalidateOptionsMenu();
    }

    private LoaderManager.LoaderCallbacks<Integer> loaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            // The flag is set here, so it only turns true when a fresh loader is created and not
            // when an existing one is reconnected.
            deletingMedia = true;
            updateProgressIndicator();
            return new DeleteMediaLoader(DeleteMediaActivity.this, mediaId, mediasApi, mediasDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer data) {
            // Null and every code that is neither success nor forbidden both lead to the generic
            // unable dialog; only a success code leaves the screen.
            if (data != null) {
                if (ApiUtils.getInstance().isSuccessCode(data)) {
                    viewModel.reloadMedia(organizationId);
                    // Result 1 equals Activity.RESULT_FIRST_USER, which is distinct from RESULT_OK
                    // (-1) and RESULT_CANCELED (0), so the caller can recognise a completed
                    // deletion.
                    setResult(1);
                    finish();
                } else if (ApiUtils.getInstance().isForbidden(data)) {
                    forbiddenDialog.show();
                    forbiddenDialogShowing = true;
                } else {
                    unableDialog.show();
                    unableDialogShowing = true;
                }
            } else {
                unableDialog.show();
                unableDialogShowing = true;
            }
            // The loader is destroyed once its result is handled so the same result is not
            // delivered again; the flag and indicator are then reset on every path.
            LoaderManager.getInstance(DeleteMediaActivity.this).destroyLoader(loader.getId());
            deletingMedia = false;
            updateProgressIndicator();
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {

        }
    };
}
