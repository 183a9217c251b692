/*
 * Runs a plan-template import into one plan. It reads the organization, service type and plan ids
 * and three copy flags from the launching intent. It hosts the template list fragment. When an
 * ImportPlanTemplateEvent arrives on the activity's event bus, it starts loader 0 with the chosen
 * template id and flags. The loader's String result decides the outcome: null reloads the plan,
 * times and team info, then finishes; any other value is shown as the message of a blocking
 * dialog. Whether the loading indicator and that dialog are showing is saved across recreation so
 * that both can be restored.
 */
package com.elrinix.planningcenteronline.plans.templates;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.plans.loaders.ImportPlanTemplateLoader;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.plans.PlanDataEditingActivityBase;
import com.elrinix.planningcenteronline.plans.templates.events.ImportPlanTemplateEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.squareup.otto.Subscribe;

public class ImportPlanTemplateActivity extends PlanDataEditingActivityBase {

    public static final String TAG = ImportPlanTemplateActivity.class.getSimpleName();

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();

    /**
     * -1 marks an id missing from the intent; onInitialize finishes the activity if any required
     * id holds it.
     */
    private int serviceTypeId;
    private int planId;
    /**
     * Set only by showLoading and cleared only by hideLoading, so it mirrors the indicator; it is
     * saved to decide whether to reattach loader 0 after recreation.
     */
    private boolean loadingInProgress;

    View loadingIndicator;

    /**
     * The dialog is rebuilt on every onInitialize and is not restored by the system, so it is
     * reshown from the flag below.
     */
    private AlertDialog unableToImportDialog;
    /**
     * Kept apart from isShowing because onPause dismisses the dialog while it should still
     * reappear in onResume; only the positive button clears it.
     */
    private boolean unableToImportDialogShowing = false;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {

        organizationId = getIntent().getIntExtra("organization_id", -1);
        serviceTypeId = getIntent().getIntExtra("service_type_id", -1);
        planId = getIntent().getIntExtra("plan_id", -1);
        boolean copyPeople = getIntent().getBooleanExtra("copy_people", false);
        boolean copyItems = getIntent().getBooleanExtra("copy_items", false);
        boolean copyNotes = getIntent().getBooleanExtra("copy_notes", false);

        // For example, an intent without plan_id gives planId -1, so the activity finishes before
        // any layout, dialog or bus registration is set up.
        if (organizationId == -1 || serviceTypeId == -1 || planId == -1) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }

        setContentView(R.layout.import_plan_template_main);
        setTitle("");

        loadingIndicator = findViewById(R.id.loading_indicator);

