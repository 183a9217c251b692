/*
 * Takes a launcher shortcut intent, makes sure the user is signed in, works out which plan to
 * open, and hands off either to the main activity or to an account switch when the plan belongs to
 * another organization. onCreate either launches the login screen or reads the current
 * organization id and calls handleIntent, and onLoginResult resumes the same path once login
 * returns. handleIntent opens the ids carried in the extras directly, or starts a plan loader (id
 * 9901) and opens the first plan it returns. openPlan compares the plan's organization with
 * currentOrganizationId and sends a mismatch to the linked-account loader (id 9900). The activity
 * finishes once it has started the next screen.
 */
package com.elrinix.planningcenteronline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.planningcenteronline.shortcut.ShortcutHelper;

import java.util.List;

public class ShortcutActivity extends StandAloneBaseActivity {

    /**
     * Result code returned when login came back OK but the API still reports no authorization.
     */
    public static int RESULT_LOGIN_REQUIRED = 1;

    /**
     * Source of the plan list used when the shortcut carries no ids.
     */
    protected PlansDataHelper planDataHelper = PlanDataHelperFactory.getInstance().getPlans();

    /**
     * Set in onCreate or onLoginResult before handleIntent runs, so openPlan can tell whether the
     * target plan needs an account switch.
     */
    private int currentOrganizationId;

