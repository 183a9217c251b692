/*
 * Implements OrganizationRepository by running each request as a task on an executor from the
 * injected ExecutorProvider, so each repository method returns at once and does its network and
 * database work in the background. A typical task checks its ids against the -1 sentinel, fetches
 * from OrganizationApi or PeopleApi, and hands the result to a data helper that stores it. No
 * method returns a value; callers see results through stored data or a MutableLiveData they pass
 * in. loadOrganization is the only method that guards against overlapping calls, using a static
 * flag shared by every instance. syncPeople chains the most steps, saving the person,
 * organization, linked accounts and saved login before handing off to the PeopleRepository.
 */
package com.elrinix.pco.repositories;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.login.SavedLoginsDataHelper;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationResourceDataHelper;
import com.elrinix.pco.content.organization.PlanItemNoteCategoriesDataHelper;
import com.elrinix.pco.content.organization.PlanNoteCategoriesDataHelper;
import com.elrinix.pco.content.organization.PlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.organization.PlanTemplatesDataHelper;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.organization.TeamLeadersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelperFactory;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.database.ServicesDatabase;
import com.elrinix.pco.database.organization.TeamOptionsOptionWrapper;
import com.elrinix.pco.datasynchronization.WebSocketSecureLiveUpdatesSynchronizationService;
import com.elrinix.pco.models.SavedLogin;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.PlanTemplate;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.TeamLeader;
import com.elrinix.pco.models.organization.TeamOptions;
import com.elrinix.pco.models.organization.TeamOptionsOption;
import com.elrinix.pco.models.organization.TeamOptionsOptionPosition;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.properties.CustomField;

import java.util.List;
import java.util.concurrent.Executor;

public class OrganizationRepositoryProcessor implements OrganizationRepository {

    /**
     * Tag for Log output; only startLiveUpdates logs, and only when starting the service fails.
     */
    private static final String logTag = OrganizationRepositoryProcessor.class.getSimpleName();

    /**
     * Helpers and API clients are fetched once in the constructor and reused by every task, so
     * these objects are shared by whatever executor threads the tasks run on.
     */
    private final SavedLoginsDataHelper savedLoginsDataHelper;
    private final ResourcesDataHelper resourcesDataHelper;
    private final OrganizationResourceDataHelper organizationResourceDataHelper;
    private final OrganizationDataHelper organizationDataHelper;
    private final ServiceTypesDataHelper serviceTypesDataHelper;
    private final PlanItemNoteCategoriesDataHelper planItemNoteCategoriesDataHelper;
    private final PlanNoteCategoriesDataHelper planNoteCategoriesDataHelper;
    private final PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper;
    private final PeopleDataHelper peopleDataHelper;
    private final LinkedAccountsDataHelper linkedAccountsDataHelper;
    private final PlanTemplatesDataHelper planTemplatesDataHelper;
    private final OrganizationApi organizationApi;
    private final PeopleApi peopleApi;
    private final CustomFieldsDataHelper customFieldsDataHelper;
    private final TeamLeadersDataHelper teamLeadersDataHelper;

    /**
     * Static, so the guard in loadOrganization covers every instance, not just this one.
     * It is set to true only while refreshLock is held.
     */
    private static boolean refreshInProgress = false;
    /**
     * Guards every read and write of refreshInProgress, so checking and setting the flag happen as
     * one step.
     */
    private static final Object refreshLock = new Object();
    /**
     * The only dependency passed in; each method asks it for an executor at call time.
     */
    private final ExecutorProvider executorProvider;


