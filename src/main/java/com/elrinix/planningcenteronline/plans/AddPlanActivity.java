/*
 * Hosts AddPlanFragment and creates new plans through a loader. The fragment posts
 * SaveNewPlanEvent on the event bus; the handler packs its fields into a bundle and starts loader
 * 0. Creating the loader hides the fragment's menu and shows progress. On success, plans for the
 * service type are refreshed and an OK result carries the frequency, the service type id and, when
 * present, the first new plan's id; on failure an error dialog is shown and the fragment is
 * restored. DiscardNewPlanEvent cancels. The dialog's visibility is kept in a flag that survives
 * recreation and is restored in onResume.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.plans.loaders.AddNewPlanLoader;
import com.elrinix.pco.models.BaseModelContainer;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.plans.events.DiscardNewPlanEvent;
import com.elrinix.planningcenteronline.plans.events.SaveNewPlanEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.squareup.otto.Subscribe;

public class AddPlanActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public static final String TAG = AddPlanActivity.class.getSimpleName();

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();

    /**
     * Read from the intent; -1 means it was missing, and the activity finishes at once.
     */
    private int serviceTypeId;
    private String serviceTypeFrequency;


    private AlertDialog unableToAddPlanDialog;
    /**
     * Tracks whether the user still has to acknowledge the error. This is separate from isShowing
     * because onPause closes the window while the flag stays set.
     */
    private boolean unableToAddPlanDialogShowing;

    private LoaderManager.LoaderCallbacks<ApiResponseWrapper> loaderCallbacks = new LoaderManager.LoaderCallbacks<ApiResponseWrapper>() {
        @Override
        public Loader<ApiResponseWrapper> onCreateLoader(int id, Bundle args) {
            // The fragment is looked up by tag and may be absent, so it is null-checked before
            // being changed.
            AddPlanFragment fragment = (AddPlanFragment)getSupportFragmentManager().findFragmentByTag(AddPlanFragment.TAG);
            if (fragment != null) {
                fragment.setHasOptionsMenu(false);
                fragment.showProgress();
            }
            // The keys must match those written in onSaveNewPlanEvent. When onCreateContent
            // reattaches with null args, the existing loader is reused and this method is not
            // called.
            return new AddNewPlanLoader(AddPlanActivity.this ,args.getInt("service_type_id"), args.getString ("base_date"),
                    args.getInt("count"), args.getInt("template_plan_id"), plansApi);
        }

        @Override
        public void onLoadFinished(Loader<ApiResponseWrapper> loader, ApiResponseWrapper response) {
            if (response != null) {
                if (ApiUtils.getInstance().isSuccessWrapper(response)) {
                    apiServiceHelper.refreshPlans(AddPlanActivity.this, serviceTypeId,true);
                    Intent data = new Intent();
                    data.putExtra("service_type_frequency", serviceTypeFrequency);
                    data.putExtra("service_type_id", serviceTypeId);
                    // Only the first returned plan's id is sent back; an empty list adds no
                    // plan_id extra.
                    BaseModelContainer plans = (Plans)response.responseData;
                    if (plans != null && plans.getDataItemList().size() > 0) {
                        data.putExtra("plan_id", ((Plan) plans.getDataItemList().get(0)).getId());
                    }
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    showUnableToAddPlanDialog();
                }
            } else {
                showUnableToAddPlanDialog();
            }
            // Destroyed after every result so the next initLoader(0, ...) builds a new loader with
            // new arguments instead of delivering the old result again.
            LoaderManager.getInstance(AddPlanActivity.this).destroyLoader(0);
        }

        @Override
        public void onLoaderReset(Loader<ApiResponseWrapper> loader) {

        }
    };

    private void showUnableToAddPlanDialog() {
        // The dialog is built in onCreateContent, which always runs before a load can finish.
        unableToAddPlanDialog.show();
        unableToAddPlanDialogShowing = true;
        AddPlanFragment fragment = (AddPlanFragment)getSupportFragmentManager().findFragmentByTag(AddPlanFragment.TAG);
        if (fragment != null) {
            // Restores the menu and hides progress so the user can edit the plan and try again.
            fragment.setHasOptionsMenu(true);
            fragment.hideProgress();
        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {

        serviceTypeId = getIntent().getIntExtra("service_type_id", -1);
        serviceTypeFrequency = getIntent().getStringExtra("service_type_frequency");
        if (serviceTypeId == -1) {

            Log.w (TAG, "Some required parameters were not passed to this activity...finishing.");
            finish ();
            return;
        }

        setContentView(R.layout.main_no_background_no_side_drawer);

        // The title is left blank.
        setScreenTitle("");

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it. The dialog flag is read back, and a running request is reattached below.
        if (savedInstanceState == null) {
            AddPlanFragment fragment = AddPlanFragment.newInstance(serviceTypeId);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_container, fragment, AddPlanFragment.TAG);
            fragmentTransaction.commit();
        } else {
            unableToAddPlanDialogShowing = savedInstanceState.getBoolean("unable_to_add_plan_dialog_showing");
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.unable_to_add_plan_title)
               .setMessage(getString(R.string.unable_to_add_plan_note))
               .setCancelable(false)
               .setPositiveButton(getString(R.string.unable_to_add_plan_positive_label), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                       // Clearing the flag once the user acknowledges stops onResume from showing
                       // the dialog again.
                       unableToAddPlanDialogShowing = false;
                   }
               });

        unableToAddPlanDialog = builder.create();

        // Reattaches only to a load that was already running. The existing loader is reused, so
        // the null args are never read, and its result is delivered to this new activity's
        // callbacks.
        if (savedInstanceState != null && LoaderManager.getInstance(this).getLoader(0) != null) {
            LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
        }

        // Reached only when the required id is present, and after the dialog and callbacks exist
        // that the event handlers use.
        getEventBus().register(this);
    }

    @Subscribe
    public void onDiscardNewPlanEvent(DiscardNewPlanEvent event) {
        setResult(Activity.RESULT_CANCELED);
        finish();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the window is closed; the flag stays set so onResume shows the dialog again.
        if (unableToAddPlanDialog.isShowing()) {
            unableToAddPlanDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (unableToAddPlanDialogShowing) {
            unableToAddPlanDialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flag so a recreated activity can read it back in onCreateContent.
        outState.putBoolean("unable_to_add_plan_dialog_showing", unableToAddPlanDialogShowing);
    }

    @Subscribe
    public void onSaveNewPlanEvent(SaveNewPlanEvent event) {
        Bundle bundle = new Bundle();
        bundle.putInt("service_type_id", event.serviceTypeId);
        bundle.putString("base_date", event.baseDate);
        bundle.putInt("count", event.count);
        bundle.putInt("template_plan_id", event.templatePlanId);
        // If loader 0 still exists, this bundle is ignored and the running load continues; after
        // any result the loader has been destroyed, so a new save starts a fresh request.
        LoaderManager.getInstance(AddPlanActivity.this).initLoader(0, bundle, loaderCallbacks);
    }
}