    /**
     * Registered as a field initializer so it exists before onCreate, because the Activity Result
     * API requires registration before the activity is started.
     */
    private final ActivityResultLauncher<Intent> loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLoginResult);

    /**
     * A cancelled login sends RESULT_CANCELED back to the caller. An OK result that still leaves
     * the API unauthorized sends RESULT_LOGIN_REQUIRED. Otherwise it continues exactly like
     * onCreate's signed-in branch.
     */
    private void onLoginResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            if (!ApiUtils.getInstance().isAuthorized(ShortcutActivity.this)) {
                setResult(RESULT_LOGIN_REQUIRED);
                finish();
            } else {
                currentOrganizationId = organizationDataHelper.getCurrentOrganizationId(this);
                // Only an intent that has an action is handled; without one, nothing is opened and
                // no result is set.
                if (getIntent() != null && getIntent().getAction() != null) {
                    handleIntent(getIntent());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_linking_activity);
        if (!ApiUtils.getInstance().isAuthorized(this)) {
            // Only a fresh start launches login. A recreated activity that is still unauthorized
            // returns RESULT_CANCELED instead of opening a second login screen.
            if (savedInstanceState == null) {
                Intent loginIntent = new Intent(this, StandAloneLoginActivity.class);
                loginLauncher.launch(loginIntent);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            currentOrganizationId = organizationDataHelper.getCurrentOrganizationId(ShortcutActivity.this);
            if (getIntent() != null && getIntent().getAction() != null) {
                handleIntent(getIntent());
            }
        }
    }

    /**
     * The "includes_ids" extra picks the path. With ids, the organization, service type and plan
     * are read through ShortcutHelper and opened at once. Without ids, the shortcut's action index
     * goes to the plan loader in its args bundle, and restartLoader makes it load afresh instead
     * of reusing an earlier result.
     */
    private void handleIntent(Intent intent) {
        boolean includesIds = intent.getBooleanExtra("includes_ids", false);
        if (includesIds) {
            int organizationId = ShortcutHelper.readIntExtra(intent, "organization_id");
            int serviceTypeId = ShortcutHelper.readIntExtra(intent, "service_type_id");
            int planId = ShortcutHelper.readIntExtra(intent, "plan_id");
            openPlan(organizationId, serviceTypeId, planId, ShortcutHelper.getShortcutTypeIndex(intent.getAction()));
        } else {
            Bundle args = new Bundle();
            args.putInt("action_code", ShortcutHelper.getShortcutTypeIndex(intent.getAction()));
            LoaderManager.getInstance(this).restartLoader(9901, args, planLoaderCallbacks);
        }
    }

    /**
     * For a plan in the current organization, it starts PlanningCenterOnlineActivity with the
     * shortcut action and a "navigation_args_to_show" bundle. FLAG_ACTIVITY_CLEAR_TOP reuses a
     * running instance in the task and clears the activities above it.
     */
    private void openPlan(int organizationId, int serviceTypeId, int planId, int actionCode) {
        if (organizationId != currentOrganizationId) {
            loadLinkedAccount(organizationId, serviceTypeId, planId, actionCode);
        } else {
            Intent openPlanIntent = new Intent(this, PlanningCenterOnlineActivity.class);
            openPlanIntent.setAction(ShortcutHelper.getShortcutAction(actionCode));
            Bundle navigationArgs = ShortcutHelper.buildShortcutExtras(organizationId, serviceTypeId, planId, actionCode);
            openPlanIntent.putExtra("navigation_args_to_show", navigationArgs);
            openPlanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(openPlanIntent);
            finish();
        }
    }

    /**
     * Load LinkedAccount for designated organizationId so we can login and show plan later
     */
    private void loadLinkedAccount(int organizationId, int serviceTypeId, int planId, int actionCode) {
        // The ids travel in the loader args because the callbacks object is shared; onCreateLoader
        // copies them into its own fields for use in onLoadFinished.
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putInt("action_code", actionCode);
        LoaderManager.getInstance(this).restartLoader(9900, args, linkedAccountLoaderCallbacks);
    }

    /**
     * Holds the requested service type, plan and action between onCreateLoader and onLoadFinished.
     * When no linked account is found for the organization, nothing is started and the activity
     * stays open.
     */
    private final LoaderManager.LoaderCallbacks<LinkedAccount> linkedAccountLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<LinkedAccount>() {

        private int actionCode;
        private int serviceTypeId;
        private int planId;

        @NonNull
        @Override
        public Loader<LinkedAccount> onCreateLoader(int id, Bundle args) {
            int organizationId = args.getInt("organization_id");
            serviceTypeId = args.getInt("service_type_id");
            planId = args.getInt("plan_id");
            actionCode = args.getInt("action_code");
            return linkedAccountsDataHelper.createLinkedAccountLoader(organizationId, ShortcutActivity.this);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<LinkedAccount> loader, LinkedAccount linkedAccount) {
            if (linkedAccount != null) {
                switchAccountAndOpenPlan(linkedAccount, serviceTypeId, planId, actionCode);
            }

            // Always clean up and destroy loader following onLoadFinished
            LoaderManager.getInstance(ShortcutActivity.this).destroyLoader(9900);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LinkedAccount> loader) {
        }
    };

    /**
     *  When the intent carries no ids, load plans and open the first one,
     *  and offer feedback if there were none found
     */
    private final LoaderManager.LoaderCallbacks<List<Plan>> planLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<List<Plan>>() {
        // Copied from the loader args so onLoadFinished can pass the shortcut's action on to
        // openPlan.
        private int actionCode;

        @NonNull
        @Override
        public Loader<List<Plan>> onCreateLoader(int id, Bundle args) {
            actionCode = args.getInt("action_code");
            // Reads the current organization id again rather than using currentOrganizationId; the
            // three flags are passed to getPlansLiveData as they stand.
            return planDataHelper.getPlansLiveData(organizationDataHelper.getCurrentOrganizationId(ShortcutActivity.this),
                    false, true, true, ShortcutActivity.this);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<Plan>> loader, List<Plan> plans) {
            // A null or empty list, or a null first entry, shows a warning toast. It then opens
            // service type 0, plan 0 and action code -1 in the current organization, so openPlan
            // takes the same-organization branch and simply starts the main activity.
            if (plans == null || plans.size() == 0 || plans.get(0) == null) {
                Toast unableToFindPlanToast = Toast.makeText(ShortcutActivity.this, getResources().getString(R.string.shortcut_unable_to_find_plan_warning_text), Toast.LENGTH_LONG);
                unableToFindPlanToast.show();
                openPlan(currentOrganizationId, 0, 0, -1);
            } else {
                // The first plan in the list is the one opened. Its own organization id may differ
                // from currentOrganizationId, which sends openPlan through the linked-account
                // switch.
                Plan mostImportantPlan = plans.get(0);
                openPlan(mostImportantPlan.getOrganization().getId(), mostImportantPlan.getServiceTypeId(), mostImportantPlan.getId(), actionCode);
            }
            // Always clean up and destroy loader following onLoadFinished
            LoaderManager.getInstance(ShortcutActivity.this).destroyLoader(9901);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<Plan>> loader) {
        }
    };

    /**
     * Clears the current organization data and starts the authorization activity in
     * account-switching mode with the linked account's user id and OAuth token and secret. The
     * navigation bundle is built from the account's organization id. FLAG_ACTIVITY_NO_HISTORY
     * keeps that screen out of the back stack once the user leaves it.
     */
    protected void switchAccountAndOpenPlan(LinkedAccount linkedAccount, int servicTypeId, int planId, int actionCode) {
        ApiUtils.getInstance().clearOrganizationData(ShortcutActivity.this);
        Intent linkIntent = new Intent(ShortcutActivity.this, PlanningCenterOnlineAuthorizationActivity.class);
        linkIntent.setAction(ShortcutHelper.getShortcutAction(actionCode));
        linkIntent.putExtra("switching_accounts", true);
        linkIntent.putExtra("linked_account_user_id", linkedAccount.getLinkedAccountUserId());
        linkIntent.putExtra("oauth_token_extra", linkedAccount.getOAuthToken());
        linkIntent.putExtra("oauth_token_secret_extra", linkedAccount.getOAuthTokenSecret());
        Bundle navigationArgs = ShortcutHelper.buildShortcutExtras(linkedAccount.getOrganizationId(), servicTypeId, planId, actionCode);
        linkIntent.putExtra("navigation_args_to_show", navigationArgs);
        linkIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(linkIntent);
        // Runs the post-sign-in service setup here, right after starting the authorization screen
        // and before it has completed.
        initAppServices();
        finish();
    }

}
