/*
 * Handles links that launch the app, works out what each one asks for, and sends the user to the
 * matching screen of PlanningCenterOnlineActivity through intent extras. onCreate either starts
 * the login screen or passes the link Uri to processUri. processUri reads the host, path and query
 * and starts one of several loaders, each under its own fixed id. Most onLoadFinished callbacks
 * compare the loaded item's organization with the current one: on a match they navigate and
 * finish, otherwise they load the other organization's linked account and start a login, whose OK
 * result runs processUri on the same link again. The intentProcessed flag, saved across
 * recreation, keeps a link from being handled twice, and the onErrorDialogDismissed override sends
 * the user to the main screen.
 */
package com.elrinix.planningcenteronline.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.people.AvailableSignupsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.loaders.MyScheduleDataLoaderHandler;
import com.elrinix.pco.content.people.loaders.ScheduleWithAccessCodeDataLoaderHandler;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.loaders.OnlinePlanLoader;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.Schedule;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.applinking.AppLinkingUtils;
import com.elrinix.planningcenteronline.plans.events.AvailableSignupForNonActiveAccountSelectedEvent;

import java.util.HashMap;
import java.util.List;

import com.squareup.otto.Subscribe;

/**
 * organizationDataHelper, peopleDataHelper, linkedAccountsDataHelper, showErrorDialog, startLogin
 * and getSupportFragmentManager are used without being declared here, so they come from
 * StandAloneBaseActivity or its ancestors.
 */
public class AppLinkingActivity extends StandAloneBaseActivity {

    public static final String TAG = "AppLinkingActivity";

    /**
     * The APP_LINKING_ACTION_CODE values this class puts itself are 0 for schedule requests, 1 for
     * an available signup, 2 for blockout dates and 3 for the blockout none link.
     */
    public static int NO_ACTION_CODE = -1;

    /* Extra keys passed on to the main activity */
    public static String APP_LINKING_ACTION_CODE = "app_linking_action_code";
    public static String SCHEDULE_REQUEST_TYPE = "schedule_request_type";
    public static String SCHEDULE_REQUEST_PLAN_PERSON = "schedule_request_plan_person";
    public static String SCHEDULE_REQUEST_CAN_ACCEPT_PARTIAL = "schedule_request_can_accept_partial";
    public static String SCHEDULE_REQUEST_AVAILABLE_SIGNUP = "schedule_request_available_signup";
    public static String BLOCKOUT_DATES_NONE_SCHEDULER_ID = "blockout_dates_none_scheduler_id";
    /**
     * SCHEDULER_ID and TEAM_MEMBER_ID also serve as the query parameter names read from blockout
     * none links in processUri.
     */
    public static String SCHEDULER_ID = "scheduler_id";
    public static String TEAM_MEMBER_ID = "team_member_id";
    public static String BLOCKOUT_DATES_ORGANIZATION_ID = "blockout_dates_organization_id";
    public static String BLOCKOUT_DATES_PERSON_ID = "blockout_dates_person_id";
    public static String BLOCKOUT_DATES_PERSON_NAME = "blockout_dates_person_name";

    // Schedule requests
    public static int SCHEDULE_REQUEST_TYPE_ACCEPT = 10;
    /**
     * handleScheduleRequest branches on these types; navigateToPlan does not put
     * SCHEDULE_REQUEST_TYPE, so the view type never reaches the main activity as an extra.
     */
    public static int SCHEDULE_REQUEST_TYPE_RESPOND = 11;

    // Navigate to plan
    public static int SCHEDULE_REQUEST_TYPE_VIEW = 12;

    /**
     * Helpers and API clients are taken from factory singletons when the activity instance is
     * constructed, before onCreate runs.
     */
    protected AvailableSignupsDataHelper availableSignupsDataHelper = PeopleDataHelperFactory.getInstance().getAvailableSignupsDataHelper();

    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();

    protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();

    /**
     * Only the online plan loader uses this client; the other plan loaders go through
     * plansDataHelper.
     */
    private final PlansApi plansApi = ApiFactory.getInstance().getPlansApi();

    // Organization that was active when the activity was created
    private int currentOrganizationId;

