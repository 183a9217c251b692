/*
 * Opens a single plan item for editing from ids in the launching intent, first making sure the
 * requested account is signed in. onCreate validates the extras, then starts a stand-alone login,
 * searches linked accounts and saved logins for the requested person and organization, or loads
 * the plan item directly. Loaders 0 (plan item), 1 (saved login cursor), 2 (linked accounts) and 3
 * (staging setting) chain into one another, and a loaded item is handed to PlanItemActivity. That
 * activity's result code is then mapped to this activity's own result before it finishes.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.login.SavedLoginsDataHelper;
import com.elrinix.pco.content.plans.loaders.EditPlanItemLoader;
import com.elrinix.pco.models.SavedLogin;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.planningcenteronline.activities.ActivityUtils;
import com.elrinix.planningcenteronline.activities.StandAloneBaseActivity;
import com.elrinix.planningcenteronline.activities.StandAloneLoginActivity;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.settings.SettingsUtils;

import java.util.List;

public class EditPlanItemActivity extends StandAloneBaseActivity
                                    implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These helpers and APIs come from shared singletons when the activity object is built, before
     * onCreate runs.
     */
    protected SavedLoginsDataHelper savedLoginsDataHelper = SharedDataHelperFactory.getInstance().getSavedLoginsDataHelper();

    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();

    /**
     * Used only to refresh the plan once the item has loaded.
     */
    protected ApiServiceHelper apiServiceHelper4 = ApiFactory.getInstance().getServiceHelper();

    private View loadingIndicator;
    /**
     * Set and cleared together with the loading indicator; saved in onSaveInstanceState so a
     * recreated activity can reattach to the plan item loader.
     */
    private boolean loadingPlanItem;

    /**
     * Ids read from the launching intent; -1 marks a missing extra, except planItemSongId, which
     * defaults to 0, and planItemId, which onCreate does not validate.
     */
    private int organizationAccountCenterId;
    private int serviceTypeId;
    private int planId;
    private int planItemId;
    private int planItemSongId;
    private int personAccountCenterId;
    private String permissions;

    /**
     * Both launchers are registered in instance initializers during construction, because the
     * activity result API requires registration before the activity starts.
     */
    private final ActivityResultLauncher<Intent> editPlanItemLauncher;
    {
        editPlanItemLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), this::onEditPlanItemResult);
    }

    private final ActivityResultLauncher<Intent> standAloneLoginLauncher;
    {
        standAloneLoginLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), this::onStandAloneLoginResult);
    }

    private void showLoading() {
        loadingPlanItem = true;
        PCOAnimationUtils.showLoading(loadingIndicator);
    }

    private void hideLoading() {
        loadingPlanItem = false;
        PCOAnimationUtils.hideLoading(loadingIndicator);
    }

    /**
     * Shows the dialog naming the calling app when required extras are missing; onCreate calls
     * this only on a first start, since the fragment manager restores a dialog that was already
     * showing.
     */
    private void showInvalidParametersDialog(String sourceApplicationName) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        EditPlanItemInvalidParametersAlertDialogFragment epipidf = EditPlanItemInvalidParametersAlertDialogFragment.newInstance(sourceApplicationName);
        epipidf.show(ft, EditPlanItemInvalidParametersAlertDialogFragment.TAG);
    }

    /**
     * Maps the editor's result code to this activity's result and always finishes. Code 2 forwards
     * the plan and item ids the editor returned (a missing one becomes -1) under result 8; codes
     * 3, 6 and 7 return this activity's own ids under 9, 6 and 7; codes 4 and 5 return only the
     * plan id; any other code, including a cancel, returns 0 with no data.
     */
    private void onEditPlanItemResult(final ActivityResult result) {

        switch (result.getResultCode()) {
            case 2: {
                Intent intent = new Intent();
                // Relies on the editor supplying a data intent along with result code 2.
                intent.putExtra("plan_id", result.getData().getIntExtra("plan_id", -1));
                intent.putExtra("plan_item_id", result.getData().getIntExtra("plan_item_id", -1));
                setResult(8, intent);
                finish();
                break;
            }
            case 3: {
                Intent intent = new Intent();
                intent.putExtra("plan_id", planId);
                intent.putExtra("plan_item_id", planItemId);
                setResult(9, intent);
                finish();
                break;
            }
            case 4: {
                Intent intent = new Intent();
                intent.putExtra("plan_id", planId);
                setResult(4, intent);
                finish();
                break;
            }
            case 5: {
                Intent intent = new Intent();
                intent.putExtra("plan_id", planId);
                setResult(5, intent);
                finish();
                break;
            }
            case 6: {
                Intent intent = new Intent();
                intent.putExtra("plan_id", planId);
                intent.putExtra("plan_item_id", planItemId);
                setResult(6, intent);
                finish();
                break;
            }
            case 7: {
                Intent intent = new Intent();
                intent.putExtra("plan_id", planId);
                intent.putExtra("plan_item_id", planItemId);
                setResult(7, intent);
                finish();
                break;
            }
            default:
                setResult(0);
                finish();
        }

    }

    /**
     * Runs when StandAloneLoginActivity returns. A non-OK code finishes with result 0, and success
     * without authorization finishes with result 1. If the signed-in organization and person now
     * match the request the item loads; otherwise the linked accounts are searched for the
     * requested account.
     */
    private void onStandAloneLoginResult(final ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            setResult(0);
            finish();
        } else {
            ApiUtils apiUtils = ApiUtils.getInstance();
            if (!apiUtils.isAuthorized(EditPlanItemActivity.this)) {
                setResult(1);
                finish();
            } else if (
                    organizationDataHelper.getCurrentOrganizationId(EditPlanItemActivity.this) == organizationAccountCenterId
                            &&
                            peopleDataHelper.getCurrentPersonId(EditPlanItemActivity.this) == personAccountCenterId
            ) {
                // initLoader reuses a plan item loader that already exists instead of starting
                // another.
                LoaderManager.getInstance(EditPlanItemActivity.this).initLoader(0, null, planItemLoaderCallbacks);
            } else {
                // Logged in with a different account, so look for the requested one
                LoaderManager.getInstance(EditPlanItemActivity.this).restartLoader(2, null, linkedAccountsLoaderCallbacks);
            }
        }
    }

    /**
     * Result 2 is used when no saved login matches the requested account.
     */
    private void finishWithPlanItemNotFound() {
        setResult(2);
        finish();
    }

    /**
     * Loader 0 fetches the plan item by service type, plan and item id.
     */
    private final LoaderManager.LoaderCallbacks<PlanItem> planItemLoaderCallbacks = new LoaderManager.LoaderCallbacks<PlanItem>() {

        @Override
        public androidx.loader.content.Loader<PlanItem> onCreateLoader(final int id, final Bundle args) {
            // Because the spinner is shown here, loadingIndicator must already be found before
            // loader 0 is first initialized.
            showLoading();
            return new EditPlanItemLoader(EditPlanItemActivity.this, serviceTypeId, planId, planItemId, plansApi);
        }

        @Override
        public void onLoadFinished(final androidx.loader.content.Loader<PlanItem> plLoader, final PlanItem planItem) {
            hideLoading();
            // A found item goes to PlanItemActivity in edit mode with the save and audio-playing
            // extras turned off, and the editor's result returns through onEditPlanItemResult.
            if (planItem != null) {
                Intent intent = new Intent(EditPlanItemActivity.this, PlanItemActivity.class);
                // The organization id is passed on under a different key than the one this
                // activity reads it from.
                intent.putExtra("organization_id", organizationAccountCenterId);
                intent.putExtra("service_type_id", serviceTypeId);
                intent.putExtra("plan_id", planId);
                intent.putExtra("plan_item_id", planItemId);
                intent.putExtra("plan_item_song_id", planItemSongId);
                intent.putExtra("plan_item", planItem);
                intent.putExtra("in_edit_mode", true);
                intent.putExtra("permissions", permissions);
                intent.putExtra("save_plan_item_changes", false);
                intent.putExtra("disable_audio_file_playing", true);
                editPlanItemLauncher.launch(intent);
                // Passing 0 for both animations turns off the transition into the editor.
                overridePendingTransition(0, 0);
                // Starts a refresh of the plan while the editor opens.
                apiServiceHelper4.refreshPlan(EditPlanItemActivity.this, planId, serviceTypeId, organizationAccountCenterId, true);
                // Destroying loader 0 stops a later redelivery of the same item from launching the
                // editor a second time.
                LoaderManager.getInstance(EditPlanItemActivity.this).destroyLoader(0);
            } else {
                // A null item finishes with result 3, carrying the requested plan and item ids.
                Intent intent = new Intent();
                intent.putExtra("plan_id", planId);
                intent.putExtra("plan_item_id", planItemId);
                setResult(3, intent);
                finish();
            }
        }

        @Override
        public void onLoaderReset(final androidx.loader.content.Loader<PlanItem> plLoader) {
            // NO-OP
        }

    };

    /**
     * Loader 1 looks up a saved login for the requested person and organization; it is the
     * fallback when no linked account matches.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> cursorLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public androidx.loader.content.Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            return savedLoginsDataHelper.createLoginLoader(EditPlanItemActivity.this, personAccountCenterId, organizationAccountCenterId);
        }

        @Override
        public void onLoadFinished(final androidx.loader.content.Loader<Cursor> sLoader, final Cursor savedLoginCursor) {
            // Only the first row is used; a null or empty cursor ends the activity with result 2.
            if (savedLoginCursor != null && savedLoginCursor.moveToFirst()) {
                final SavedLogin account = savedLoginsDataHelper.cursorToLogin(savedLoginCursor);
                startLogin(account, standAloneLoginLauncher);
            } else {
                finishWithPlanItemNotFound();
            }
            // Destroyed after either outcome so the lookup result is acted on once.
            LoaderManager.getInstance(EditPlanItemActivity.this).destroyLoader(1);
        }

        @Override
        public void onLoaderReset(final androidx.loader.content.Loader<Cursor> sLoader) {
            // NO-OP
        }

    };

    /**
     * Loader 2 lists linked accounts and picks the first whose id and organization id match the
     * requested person and organization; a match starts login with that account, and no match or a
     * null list falls back to loader 1.
     */
    private final LoaderManager.LoaderCallbacks<List<LinkedAccount>> linkedAccountsLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<List<LinkedAccount>>() {

        @Override
        public androidx.loader.content.Loader<List<LinkedAccount>> onCreateLoader(int arg0, Bundle arg1) {
            // Load Linked Accounts
            return linkedAccountsDataHelper.createLinkedAccountsLoader(EditPlanItemActivity.this);
        }

        @Override
        public void onLoadFinished(androidx.loader.content.Loader<List<LinkedAccount>> aLoader, List<LinkedAccount> aLinkedAccountList) {
            if (aLinkedAccountList != null) {
                LinkedAccount match = null;
                for (LinkedAccount account : aLinkedAccountList) {
                    if (
                            account.getId() == personAccountCenterId
                                &&
                                account.getOrganizationId() == organizationAccountCenterId
                    ) {
                        match = account;
                        break;
                    }
                }
                if (match != null) {
                    startLogin(match, standAloneLoginLauncher);
                } else {
                    // restartLoader discards any earlier saved-login query so the lookup runs
                    // fresh.
                    LoaderManager.getInstance(EditPlanItemActivity.this).restartLoader(1, null, cursorLoaderCallbacks);
                }
            } else {
                LoaderManager.getInstance(EditPlanItemActivity.this).restartLoader(1, null, cursorLoaderCallbacks);
            }
            LoaderManager.getInstance(EditPlanItemActivity.this).destroyLoader(2);
        }

        @Override
        public void onLoaderReset(androidx.loader.content.Loader<List<LinkedAccount>> aLoader) {
            // not used
        }

    };

    /**
     * Loader 3 yields a Boolean from the organization helper; when it is false, staging is
     * disabled at once and a later disable is also scheduled.
     */
    private final LoaderManager.LoaderCallbacks<Boolean> settingsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {

        @Override
        public androidx.loader.content.Loader<Boolean> onCreateLoader(final int id, final Bundle args) {
            return organizationDataHelper.createCurrentOrganizationIsBetaLoader(EditPlanItemActivity.this);
        }

        @Override
        public void onLoadFinished(final androidx.loader.content.Loader<Boolean> sLoader, final Boolean stagingEnabledSetting) {
            if (!stagingEnabledSetting) {
                SettingsUtils.disableStaging(EditPlanItemActivity.this);
                SettingsUtils.scheduleDisableStaging(EditPlanItemActivity.this);
            }
        }

        @Override
        public void onLoaderReset(final androidx.loader.content.Loader<Boolean> sLoader) {
            // NO-OP
        }

    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_plan_item_main);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.plan_item_title));
        }

        // Any missing id extra yields -1, which the check below treats as invalid.
        organizationAccountCenterId = getIntent().getIntExtra("organization_account_center_id", -1);
        serviceTypeId = getIntent().getIntExtra("service_type_id", -1);
        planId = getIntent().getIntExtra("plan_id", -1);
        planItemId = getIntent().getIntExtra("plan_item_id", -1);
        planItemSongId = getIntent().getIntExtra("plan_item_song_id", 0);
        personAccountCenterId = getIntent().getIntExtra("person_account_center_id", -1);
        permissions = getIntent().getStringExtra("permissions");
        String sourceApplicationName = getIntent().getStringExtra("source_application_name");

        if (
                organizationAccountCenterId == -1
                    ||
                    serviceTypeId == -1
                    ||
                    planId == -1
                    ||
                    personAccountCenterId == -1
        ) {
            // On recreation the fragment manager restores the dialog itself, so it is not shown
            // twice; invalid input skips the rest of setup.
            if (savedInstanceState == null) {
                showInvalidParametersDialog(sourceApplicationName);
            }
        } else {
            ApiUtils apiUtils = ApiUtils.getInstance();
            boolean isLoggedIn = apiUtils.isAuthorized(this);
            // Not logged in: a first start launches the login screen and waits for
            // onStandAloneLoginResult, while a recreated instance finishes with result 0 instead.
            if (!isLoggedIn) {
                if (savedInstanceState == null) {
                    Intent intent = new Intent(EditPlanItemActivity.this, StandAloneLoginActivity.class);
                    standAloneLoginLauncher.launch(intent);
                } else {
                    setResult(0);
                    finish();
                }
            } else if (
                    organizationDataHelper.getCurrentOrganizationId(EditPlanItemActivity.this) != organizationAccountCenterId
                            ||
                            peopleDataHelper.getCurrentPersonId(EditPlanItemActivity.this) != personAccountCenterId
            ) {
                // Signed in as someone else: a first start searches linked accounts, while a
                // recreated instance finishes with result 0.
                if (savedInstanceState == null) {
                    LoaderManager.getInstance(this).restartLoader(2, null, linkedAccountsLoaderCallbacks);
                } else {
                    setResult(0);
                    finish();
                }
            }

            // Must be found before loader 0 is initialized below, because that loader's
            // onCreateLoader shows this indicator.
            loadingIndicator = findViewById(R.id.loading_indicator);

            if (savedInstanceState != null) {
                // If a load was in progress when state was saved, the spinner is shown again and
                // initLoader reattaches to the retained loader so its result still arrives.
                boolean loading = savedInstanceState.getBoolean("saved_loading_plan_item");
                if (loading) {
                    showLoading();
                    LoaderManager.getInstance(EditPlanItemActivity.this).initLoader(0, null, planItemLoaderCallbacks);
                }
            } else {
                // On a first start the item loads here only when already signed in as the
                // requested person and organization; the other cases load it from the login
                // result.
                if (
                        isLoggedIn
                                &&
                                organizationDataHelper.getCurrentOrganizationId(this) == organizationAccountCenterId
                                &&
                                peopleDataHelper.getCurrentPersonId(this) == personAccountCenterId
                ) {
                    LoaderManager.getInstance(EditPlanItemActivity.this).initLoader(0, null, planItemLoaderCallbacks);
                }
            }

            // Listens for preference changes so the action bar background follows the staging
            // flag.
            PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

            // Loader 3 runs on every start with valid extras, including ones still waiting on
            // login.
            LoaderManager.getInstance(EditPlanItemActivity.this).initLoader(3, null, settingsLoaderCallbacks);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the loading flag is saved; the ids are read from the intent again on recreation.
        outState.putBoolean("saved_loading_plan_item", loadingPlanItem);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Only the staging key matters: true switches to the staging action bar background, and
        // false or absent switches back to the normal one.
        if (key.equals(getResources().getString(R.string.is_staging_key))) {
            if (getSupportActionBar() != null) {
                if (sharedPreferences.getBoolean(key, false)) {
                    getSupportActionBar().setBackgroundDrawable(ActivityUtils.getStagingActionBarBackground(this));
                } else {
                    getSupportActionBar().setBackgroundDrawable(ActivityUtils.getActionBarBackground(this));
                }
            }
        }
    }

}
