/*
 * Runs as a WorkManager background job that downloads the current person's profile, plans,
 * available signups and linked accounts and stores them locally. doWork raises the repository's
 * schedule-refreshing flag, runs the refresh, then lowers the flag so widgets can show progress in
 * between. During the download, a resource-status row keyed by "person" and the person id records
 * whether data is being fetched or saved. That row is deleted in a finally block. Failures inside
 * the download are logged and swallowed, so doWork returns success.
 */
package com.elrinix.pco.appwidgets;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.AvailableSignupsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;

public class RefreshScheduleDataWorker extends Worker {

    private static final String TAG = RefreshScheduleDataWorker.class.getSimpleName();

    /**
     * Each helper and API is taken from a shared singleton factory when the worker is constructed,
     * so this worker reads and writes the same local stores as the rest of the app.
     */
    private final ResourcesDataHelper resourcesDataHelper =  SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    private final OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    private final LinkedAccountsDataHelper linkedAccountsDataHelper = OrganizationDataHelperFactory.getInstance().getLinkedAccountsDataHelper();
    private final AvailableSignupsDataHelper availableSignupsDataHelper = PeopleDataHelperFactory.getInstance().getAvailableSignupsDataHelper();
    private final PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();

    private final AppWidgetRepository appWidgetRepository = AppWidgetComponentFactory.getInstance().getRepository();

    private final OrganizationApi organizationApi = ApiFactory.getInstance().getOrganizationApi();
    private final PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();

    public RefreshScheduleDataWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private void refreshScheduleData() {
        int personId = peopleDataHelper.getCurrentPersonId(getApplicationContext());
        int organizationId = organizationDataHelper.getCurrentOrganizationId(getApplicationContext());

        // Both ids must be known; the helpers report a missing current person or organization as
        // -1, and in that case nothing is fetched or marked.
        if (personId != -1 && organizationId != -1) {
            // The status row starts as refreshing from server and not saving; the returned Uri is
            // the handle for every later status update and for nothing else.
            Uri uri = resourcesDataHelper.insertResourceStatus("person", personId, true, false, getApplicationContext());
            try {
                Person person = peopleApi.getCurrentPerson(getApplicationContext());
                // The refreshing flag drops as soon as the network call returns, before any saving
                // starts, so the two flags are never both true for this row.
                resourcesDataHelper.updateRefreshingFromServer(uri, false, getApplicationContext());

                // A null person skips the profile, plans and signups, but the linked accounts
                // below are still fetched and saved.
                if (person != null) {
                    // The saving flag brackets only the person save; the plans and signups saved
                    // next do not change the status row.
                    resourcesDataHelper.updateSavingContent(uri, true, getApplicationContext());
                    peopleDataHelper.savePersonWithContactAndProperties(person, organizationId, false, getApplicationContext());
                    resourcesDataHelper.updateSavingContent(uri, false, getApplicationContext());
                    List<Plan> plans = peopleApi.getPersonPlans(getApplicationContext(), personId);
                    List<AvailableSignup> availableSignups = peopleApi.getAvailableSignups(getApplicationContext(), personId);
                    availableSignupsDataHelper.saveSignups(availableSignups, false, getApplicationContext());
                    plansDataHelper.insertPlans(plans, personId, getApplicationContext());
                }

                List<LinkedAccount> organizations = organizationApi.getLinkedAccounts(getApplicationContext(), personId);
                // The fetched list is passed to addCurrentLinkedAccount with the people and
                // organization helpers before it is saved, so any change that call makes to the
                // list is what gets persisted.
                LinkedAccount.addCurrentLinkedAccount(organizations,
                        peopleDataHelper,
                        organizationDataHelper,
                        getApplicationContext());
                linkedAccountsDataHelper.saveLinkedAccounts(organizations, getApplicationContext());
            } catch (Exception exception) {
                // Any exception from the API calls or saves ends here, skipping the remaining
                // steps; only the message is logged, without the stack trace.
                Log.e(TAG, "Error refreshing schedule from widget: " + exception.getMessage());
            } finally {
                // Runs on success and on failure, so the person is not left marked as refreshing
                // after an aborted run.
                resourcesDataHelper.deleteByResource("person", personId, getApplicationContext());
            }
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        appWidgetRepository.setScheduleRefreshing(
                true,
                getApplicationContext());

        refreshScheduleData();

        // Cleared after the refresh returns, whether it fetched data or skipped because an id was
        // missing.
        appWidgetRepository.setScheduleRefreshing(
                false,
                getApplicationContext());

        // Always success, so WorkManager never retries a failed refresh; errors are visible only
        // in the log.
        return Result.success();
    }
}