    /**
     * Pulls every helper and API client from the factory singletons; RepositoryFactory creates one
     * instance lazily and passes ExecutorProvider.getInstance() here.
     */
    public OrganizationRepositoryProcessor(ExecutorProvider executorProvider) {
        savedLoginsDataHelper = SharedDataHelperFactory.getInstance().getSavedLoginsDataHelper();
        resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
        organizationResourceDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationResourceDataHelper();
        organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
        serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().getServiceTypesDataHelper();
        planItemNoteCategoriesDataHelper = OrganizationDataHelperFactory.getInstance().getPlanItemNoteCategoriesDataHelper();
        planNoteCategoriesDataHelper = OrganizationDataHelperFactory.getInstance().getPlanNoteCategoriesDataHelper();
        planPersonCategoriesDataHelper = OrganizationDataHelperFactory.getInstance().getPlanPersonCategoriesDataHelper();
        peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
        linkedAccountsDataHelper = OrganizationDataHelperFactory.getInstance().getLinkedAccountsDataHelper();
        planTemplatesDataHelper = OrganizationDataHelperFactory.getInstance().getPlanTemplatesDataHelper();
        organizationApi = ApiFactory.getInstance().getOrganizationApi();
        peopleApi = ApiFactory.getInstance().getPeopleApi();
        customFieldsDataHelper = PropertiesDataHelperFactory.getInstance().getCustomFieldsDataHelper();
        teamLeadersDataHelper = OrganizationDataHelperFactory.getInstance().getTeamLeadersDataHelper();
        this.executorProvider = executorProvider;
    }

