/*
 * Hosts a confirmation dialog for sending no blockout notifications, runs the request in a loader
 * and finishes with a result code. onCreate shows the dialog. onConfirm shows a progress dialog
 * and starts loader 0. onLoadFinished ends with RESULT_OK on a success code, or with
 * RESULT_FIRST_USER carrying the scheduler id otherwise. A processing flag saved across recreation
 * lets a recreated activity reattach to the running loader instead of asking again, and cancelling
 * just finishes.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.loaders.SendBlockoutNotificationsNoneLoader;

public class SendBlockoutNotificationsNoneConfirmationActivity extends AppCompatActivity
        implements SendBlockoutNotificationsNoneConfirmationFragment.SendBlockoutNotificationsNoneConfirmationDialogListener {

    /**
     * Read from the launching intent's scheduler_id extra, then passed to the loader and echoed
     * back to the caller on the failure path.
     */
    private String schedulerId;

    /**
     * Set when the loader is created and cleared when it is reset. It is saved with the instance
     * state so a recreated activity knows a request was in flight.
     */
    private boolean processing;

    private ProgressDialog progressDialog;

    /**
     * The success result carries no data; the caller gets only RESULT_OK.
     */
    private void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Used both for a non-success status code and for a null result, so the caller cannot tell
     * those two cases apart.
     */
    private void finishWithSchedulerId() {
        Intent i = new Intent();
        i.putExtra("scheduler_id", schedulerId);
        setResult(RESULT_FIRST_USER, i);
        finish();
    }

    /**
     * Creates the progress dialog once and reuses it on later calls, so a repeated confirm or a
     * restart shows the same dialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.blockout_notifications_none_sending_message));
        }
        Dialog dialog = progressDialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onConfirm() {
        showProgressDialog();
        // initLoader reuses a running loader with id 0 if one exists, so calling this again does
        // not start a second request.
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
    }

    private final PlansApi plansApi = ApiFactory.getInstance().getPlansApi();

    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    @Override
    public void onCancel() {
        finish();
    }

    private final LoaderManager.LoaderCallbacks<Integer> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<Integer>() {

                @Override
                public void onLoadFinished(@NonNull Loader<Integer> loader, Integer data) {
                    // The loader is destroyed before finishing, so a later initLoader with id 0
                    // would build a new request rather than redeliver this result.
                    LoaderManager.getInstance(SendBlockoutNotificationsNoneConfirmationActivity.this).destroyLoader(0);
                    if (data != null) {
                        // ApiUtils decides success from the integer status code. A non-success
                        // code and a null result both take the scheduler id path.
                        boolean success = ApiUtils.getInstance().isSuccessCode(data);
                        if (success) {
                            finishWithSuccess();
                        } else {
                            finishWithSchedulerId();
                        }
                    } else {
                        finishWithSchedulerId();
                    }
                }

                @Override
                public void onLoaderReset(@NonNull Loader<Integer> loader) {
                    // Clears the flag so a state save after the loader is gone does not make a
                    // recreated activity restart the request.
                    processing = false;
                }

                @NonNull
                @Override
                public Loader<Integer> onCreateLoader(int id, Bundle args) {
                    // Marks the request as in flight when the loader is built. The current
                    // person's id is converted to a String for the loader.
                    processing = true;
                    return new SendBlockoutNotificationsNoneLoader(
                            SendBlockoutNotificationsNoneConfirmationActivity.this,
                            schedulerId,
                            String.valueOf(peopleDataHelper.getCurrentPersonId(SendBlockoutNotificationsNoneConfirmationActivity.this)),
                            plansApi);
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_send_blockout_notifications_none_confirmation);

        schedulerId = getIntent().getStringExtra("scheduler_id");

        // On recreation the fragment manager restores the confirmation dialog itself, so it is
        // shown only on a fresh start. If a request was running, the progress dialog reappears and
        // initLoader reconnects to loader 0.
        if (savedInstanceState != null) {
            processing = savedInstanceState.getBoolean("saved_processing", false);
            if (processing) {
                showProgressDialog();
                LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
            }
        } else {
            SendBlockoutNotificationsNoneConfirmationFragment dialog =
                    SendBlockoutNotificationsNoneConfirmationFragment.newInstance();
            dialog.show(getSupportFragmentManager(), SendBlockoutNotificationsNoneConfirmationFragment.TAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog if it is showing so its window does not outlive the
        // activity. The reference is cleared only in that branch.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under saved_processing, the same key onCreate reads back after recreation.
        outState.putBoolean("saved_processing", processing);
    }
}
