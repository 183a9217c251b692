/*
 * Handles an outside request to open one plan. It reads organization, person, service type and
 * plan ids from the launching intent, checks that the user is signed in as that person in that
 * organization, and then restarts the main task on the plan. Sign-in results come back through an
 * activity-result launcher to handleActivityResult. A mismatch in organization or person starts
 * loader 1, which looks for a linked account matching both ids and starts a login with it.
 * Separately, loader 2 turns staging off for a non-beta organization, and a preference listener
 * recolors the action bar when staging changes.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.planningcenteronline.activities.ActivityUtils;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.activities.StandAloneBaseActivity;
import com.elrinix.planningcenteronline.activities.StandAloneLoginActivity;
import com.elrinix.planningcenteronline.settings.SettingsUtils;

import java.util.List;

public class ViewPlanActivity extends StandAloneBaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{

    public final static String TAG = "ViewPlanActivity";

    /**
     * All four ids use -1 for missing or unparsable values, and onCreate treats any -1 as invalid
     * input.
     */
    private int organizationAccountId;
    private int serviceTypeId;
    private int plan_id_value;
    private int personAccountId;

    private final LoaderManager.LoaderCallbacks<List<LinkedAccount>> linkedAccountCallbacks =
            new LoaderManager.LoaderCallbacks<List<LinkedAccount>>() {
                @Override
                public Loader<List<LinkedAccount>> onCreateLoader(int id, Bundle args) {
                    return linkedAccountsDataHelper.createLinkedAccountsLoader(ViewPlanActivity.this);
                }

                @Override
                public void onLoadFinished(Loader<List<LinkedAccount>> loader,
                                           List<LinkedAccount> linkedAccounts) {
                    // A null list and a list with no match both end the activity with result code
                    // 2.
                    if (linkedAccounts != null) {
                        LinkedAccount matchingAccount = null;
                        for (LinkedAccount linkedAccount : linkedAccounts) {
                            // Both ids must match on the same entry; for example, the right person
                            // linked under another organization is skipped.
                            if ((linkedAccount.getId() == personAccountId) 
                                    && (linkedAccount.getOrganizationId() == organizationAccountId)) {
                                matchingAccount = linkedAccount;
                                break;
                            }
                        }
                        if (matchingAccount != null) {
                            // Hands over the launcher registered below, whose results are routed
                            // to handleActivityResult.
                            startLogin(matchingAccount,activityResultLauncher);
                        }
                        else
                        {
                            finishWithNoAccount();
                        }
                    } else {
                        finishWithNoAccount();
                    }
                    // Finished, don't need to listen any longer
                    LoaderManager.getInstance(ViewPlanActivity.this).destroyLoader(1);
                }

                @Override
                public void onLoaderReset(Loader<List<LinkedAccount>> loader) {
                }
            };

    private void finishWithNoAccount()
    {
        Intent returnIntent = new Intent();
        setResult(2, returnIntent);
        finish();
    }

    private final LoaderManager.LoaderCallbacks<Boolean> settingsCallbacks =
            new LoaderManager.LoaderCallbacks<Boolean>() {
                @Override
                public Loader<Boolean> onCreateLoader(int id, Bundle args) {
                    return organizationDataHelper.createCurrentOrganizationIsBetaLoader(ViewPlanActivity.this);
                }

                @Override
                public void onLoadFinished(Loader<Boolean> loader,
                                           Boolean isBeta) {
                    // When the organization is not beta, staging is turned off now and a later
                    // disable is also scheduled.
                    if (!isBeta)
                    {
                        // need to disable staging
                        SettingsUtils.disableStaging(ViewPlanActivity.this);
                        SettingsUtils.scheduleDisableStaging(ViewPlanActivity.this);
                    }
                }

                @Override
                public void onLoaderReset(Loader<Boolean> loader) {
                }
            };

    /**
     * Turns a string extra into an id, returning -1 for null or non-numeric input; for example
     * "42" gives 42, "4x2" logs an error and gives -1, and "-1" itself also reads as missing.
     */
    private int parseId(String id)
    {
        int idInt = -1;
        if (id != null)
        {
            try
            {
                idInt = Integer.parseInt(id);
            }
            catch (NumberFormatException nfe)
            {
                Log.e(TAG,"Error parsing id: " + nfe.getMessage());
            }
        }

        return idInt;
    }

    /**
     * Receives the result of each login started through activityResultLauncher; any result other
     * than RESULT_OK cancels the whole request.
     */
    private void handleActivityResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
        }
        else
        {
            // Make sure user is signed in
            if (!ApiUtils.getInstance().isAuthorized(this))
            {
                // Login returned OK but the user is still not authorized, so the activity ends
                // with result code 1.
                setResult(1,new Intent());
                finish();
            }
            else
            {
                // Signed in, but as a different organization or person than requested, so look up
                // a linked account to switch to; otherwise go straight to the plan.
                if (organizationDataHelper.getCurrentOrganizationId(this) != organizationAccountId
                    || peopleDataHelper.getCurrentPersonId(this) != personAccountId) {
                    LoaderManager.getInstance(this).restartLoader(1, null, linkedAccountCallbacks);
                }
                else
                {
                    openPlanInApp();
                }
            }
        }
    }

    /**
     * Registered as a field initializer because the activity-result API requires registration
     * before the activity is started.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        result -> handleActivityResult(result)
    );

    private void showInvalidParametersDialog(String sourceApplicationName) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ViewPlanInvalidParametersAlertDialogFragment alertDialogFragment = ViewPlanInvalidParametersAlertDialogFragment.newInstance(sourceApplicationName);
        alertDialogFragment.show(ft, ViewPlanInvalidParametersAlertDialogFragment.TAG34);
    }

    private void openPlanInApp()
    {
        // makeRestartActivityTask clears the existing task and starts the main activity as its new
        // root, so Back doesn't return here.
        Intent intent = Intent.makeRestartActivityTask(new ComponentName(this, PlanningCenterOnlineActivity.class));
        // The index and the args bundle, keyed by service_type_id and plan_id, are read by the
        // main activity to choose what to show.
        intent.putExtra("navigation_index_to_show", 1);
        Bundle args = new Bundle();
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", plan_id_value);
        // Pass the info needed to show the plan to the args on the intent
        intent.putExtra("navigation_args_to_show", args);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_plan_main);

        // Callers may send the ids as strings, flagged by id_values_are_strings, or as ints; both
        // paths yield -1 when an id is absent.
        if (getIntent().getBooleanExtra("id_values_are_strings", false))
        {
            organizationAccountId = parseId(getIntent().getStringExtra("organization_account_center_id"));
            serviceTypeId = parseId(getIntent().getStringExtra("service_type_id"));
            plan_id_value = parseId(getIntent().getStringExtra("plan_id"));
            personAccountId = parseId(getIntent().getStringExtra("person_account_center_id"));
        }
        else
        {
            organizationAccountId = getIntent().getIntExtra("organization_account_center_id", -1);
            serviceTypeId = getIntent().getIntExtra("service_type_id", -1);
            plan_id_value = getIntent().getIntExtra("plan_id", -1);
            personAccountId = getIntent().getIntExtra("person_account_center_id", -1);
        }

        // May be null, in which case the dialog falls back to generic wording.
        String sourceApplicationName = getIntent().getStringExtra("source_application_name");

        // All parameters are required
        if ((organizationAccountId == -1) || (serviceTypeId == -1) || (plan_id_value == -1) || (personAccountId == -1))
        {
            // Only show the dialog the first time we are in onCreate
            if (savedInstanceState == null)
            {
                showInvalidParametersDialog(sourceApplicationName);
            }
        }
        else {
            // Make sure user is signed in
            if (!ApiUtils.getInstance().isAuthorized(this)) {
                // Not signed in, so the login screen's result carries the flow on in
                // handleActivityResult.
                Intent resourceIntent = new Intent(this, StandAloneLoginActivity.class);
                activityResultLauncher.launch(resourceIntent);
            } else {
                if (organizationDataHelper.getCurrentOrganizationId(this) != organizationAccountId
                        || peopleDataHelper.getCurrentPersonId(this) != personAccountId) {
                    // Only do this check the first time and NOT when the activity is restored from
                    // state
                    if (savedInstanceState == null) {
                        // restartLoader, unlike initLoader, discards any existing loader 1 and
                        // forces a fresh lookup.
                        LoaderManager.getInstance(this).restartLoader(1, null, linkedAccountCallbacks);
                    }
                    else {
                        // If the activity is restored while the mismatch is still present, the
                        // request is cancelled rather than starting another lookup.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
                else
                {
                    openPlanInApp();
                }
            }
        }

        // Registered on every launch path, including the invalid-parameter one, so the action bar
        // follows staging changes while the activity lives.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // initLoader keeps an existing loader 2 across recreation instead of starting a new query.
        LoaderManager.getInstance(this).initLoader(2, null, settingsCallbacks);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only the staging key matters, and only while an action bar exists; the new value picks
        // the staging or the normal background.
        if (getResources().getString(R.string.is_staging_key).equals(key) && getSupportActionBar() != null) {
            if (preferences.getBoolean(key, false)) {
                getSupportActionBar().setBackgroundDrawable(ActivityUtils.getStagingActionBarBackground(this));
            } else {
                getSupportActionBar().setBackgroundDrawable(ActivityUtils.getActionBarBackground(this));
            }
        }
    }
}