    // The Uri that triggered the app launch
    private Uri appLinkUri;

    // Have we processed the saved intent yet or not
    private boolean intentProcessed;

    /**
     * Loads the matching linked account for an organization and starts the login flow for it.
     */
    private final LoaderCallbacks<LinkedAccount> linkedAccountLoaderCallbacks = new LoaderCallbacks<LinkedAccount>() {
        @Override
        public Loader<LinkedAccount> onCreateLoader(int id, Bundle args) {
            // The id comes from the bundle built by loadLinkedAccount; Bundle.getInt returns 0 if
            // the key is missing.
            int organizationId = args.getInt("organization_id");
            return linkedAccountsDataHelper.createLinkedAccountLoader(organizationId, AppLinkingActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<LinkedAccount> loader, LinkedAccount data) {
            // A found account makes the whole link run again after login, because
            // onAuthorizationResult calls processUri only while intentProcessed is false.
            if (data != null) {
                // the original intent has to be processed again after the login
                intentProcessed = false;

                // log into the organization's account
                startLogin(data, loginLauncher);
            } else {
                // no account was found, display the error
                showErrorDialog(
                        getResources().getString(R.string.schedule_email_link_error_title),
                        getResources().getString(R.string.schedule_email_link_error_message)
                );
            }
            // Loader 1000 is discarded once its result is used; loadLinkedAccount uses
            // restartLoader in any case, so each new organization gets a fresh load.
            LoaderManager.getInstance(AppLinkingActivity.this).destroyLoader(1000);
        }

        @Override
        public void onLoaderReset(Loader<LinkedAccount> loader) {
        }
    };

    /**
     * View plan. If the plan is in the current org we navigate to that plan, otherwise we try to
     * log into the plan's org. If the plan can't be loaded, the schedule is loaded instead when
     * a schedule id is known, else an error dialog is shown.
     */
    private final LoaderCallbacks<Plan> planLoaderCallbacks = new LoaderCallbacks<Plan>() {
        // Set in onCreateLoader and read in onLoadFinished, so it holds the schedule id of the
        // link that created loader 100. It is null when the link had no schedule_id query
        // parameter.
        private String scheduleId;

        @Override
        public Loader<Plan> onCreateLoader(int id, Bundle args) {
            int planId = args.getInt("plan_id");
            scheduleId = args.getString("schedule_id");
            return plansDataHelper.getPlanLiveData(planId, AppLinkingActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<Plan> loader, Plan plan) {
            // A plan without an organization is handled like a plan that failed to load.
            if (plan != null && plan.getOrganization() != null) {
                // On a match the plan opens in the current organization; otherwise the linked
                // account flow logs into the plan's organization and the link is processed again.
                if (plan.getOrganization().getId() == organizationDataHelper.getCurrentOrganizationId(AppLinkingActivity.this)) {
                    navigateToPlan(plan.getServiceTypeId(), plan.getId());
                } else {
                    loadLinkedAccount(plan.getOrganization().getId());
                }
            } else {
                // Fallback: with a schedule id, loader 102 runs with the view type, which ends in
                // navigateToPlan using the schedule's own service type and plan id. Example:
                // plan_id 42 fails to load but the link carries schedule_id, so the plan the
                // schedule names is opened instead.
                if (scheduleId != null && !scheduleId.equals("")) {
                    Bundle b = new Bundle();
                    // The SCHEDULE_REQUEST_TYPE constant equals the "schedule_request_type" key
                    // that scheduleLoaderCallbacks reads, so this bundle fits that loader.
                    b.putInt(SCHEDULE_REQUEST_TYPE, SCHEDULE_REQUEST_TYPE_VIEW);
                    b.putString("schedule_id", scheduleId);
                    LoaderManager.getInstance(AppLinkingActivity.this).initLoader(102, b, scheduleLoaderCallbacks);
                } else {
                    showErrorDialog(
                            getResources().getString(R.string.schedule_email_link_error_title),
                            getResources().getString(R.string.schedule_email_link_error_message)
                    );
                }
            }
            // Each callback destroys its own loader id when done. initLoader reuses a loader that
            // still exists under an id and redelivers its last result, so a later link of the same
            // kind, such as the rerun after a login, would otherwise receive stale data.
            LoaderManager.getInstance(AppLinkingActivity.this).destroyLoader(100);
        }

        @Override
        public void onLoaderReset(Loader<Plan> loader) {
        }
    };

    /**
     * Loads a plan online and navigates to it.
     */
    private final LoaderCallbacks<Plan> onlinePlanLoaderCallbacks = new LoaderCallbacks<Plan>() {
        @Override
        public Loader<Plan> onCreateLoader(int id, Bundle args) {
            int planId = args.getInt("plan_id");
            // Fetches the plan over plansApi instead of from plansDataHelper; this path makes no
            // organization check and navigates directly.
            return new OnlinePlanLoader(AppLinkingActivity.this, planId, plansApi);
        }

        @Override
        public void onLoadFinished(Loader<Plan> loader, Plan plan) {
            // A null plan means the fetch failed; this path uses the plan error strings rather
            // than the schedule ones.
            if (plan != null) {
                navigateToPlan(plan.getServiceTypeId(), plan.getId());
            } else {
                showErrorDialog(
                        getResources().getString(R.string.plan_email_link_error_title),
                        getResources().getString(R.string.plan_email_link_error_message)
                );
            }
            LoaderManager.getInstance(AppLinkingActivity.this).destroyLoader(105);
        }

        @Override
        public void onLoaderReset(Loader<Plan> loader) {
        }
    };

    /**
     * Finds the available signup for the service type. If it belongs to the current org it is shown,
     * otherwise we try to log into its org. If no signups could be loaded, the confirmation to open
     * them elsewhere is shown. If no matching signup is found, an error dialog is shown.
     */
    private final LoaderCallbacks<Cursor> availableSignupsLoaderCallbacks = new LoaderCallbacks<Cursor>() {
        // Copied from the bundle in onCreateLoader so onLoadFinished can match cursor rows, and
        // the browser fallback receives the same id.
        private int serviceTypeId;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            serviceTypeId = args.getInt("service_type_id");
            int personId = args.getInt("person_id");
            // The cursor covers the signups loaded for the given person; filtering by service type
            // happens in onLoadFinished.
            return availableSignupsDataHelper.createSignupsCursorLoader(personId, AppLinkingActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A null or closed cursor counts as no data, and the user is offered to open the
            // signups elsewhere instead of seeing an error.
            if (cursor != null && !cursor.isClosed()) {
                AvailableSignup availableSignup = null;
                // The loop does not stop at a match, so the last matching row wins. Example: rows
                // with service types 5, 7 and 5, with serviceTypeId 5, select the third row.
                while (cursor.moveToNext()) {
                    AvailableSignup signup = availableSignupsDataHelper.readSignup(cursor);
                    if (signup.getServiceTypeId() == serviceTypeId) {
                        availableSignup = signup;
                    }
                }

                if (availableSignup != null) {
                    // A signup of the current organization goes straight to the main activity with
                    // action code 1 and the signup as an extra; any other triggers a login to the
                    // signup's organization.
                    if (availableSignup.getOrganizationId() == organizationDataHelper.getCurrentOrganizationId(AppLinkingActivity.this)) {
                        Intent intent = new Intent(AppLinkingActivity.this, PlanningCenterOnlineActivity.class);
                        intent.putExtra(AppLinkingActivity.APP_LINKING_ACTION_CODE, 1);
                        intent.putExtra(AppLinkingActivity.SCHEDULE_REQUEST_AVAILABLE_SIGNUP, availableSignup);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        loadLinkedAccount(availableSignup.getOrganizationId());
                    }
                } else {
                    showErrorDialog(
                            getResources().getString(R.string.schedule_email_link_error_title),
                            getResources().getString(R.string.schedule_email_link_error_message)
                    );
                }
            } else {
                AppLinkingUtils.getInstance()
                        .showSignupsInBrowserConfirmation(AppLinkingActivity.this, serviceTypeId);
            }
            LoaderManager.getInstance(AppLinkingActivity.this).destroyLoader(101);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Logs into organization for schedule being consumed if not logged into organization
     * and navigates to the proper screen.
     * If the schedule can't be loaded, an error dialog is shown.
     */
    private final LoaderCallbacks<Schedule> scheduleLoaderCallbacks = new LoaderCallbacks<Schedule>() {
        // Carried from onCreateLoader to onLoadFinished. It is one of the three
        // SCHEDULE_REQUEST_TYPE values set by processUri or planLoaderCallbacks, or 0 if the
        // bundle lacks the key.
        private int scheduleRequestType;

        @Override
        public Loader<Schedule> onCreateLoader(int id, Bundle args) {
            String scheduleId = args.getString("schedule_id");
            scheduleRequestType = args.getInt("schedule_request_type");
            // The schedule is loaded by id through peopleApi; the id may be null when the link had
            // no schedule_id parameter.
            return new MyScheduleDataLoaderHandler(AppLinkingActivity.this, scheduleId, peopleApi);
        }

        @Override
        public void onLoadFinished(Loader<Schedule> loader, Schedule schedule) {
            if (schedule != null) {
                // The stored type is acted on only in the current organization; after a login
                // elsewhere, the link is processed again and a new loader starts with the same
                // type.
                if (schedule.getOrganizationId() == organizationDataHelper.getCurrentOrganizationId(AppLinkingActivity.this)) {
                    handleScheduleRequest(scheduleRequestType, schedule);
                } else {
                    // log into the schedule's org
                    loadLinkedAccount(schedule.getOrganizationId());
                }
            } else {
                // something went wrong retrieving the schedule, display error dialog
                showErrorDialog(
                        getResources().getString(R.string.schedule_email_link_error_title),
                        getResources().getString(R.string.schedule_email_link_error_message)
                );
            }
            LoaderManager.getInstance(AppLinkingActivity.this).destroyLoader(102);
        }

        @Override
        public void onLoaderReset(Loader<Schedule> loader) {
        }
    };

    /**
     * Logs into the plan's organization if it isn't the current one, otherwise opens the main screen.
     */
    private final LoaderCallbacks<Plan> pickAndChooseLoaderCallbacks = new LoaderCallbacks<Plan>() {
        @Override
        public Loader<Plan> onCreateLoader(int id, Bundle args) {
            // The plan id is read under its own key, which processUri sets for the pick and choose
            // action.
            int planId = args.getInt("pick_and_choose_plan_id");
            return plansDataHelper.getPlanLiveData(planId, AppLinkingActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<Plan> loader, Plan plan) {
            if (plan != null && plan.getOrganization() != null) {
                // Unlike planLoaderCallbacks, a plan in the current organization opens only the
                // main screen, not the plan itself.
                if (plan.getOrganization().getId() != organizationDataHelper.getCurrentOrganizationId(AppLinkingActivity.this)) {
                    loadLinkedAccount(plan.getOrganization().getId());
                } else {
                    navigateToMain();
                }
            } else {
                showErrorDialog(
                        getResources().getString(R.string.schedule_email_link_error_title),
                        getResources().getString(R.string.schedule_email_link_error_message)
                );
            }
            LoaderManager.getInstance(AppLinkingActivity.this).destroyLoader(103);
        }

        @Override
        public void onLoaderReset(Loader<Plan> loader) {
        }
    };

    /**
     * Logs into organization for a schedule if we are not logged into the schedule's organization.
     * <p>
     * Handles schedule requests launched with an access code.
     */
    private final LoaderCallbacks<Schedule> scheduleWithAccessCodeLoaderCallbacks = new LoaderCallbacks<Schedule>() {
        // Holds one of the four access code hosts, kept so onLoadFinished can choose between
        // accepting and responding.
        private String host;

        @Override
        public Loader<Schedule> onCreateLoader(int id, Bundle args) {
            host = args.getString("host");
            String accessCode = args.getString("access_code");
            // The access code is the link's first path segment, as put by processUri.
            return new ScheduleWithAccessCodeDataLoaderHandler(AppLinkingActivity.this, accessCode, peopleApi);
        }

        @Override
        public void onLoadFinished(Loader<Schedule> loader, Schedule schedule) {
            // Same organization check as scheduleLoaderCallbacks, but the stored host, not a
            // request type, decides what happens next.
            if (schedule != null) {
                if (schedule.getOrganizationId() == organizationDataHelper.getCurrentOrganizationId(AppLinkingActivity.this)) {
                    handleScheduleWithAccessCode(host, schedule);
                } else {
                    // log into the schedule's org
                    loadLinkedAccount(schedule.getOrganizationId());
                }
            } else {
                // something went wrong retrieving the schedule, display error dialog
                showErrorDialog(
                        getResources().getString(R.string.schedule_with_access_code_error_title),
                        getResources().getString(R.string.schedule_with_access_code_error_message)
                );
            }
            LoaderManager.getInstance(AppLinkingActivity.this).destroyLoader(104);
        }

        @Override
        public void onLoaderReset(Loader<Schedule> loader) {
        }
    };

    /**
     * registerForActivityResult must be called before the activity starts, so the launcher is
     * registered in the constructor and kept in the final loginLauncher field. Every login result
     * comes back to onAuthorizationResult.
     */
    public AppLinkingActivity() {
        this.loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onAuthorizationResult(result));
    }

    /**
     * Sends an accept request: action code 0, type accept and the PlanPerson.
     * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing main activity in the task,
     * and finish removes this activity.
     */
    private void navigateToPlanPerson(PlanPerson planPerson) {
        Intent intent = new Intent(this, PlanningCenterOnlineActivity.class);
        intent.putExtra(APP_LINKING_ACTION_CODE, 0);
        intent.putExtra(SCHEDULE_REQUEST_TYPE, SCHEDULE_REQUEST_TYPE_ACCEPT);
        intent.putExtra(SCHEDULE_REQUEST_PLAN_PERSON, planPerson);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Both branches send the same respond extras. The partial branch first copies the team
     * position name, team name and service type from the schedule into the PlanPerson. The partial
     * flag is sent as read, so it is false in the first branch and true in the second.
     */
    private void navigateToSchedulePartial(PlanPerson planPerson, Schedule schedule) {
        if (!schedule.isCanAcceptPartial()) {
            Intent intent = new Intent(this, PlanningCenterOnlineActivity.class);
            intent.putExtra(APP_LINKING_ACTION_CODE, 0);
            intent.putExtra(SCHEDULE_REQUEST_TYPE, SCHEDULE_REQUEST_TYPE_RESPOND);
            intent.putExtra(SCHEDULE_REQUEST_PLAN_PERSON, planPerson);
            intent.putExtra(SCHEDULE_REQUEST_CAN_ACCEPT_PARTIAL, schedule.isCanAcceptPartial());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // partial responses need the position, team and service type of the schedule
            planPerson.setPosition(schedule.getTeamPositionName());
            planPerson.setCategoryName(schedule.getTeamName());
            planPerson.setServiceTypeId(schedule.getServiceTypeId());
            Intent intent = new Intent(this, PlanningCenterOnlineActivity.class);
            intent.putExtra(APP_LINKING_ACTION_CODE, 0);
            intent.putExtra(SCHEDULE_REQUEST_TYPE, SCHEDULE_REQUEST_TYPE_RESPOND);
            intent.putExtra(SCHEDULE_REQUEST_PLAN_PERSON, planPerson);
            intent.putExtra(SCHEDULE_REQUEST_CAN_ACCEPT_PARTIAL, schedule.isCanAcceptPartial());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Navigate based on the schedule request type
     *
     * @param type     request type corresponds to the type of email a user is accepting / declining
     * @param schedule fetched schedule
     */
    private void handleScheduleRequest(int type, Schedule schedule) {
        // The view type needs only the service type and plan ids; the other types build a
        // PlanPerson from the schedule's ids. A type other than the three starts nothing and
        // leaves this activity open.
        if (type == SCHEDULE_REQUEST_TYPE_VIEW) {
            navigateToPlan(schedule.getServiceTypeId(), schedule.getPlanId());
        } else {
            PlanPerson planPerson = new PlanPerson();
            planPerson.setId(schedule.getPlanPersonId());
            planPerson.setScheduleId(schedule.getId());
            planPerson.setPlanId(schedule.getPlanId());
            planPerson.setPersonId(schedule.getPersonId());

            if (type == SCHEDULE_REQUEST_TYPE_ACCEPT) {
                navigateToPlanPerson(planPerson);
            } else if (type == SCHEDULE_REQUEST_TYPE_RESPOND) {
                navigateToSchedulePartial(planPerson, schedule);
            }
        }
    }

    /**
     * Handles the schedule requests launched from access code links, based on the link's host:
     * the yes hosts accept, the no hosts respond.
     *
     * @param host     host of the link that was used to launch the app
     * @param schedule fetched schedule
     */
    private void handleScheduleWithAccessCode(String host, Schedule schedule) {
        PlanPerson planPerson = new PlanPerson();
        planPerson.setId(schedule.getPlanPersonId());
        planPerson.setScheduleId(schedule.getId());
        planPerson.setPlanId(schedule.getPlanId());
        planPerson.setPersonId(schedule.getPersonId());

        // A host outside the four cases matches no branch, so nothing is started.
        switch (host) {
            case "yes.links.example":
            case "yess.links.example":
                navigateToPlanPerson(planPerson);
                break;
            case "no.links.example":
            case "nos.links.example":
                navigateToSchedulePartial(planPerson, schedule);
                break;
        }
    }

    /**
     * Checks the Uri to see what type of link it is, then routes the request to the proper
     * loader or starts the proper screen.
     */
    private void processUri(Uri uri) {
        // A null Uri, as when the launching intent carries no data, does nothing and leaves the
        // activity open.
        if (uri != null) {
            String host = uri.getHost();
            List<String> pathSegments = uri.getPathSegments();
            // Any exception while parsing is logged and the link is dropped, with an error dialog
            // shown. Examples are an empty path on an access code link or a non-numeric id
            // passed to Integer.valueOf.
            try {
                // access code schedule links
                if ("yes.links.example".equals(host)
                        || "no.links.example".equals(host)
                        || "yess.links.example".equals(host)
                        || "nos.links.example".equals(host)) {
                    Bundle b = new Bundle();
                    // pathSegments.get(0) throws IndexOutOfBoundsException on an empty path, which
                    // the catch below turns into the error dialog.
                    String accessCodeStr = pathSegments.get(0);
                    b.putString("host", host);
                    b.putString("access_code", accessCodeStr);
                    LoaderManager.getInstance(this).initLoader(104, b, scheduleWithAccessCodeLoaderCallbacks);
                }

                // Parsing continues after the access code branch. The type and action values taken
                // from buildLinkParams select which loader or screen follows.
                HashMap<String, String> params = AppLinkingUtils.getInstance().buildLinkParams(pathSegments);
                String type = params.get("type");
                if ("scheduling_request".equals(type)) {
                    String action = params.get("action");
                    String planId = params.get("plan_id");
                    // schedule_id comes from the query string, not the path;
                    // UrlQuerySanitizer.getValue returns null when it is absent, and that null
                    // goes into the bundle.
                    UrlQuerySanitizer parser = new UrlQuerySanitizer(uri.toString());
                    String scheduleId = parser.getValue("schedule_id");
                    if ("accept".equals(action)) {
                        Bundle b = new Bundle();
                        b.putString("schedule_id", scheduleId);
                        b.putInt("schedule_request_type", SCHEDULE_REQUEST_TYPE_ACCEPT);
                        LoaderManager.getInstance(this).initLoader(102, b, scheduleLoaderCallbacks);
                    } else if ("respond".equals(action)) {
                        Bundle b = new Bundle();
                        b.putString("schedule_id", scheduleId);
                        b.putInt("schedule_request_type", SCHEDULE_REQUEST_TYPE_RESPOND);
                        LoaderManager.getInstance(this).initLoader(102, b, scheduleLoaderCallbacks);
                    } else if ("view".equals(action)) {
                        // Without a plan_id, the schedule alone is loaded with the view type, and
                        // it supplies the plan to open.
                        if (planId != null) {
                            Bundle b = new Bundle();
                            b.putInt("plan_id", Integer.valueOf(planId));
                            b.putString("schedule_id", scheduleId);
                            LoaderManager.getInstance(this).initLoader(100, b, planLoaderCallbacks);
                        } else {
                            Bundle b = new Bundle();
                            b.putString("schedule_id", scheduleId);
                            b.putInt("schedule_request_type", SCHEDULE_REQUEST_TYPE_VIEW);
                            LoaderManager.getInstance(this).initLoader(102, b, scheduleLoaderCallbacks);
                        }
                    } else if ("pick_and_choose".equals(action)) {
                        Bundle b = new Bundle();
                        // Integer.valueOf throws NumberFormatException when plan_id is missing or
                        // not numeric, which lands in the catch.
                        b.putInt("pick_and_choose_plan_id", Integer.valueOf(planId));
                        LoaderManager.getInstance(this).initLoader(103, b, pickAndChooseLoaderCallbacks);
                    }
                } else if ("blockout_notifications".equals(type)) {
                    String action = params.get("action");
                    // show blockout dates
                    if ("some".equals(action)) {
                        // The blockout screen gets the current organization, person id and person
                        // name from the data helpers, not from the link.
                        Intent intent = new Intent(this, PlanningCenterOnlineActivity.class);
                        intent.putExtra(APP_LINKING_ACTION_CODE, 2);
                        intent.putExtra(BLOCKOUT_DATES_ORGANIZATION_ID, organizationDataHelper.getCurrentOrganizationId(this));
                        intent.putExtra(BLOCKOUT_DATES_PERSON_ID, peopleDataHelper.getCurrentPersonId(this));
                        intent.putExtra(BLOCKOUT_DATES_PERSON_NAME, peopleDataHelper.getCurrentPersonName(this));
                        // FLAG_ACTIVITY_NO_HISTORY keeps the started activity out of the history
                        // once the user leaves it, and overridePendingTransition(0, 0) after
                        // finish suppresses the switch animation.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    } else if ("none".equals(action)) {
                        UrlQuerySanitizer parser = new UrlQuerySanitizer(uri.toString());
                        String schedulerIdStr = parser.getValue(SCHEDULER_ID);
                        // replace removes every "AC" in the value. Example: team_member_id AC123
                        // becomes 123, which passes the check below only if the current person id
                        // is 123.
                        String schedulerId = schedulerIdStr.replace("AC", "");
                        
                        String teamMemberIdStr = parser.getValue(TEAM_MEMBER_ID);
                        String teamMemberId = teamMemberIdStr.replace("AC", "");

                        // only the person the link was sent to may see it
                        if (teamMemberId != null && !teamMemberId.equals("") && teamMemberId.equals(String.valueOf(peopleDataHelper.getCurrentPersonId(this)))) {
                            Intent intent = new Intent(this, PlanningCenterOnlineActivity.class);
                            intent.putExtra(APP_LINKING_ACTION_CODE, 3);
                            intent.putExtra(BLOCKOUT_DATES_NONE_SCHEDULER_ID, schedulerId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);
                        } else {
                            AppLinkingUtils.getInstance().showBlockoutNotificationsNoneError(getSupportFragmentManager());
                        }
                    }
                } else if ("signup_sheet".equals(type)) {
                    // The service type id comes from the path params and the person id from the
                    // current user; Integer.valueOf throws on a missing or non-numeric value.
                    int serviceTypeId = Integer.valueOf(params.get("service_type_id"));
                    Bundle b = new Bundle();
                    b.putInt("service_type_id", serviceTypeId);
                    b.putInt("person_id", peopleDataHelper.getCurrentPersonId(this));
                    LoaderManager.getInstance(this).initLoader(101, b, availableSignupsLoaderCallbacks);
                } else if ("plans".equals(type)) {
                    Bundle b = new Bundle();
                    // For this type, the plan id is read under plan_id_for_plans and the plan is
                    // fetched online by loader 105.
                    b.putInt("plan_id", Integer.valueOf(params.get("plan_id_for_plans")));
                    LoaderManager.getInstance(this).initLoader(105, b, onlinePlanLoaderCallbacks);
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to parse Uri path segments");
                // As with every error dialog here, dismissing it triggers onErrorDialogDismissed,
                // which opens the main screen.
                showErrorDialog(
                        getResources().getString(R.string.schedule_email_link_error_title),
                        getResources().getString(R.string.schedule_email_link_error_message)
                );
            }
        }
    }

    private final ActivityResultLauncher<Intent> loginLauncher;

    /**
     * Cancelling the login closes this activity without handling the link. On OK the link is run
     * once. Any other result code does nothing.
     */
    private void onAuthorizationResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_CANCELED) {
            this.finish();
        } else if (result.getResultCode() == Activity.RESULT_OK) {
            // The flag is false here after a first login started from onCreate, or after
            // linkedAccountLoaderCallbacks reset it, so each login leads to one run of processUri.
            if (!intentProcessed) {
                // Login flow has finished and we must handle the original intent
                processUri(appLinkUri);
                // we have now processed the original intent
                intentProcessed = true;
            }
        }
    }

    /**
     * Starts login activity
     */
    private void startLoginActivity() {
        // The result arrives at onAuthorizationResult through the launcher registered in the
        // constructor.
        Intent intentLogin = new Intent(this, StandAloneLoginActivity.class);
        loginLauncher.launch(intentLogin);
    }

    /**
     * Starts the main app
     */
    private void navigateToMain() {
        Intent intent = new Intent(this, PlanningCenterOnlineActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the main activity as the root of a fresh task
        // and clears the activities already in that task, this one included.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Tells main activity to switch to the plans navigation index and show the provided
     * service type / plan id.
     */
    private void navigateToPlan(int serviceTypeId, int planId) {
        Intent mainActivityIntent = new Intent(this, PlanningCenterOnlineActivity.class);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The plan target travels as a nested Bundle under navigation_args_to_show, with the keys
        // service_type_id and plan_id.
        mainActivityIntent.putExtra("navigation_index_to_show", 1);

        Bundle args = new Bundle();
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);

        mainActivityIntent.putExtra("navigation_args_to_show", args);

        startActivity(mainActivityIntent);
        finish();
    }

    /**
     * Start loading the linked account of an organization.
     */
    private void loadLinkedAccount(int organizationId) {
        Bundle b = new Bundle();
        b.putInt("organization_id", organizationId);
        // restartLoader rather than initLoader: if loader 1000 still exists it is discarded and a
        // new one is built with this organization id, so an earlier account result is never
        // reused.
        LoaderManager.getInstance(this).restartLoader(1000, b, linkedAccountLoaderCallbacks);
    }

    @Override
    protected void onErrorDialogDismissed() {
        // After an error dialog is dismissed, the user lands on the main screen instead of staying
        // on this activity.
        navigateToMain();
    }

    /**
     * Called when an available signup is selected that is not for our active account.
     * Starts loading the linked account of the signup's organization.
     */
    @Subscribe
    public void onAvailableSignupForNonActiveAccountSelected(AvailableSignupForNonActiveAccountSelectedEvent event) {
        // The event's organization id enters the same linked account login flow the loaders use
        // for items from other organizations.
        loadLinkedAccount(event.organizationId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_linking_activity);

        currentOrganizationId = organizationDataHelper.getCurrentOrganizationId(this);

        // The link is kept in a field so onAuthorizationResult can process it after a login that
        // finishes later.
        appLinkUri = getIntent().getData();

        // After recreation the saved flag keeps the link from being processed a second time.
        if (savedInstanceState != null) {
            intentProcessed = savedInstanceState.getBoolean("saved_intent_processed");
        }

        // When not authorized the link waits: intentProcessed stays false, and
        // onAuthorizationResult processes the link after a successful login.
        if (!ApiUtils.getInstance().isAuthorized(this)) {
            // if not logged in, need to start login activity
            startLoginActivity();
        } else if (!intentProcessed) {
            // if we are logged in, process the provided intent only the first time
            processUri(appLinkUri);
            // Set once processUri returns, even if it only started a loader or showed an error.
            intentProcessed = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under saved_intent_processed, the key onCreate reads back.
        outState.putBoolean("saved_intent_processed", intentProcessed);
    }

}