    /**
     * Starts the live-update synchronization service for an organization already stored locally.
     * The work runs on the disk I/O executor rather than the named Organization executor the other
     * methods use. An id of -1, or an organization not found in local storage, ends the task
     * without starting anything.
     */
    @Override
    public void startLiveUpdates(final int organizationId, final android.content.Context context) {
        Executor ioExecutor = executorProvider.diskIO();
        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (organizationId != -1) {
                    Organization organization = organizationDataHelper.getOrganization(organizationId, context);
                    if (organization != null) {
                        try {
                            // The service gets the organization's id, legacy id and secret as
                            // extras along with the action string. Any exception from startService
                            // is logged and not rethrown, so the caller gets no signal that the
                            // service did not start.
                            context.startService(new Intent(context, WebSocketSecureLiveUpdatesSynchronizationService.class)
                                    .setAction("ACTION_ACTION_START_DATA_SYNCHRONIZATION")
                                    .putExtra("organization_id", organization.getId())
                                    .putExtra("organization_legacy_id", organization.getLegacyId())
                                    .putExtra("organization_secret", organization.getSecret())
                            );
                        } catch (Exception e) {
                            Log.e(logTag, "Error starting plan updates synchronization service: " + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes every saved login on the Organization executor; the caller gets no completion
     * signal.
     */
    @Override
    public void deleteAllSavedLogins(final android.content.Context context) {
        Executor executor = executorProvider.namedExecutor("Organization");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                savedLoginsDataHelper.deleteAllLogins(context);
            }
        });
    }

    /**
     * Fetches a custom field list and stores it under the kind "person" for organizationId, with
     * organizationDataHelper handed to the save; an id of -1 skips the request.
     */
    @Override
    public void loadPersonCustomFields(final int organizationId, final android.content.Context context) {
        Executor executor = executorProvider.namedExecutor("Organization");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (organizationId != -1) {
                    List<CustomField> teamCustomFields =
                            organizationApi.getSongCustomFields(context);
                    customFieldsDataHelper.saveCustomFields(teamCustomFields,
                            organizationId,
                            "person",
                            organizationDataHelper, context);

                }
            }
        });
    }

    /**
     * Fetches the plan templates for one service type and saves them keyed by that id; -1 means no
     * service type and skips the request.
     */
    @Override
    public void loadPlanTemplates(final int serviceTypeId, final android.content.Context context) {
        Executor executor = executorProvider.namedExecutor("Organization");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (serviceTypeId != -1) {
                    List<PlanTemplate> planTemplates =
                            organizationApi.getPlanTemplates(serviceTypeId, context);
                    planTemplatesDataHelper.savePlanTemplates(planTemplates, serviceTypeId, context);
                }
            }
        });
    }

    /**
     * Posts true to loading before the request and false after the database write; postValue is
     * used because the task runs off the main thread. Unlike most methods here, neither id is
     * checked against -1.
     */
    @Override
    public void loadTeamOptions(final int organizationId, final int personId, final MutableLiveData<Boolean> loading, final android.content.Context context) {
        Executor executor = executorProvider.namedExecutor("Organization");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loading.postValue(true);
                TeamOptions teamOptions = organizationApi.getTeamOptions(context);
                // A null response skips the reordering, but the database replace below still runs,
                // with that null passed to fromTeamOptions.
                if (teamOptions != null) {
                    // put a team leader position entry at the front of each option's positions
                    teamOptions.sortOptions();
                    // add(0, ...) shifts the option's existing positions up by one. For example,
                    // positions [A, B] become [leader, A, B], where the new entry is built from
                    // the option's team leader position id.
                    for (TeamOptionsOption option : teamOptions.getOptions()) {
                        option.getPositions().add(0, TeamOptionsOptionPosition.createTeamLeaderPositionOption(option.getTeamLeaderPositionId()));
                    }
                }
                // Rows are keyed by the organization and person pair: both ids go to the DAO call
                // and into the wrapper conversion.
                ServicesDatabase.getInstance(context).getTeamOptionsOptionWrapperDao().replaceAll(organizationId, personId, TeamOptionsOptionWrapper.fromTeamOptions(organizationId, personId, teamOptions));
                loading.postValue(false);
            }
        });
    }

    /**
     * Only one organization refresh may be queued or running at a time. A call made while the flag
     * is set returns immediately, and its arguments, including refreshServiceTypes, are dropped
     * rather than queued. The flag is set on the caller's thread before the task is submitted and
     * cleared by the task itself.
     */
    @Override
    public void loadOrganization(final boolean refreshFromServer, final boolean refreshServiceTypes, final android.content.Context context) {
        synchronized (refreshLock) {
            if (refreshInProgress) {
                return;
            }
            // Set inside the same lock as the check, so two callers cannot both see false and both
            // submit a refresh.
            refreshInProgress = true;
        }
        Executor executor = executorProvider.namedExecutor("Organization");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // With refreshFromServer false, the task does nothing but clear the flag
                    // below.
                    if (refreshFromServer) {
                        // A status row marks the refresh phases. It is inserted before the fetch.
                        // Once the fetch returns, updateRefreshingFromServer(false) and
                        // updateSavingContent(true) run, and updateSavingContent(false) runs after
                        // the save.
                        Uri resourceUri = resourcesDataHelper.insertResourceStatus("organization",
                                0, true, false, context);
                        try {
                            // refreshServiceTypes goes to both the fetch and the save, so both
                            // steps see the same choice.
                            Organization organization = organizationApi.getOrganization(context, refreshServiceTypes);
                            resourcesDataHelper.updateRefreshingFromServer(resourceUri, false, context);
                            resourcesDataHelper.updateSavingContent(resourceUri, true, context);
                            organizationDataHelper.saveOrganization(organization, refreshServiceTypes, context);
                            resourcesDataHelper.updateSavingContent(resourceUri, false, context);
                        } finally {
                            // Runs even when the fetch or save throws, deleting the status row
                            // with the same "organization" and 0 arguments used by the insert
                            // above.
                            resourcesDataHelper.deleteByResource("organization",
                                    0, context);
                        }
                    }
                } finally {
                    // Cleared in the outer finally, so an exception anywhere in the task still
                    // frees the guard for the next loadOrganization call.
                    synchronized (refreshLock) {
                        refreshInProgress = false;
                    }
                }
            }
        });
    }

    /**
     * Same pattern as the other custom-field loaders, storing the list under the kind
     * "arrangement"; -1 skips it.
     */
    @Override
    public void loadArrangementCustomFields(final int organizationId, final android.content.Context context) {
        Executor executor = executorProvider.namedExecutor("Organization");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (organizationId != -1) {
                    List<CustomField> planCustomFields = organizationApi.getArrangementCustomFields(context);
                    customFieldsDataHelper.saveCustomFields(planCustomFields,
                            organizationId,
                            "arrangement",
                            organizationDataHelper, context);
                }
            }
        });
    }

    /**
     * Fetches the plan item note categories for one service type and saves them keyed by
     * serviceTypeId.
     */
    @Override
    public void loadPlanItemNoteCategories(final boolean enabled, final int serviceTypeId, final android.content.Context context) {
        Executor executor = executorProvider.namedExecutor("Organization");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Skipped when enabled is false; only the enabling case fetches and saves plan item
                // note categories.
                if (serviceTypeId != -1 && enabled) {
                    List<PlanItemNoteCategory> planItemNoteCategories = organizationApi.getPlanItemNoteCategories(serviceTypeId, context);
                    planItemNoteCategoriesDataHelper.savePlanItemNoteCategories(planItemNoteCategories, serviceTypeId, context);
                }
            }
        });
    }

    /**
     * Rebuilds the signed-in state from the server. It first clears everything held by
     * resourcesDataHelper, then fetches the organization with service types and then the current
     * person. It stops silently if either comes back null. Because the clearing comes first, a
     * failed fetch still leaves that resource data empty.
     */
    @Override
    public void syncPeople(final PeopleRepository peopleRepository, final android.content.Context context) {
        Executor executor = executorProvider.namedExecutor("Organization");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                resourcesDataHelper.deleteAll(context);
                Organization organization = organizationApi.getOrganization(context, true);
                if (organization != null) {
                    Person me = peopleApi.getMe(context);
                    if (me != null) {
                        // The current person and organization are saved before the linked-account
                        // step below, which is handed both helpers.
                        peopleDataHelper.saveCurrentPerson(context, me);
                        organizationDataHelper.saveOrganization(organization, true, context);
                        organizationResourceDataHelper.clearOrganizationResources(organization.getId(), context);
                        // Linked accounts are requested for the fetched person's id, then go
                        // through the same fetch, addCurrentLinkedAccount and save sequence as in
                        // loadLinkedAccounts.
                        List<LinkedAccount> linkedAccounts = organizationApi.getLinkedAccounts(context, me.getId());
                        LinkedAccount.addCurrentLinkedAccount(linkedAccounts, peopleDataHelper, organizationDataHelper, context);
                        linkedAccountsDataHelper.saveLinkedAccounts(linkedAccounts, context);
                        peopleDataHelper.savePersonWithContactAndProperties(me, organization.getId(), false, context);
                        // Only an existing saved login for this person and organization pair is
                        // touched. It is updated with the fresh person, the organization and the
                        // token from the access token controller, then written back. When none
                        // exists, nothing is created.
                        SavedLogin savedLogin = savedLoginsDataHelper.getLogin(me.getId(), organization.getId(), context);
                        if (savedLogin != null) {
                            savedLogin.update(me, organization, OAuthHelperFactory.getInstance().getAccessTokenController().loadToken(context));
                            savedLoginsDataHelper.saveLogin(savedLogin, context);
                        }
                        // Carriers are loaded before startPersonSync is called. By the
                        // PeopleRepository parameter names, the arguments are sync now true,
                        // messages false, emails true and schedules true.
                        peopleRepository.loadCarriers(true, context);
                        peopleRepository.startPersonSync(true, me.getId(), organization.getId(), false, true, true, context);
                    }
                }
            }
        });
    }

    /**
     * Needs all three ids to differ from -1. Leaders are saved keyed by organization, service type
     * and team, with peopleDataHelper handed to the save.
     */
    @Override
    public void loadTeamLeaders(final int organizationId, final int serviceTypeId, final int teamId, final PeopleRepository peopleRepository, final android.content.Context context) {
        Executor executor = executorProvider.namedExecutor("Organization");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (organizationId != -1
                        && serviceTypeId != -1
                        && teamId != -1) {
                    List<TeamLeader> teamLeaders = organizationApi.getTeamLeaders(
                            serviceTypeId, teamId, context
                    );
                    teamLeadersDataHelper.saveTeamLeaders(organizationId, serviceTypeId, teamId,
                            teamLeaders, peopleDataHelper, context);

                }
            }
        });
    }

    /**
     * Stores the fetched list under the kind "song" for organizationId; -1 skips the request.
     */
    @Override
    public void loadSongCustomFields(final int organizationId, final android.content.Context context) {
        Executor executor = executorProvider.namedExecutor("Organization");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (organizationId != -1) {
                    List<CustomField> songCustomFields = organizationApi.getPersonCustomFields(context);
                    customFieldsDataHelper.saveCustomFields(songCustomFields,
                            organizationId,
                            "song",
                            organizationDataHelper, context);
                }
            }
        });
    }

    /**
     * Also skipped when personId is -1. Uses the same fetch, addCurrentLinkedAccount and save
     * sequence that syncPeople runs.
     */
    @Override
    public void loadLinkedAccounts(final int personId, final boolean enabled, final android.content.Context context) {
        Executor executor = executorProvider.namedExecutor("Organization");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Nothing happens unless enabled.
                if (enabled && personId != -1) {
                    List<LinkedAccount> linkedAccounts = organizationApi.getLinkedAccounts(context, personId);
                    LinkedAccount.addCurrentLinkedAccount(linkedAccounts, peopleDataHelper, organizationDataHelper, context);
                    linkedAccountsDataHelper.saveLinkedAccounts(linkedAccounts, context);
                }
            }
        });
    }

    /**
     * The three fetch flags go unchanged to both the request and saveServiceType, so the save is
     * told which optional parts the request asked for.
     */
    @Override
    public void loadServiceType(final boolean enabled, final int serviceTypeId, final boolean fetchAttachments, final boolean fetchPersonCategories, final boolean fetchPlanNoteCategories, final int organizationId, final android.content.Context context) {
        Executor executor = executorProvider.namedExecutor("Organization");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Requires enabled as well as both ids; otherwise no request is made.
                if (serviceTypeId != -1
                        && organizationId != -1
                        && enabled) {
                    ServiceType serviceType =
                            organizationApi.getServiceType(serviceTypeId, fetchAttachments, fetchPersonCategories, fetchPlanNoteCategories, context);
                    serviceTypesDataHelper.saveServiceType(serviceType, organizationId, fetchAttachments, fetchPersonCategories, fetchPlanNoteCategories, context);
                }
            }
        });
    }

    /**
     * Runs only when enabled is true and serviceTypeId is not -1. A disabled call makes no request
     * and leaves any stored categories as they are.
     */
    @Override
    public void loadPlanPersonCategories(final boolean enabled, final int serviceTypeId, final android.content.Context context) {
        Executor executor = executorProvider.namedExecutor("Organization");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (serviceTypeId != -1 && enabled) {
                    List<PlanPersonCategory> planPersonCategories = organizationApi.getPlanPersonCategories(serviceTypeId, context);
                    planPersonCategoriesDataHelper.savePlanPersonCategories(planPersonCategories, serviceTypeId, context);
                }
            }
        });
    }

    /**
     * Stores the fetched list under the kind "media" for organizationId; -1 skips the request.
     */
    @Override
    public void loadMediaCustomFields(final int organizationId, final android.content.Context context) {
        Executor executor = executorProvider.namedExecutor("Organization");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (organizationId != -1) {
                    List<CustomField> customFields = organizationApi.getMediaCustomFields(context);
                    customFieldsDataHelper.saveCustomFields(customFields,
                            organizationId,
                            "media",
                            organizationDataHelper, context);
                }
            }
        });
    }
}