        // The fragment is added only on first creation; on recreation the fragment manager
        // restores it under the same tag.
        if (savedInstanceState == null) {
            ImportPlanTemplateFragment fragment = ImportPlanTemplateFragment.newInstance(organizationId, serviceTypeId, planId, copyPeople, copyItems, copyNotes, true);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.main_container, fragment, ImportPlanTemplateFragment.TAG);
            fragmentTransaction.commit();
        } else {
            unableToImportDialogShowing = savedInstanceState.getBoolean("unable_to_import_template_dialog_showing", false);
            // Reattaches only when loader 0 still exists. initLoader then reuses it and ignores
            // the null args, so onCreateLoader, which reads from its bundle, is not called with
            // null.
            if (savedInstanceState.getBoolean("saved_loading_in_progress")
                    && LoaderManager.getInstance(this).getLoader(0) != null) {
                showLoading();
                LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
            }
        }

        // The message set here is a placeholder; onLoadFinished replaces it with the response text
        // before showing.
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);

        final ImportPlanTemplateActivity activity = this;
        alertDialogBuilder.setTitle(R.string.unable_to_import_template_title)
                .setMessage(getString(R.string.unable_to_import_template_note))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.unable_to_import_template_positive_label), (dialog, which) -> {
                    // Routed through the activity so the flag is cleared along with closing the
                    // dialog.
                    activity.onUnableToImportConfirmed(dialog, which);
                });

        unableToImportDialog = alertDialogBuilder.create();

        // Registered after the dialog and loader callbacks exist, so an incoming event finds them
        // ready.
        getEventBus().register(this);

        Window window = getWindow();
        window.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.theme_background_color));
    }

    @Subscribe
    public void onImportPlanTemplateEvent(ImportPlanTemplateEvent event) {
        Bundle args = new Bundle();
        args.putInt("template_id", event.templateId);
        args.putBoolean("copy_people", event.copyPeople);
        args.putBoolean("copy_items", event.copyItems);
        args.putBoolean("copy_notes", event.copyNotes);
        LoaderManager.getInstance(this).initLoader(0, args, loaderCallbacks);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed to release its window while paused; unableToImportDialogShowing
        // stays true, so onResume shows it again.
        if (unableToImportDialog.isShowing()) {
            unableToImportDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (unableToImportDialogShowing) {
            unableToImportDialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("unable_to_import_template_dialog_showing", unableToImportDialogShowing);
        // Read back in onInitialize together with a check that loader 0 still exists.
        outState.putBoolean("saved_loading_in_progress", loadingInProgress);
    }

    private void onUnableToImportConfirmed(DialogInterface dialog, int which) {
        // Clearing the flag stops onResume and a restored state from showing the dialog again.
        dialog.cancel();
        unableToImportDialogShowing = false;
    }

    private final LoaderManager.LoaderCallbacks<String> loaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {

        @Override
        public Loader<String> onCreateLoader(int i, Bundle bundle) {
            // The indicator is shown here, so it appears only when a new loader is created, not
            // when an existing one is reused.
            showLoading();
            int originTemplateId = bundle.getInt("template_id");
            boolean copyPeople = bundle.getBoolean("copy_people");
            boolean copyItems = bundle.getBoolean("copy_items");
            boolean copyNotes = bundle.getBoolean("copy_notes");
            return new ImportPlanTemplateLoader(ImportPlanTemplateActivity.this, serviceTypeId, planId, originTemplateId, copyPeople, copyItems, copyNotes, plansApi);
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String response) {
            hideLoading();

            // A null response means the import succeeded; a non-null response is the error text
            // shown to the user.
            if (response == null) {
                // The plan, its times and its team info are all refreshed so that the imported
                // content shows up elsewhere.
                apiServiceHelper.loadPlan(ImportPlanTemplateActivity.this, planId, serviceTypeId, organizationId, true);
                apiServiceHelper.loadPlanTimes(ImportPlanTemplateActivity.this, planId, serviceTypeId, organizationId, true);
                apiServiceHelper.loadPlanTeamInfo(ImportPlanTemplateActivity.this, planId, serviceTypeId, organizationId, true);
                // Finishing before destroyLoader below is fine, because the loader is destroyed in
                // the same callback either way.
                ImportPlanTemplateActivity.this.finish();
            } else {
                // The flag is set so a rotation or pause while the error is up brings the dialog
                // back.
                unableToImportDialog.setMessage(response);
                unableToImportDialog.show();
                unableToImportDialogShowing = true;
            }

            // Destroying loader 0 lets the next event create a fresh loader with new args instead
            // of reusing this one. It also keeps the finished result from being delivered again
            // after recreation.
            LoaderManager.getInstance(ImportPlanTemplateActivity.this).destroyLoader(0);

        }

        @Override
        public void onLoaderReset(Loader<String> loader) {
            // no op
        }

    };

    @Override
    public String getFragmentTag() {
        // Used by the base class to find the hosted fragment by the tag it was added with.
        return ImportPlanTemplateFragment.TAG;
    }

    void hideLoading() {
        loadingInProgress = false;
        PCOAnimationUtils.hideView(loadingIndicator);
    }

    void showLoading() {
        loadingInProgress = true;
        PCOAnimationUtils.showView(loadingIndicator);
    }
}
