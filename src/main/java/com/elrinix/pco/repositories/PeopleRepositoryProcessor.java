/*
 * Connects the people and organization web APIs to the app's local store and to LiveData holders
 * that the UI observes. Most public methods post a busy flag, then queue a background task on the
 * "People", "PeopleByPage", network or disk executor. Each task calls the API, writes the results
 * through a data helper, and posts the result and a cleared flag. Many tasks also open a resource
 * status row before the fetch, update its refreshing and saving flags as they go, and delete it in
 * a finally block, so observers of that row can tell a load is running. startPersonSync is the
 * broad entry point: it syncs one person and can queue the message and conflict loads as separate
 * tasks.
 */
package com.elrinix.pco.repositories;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseHolder;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.AvailabilityConflictsDataHelper;
import com.elrinix.pco.content.people.AvailableSignupsDataHelper;
import com.elrinix.pco.content.people.ContactDataHelper;
import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.database.ServicesDatabase;
import com.elrinix.pco.database.chat.PersonStreamUser;
import com.elrinix.pco.models.BaseModelContainer;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.TeamLeader;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.Carrier;
import com.elrinix.pco.models.people.DeliveryPreference;
import com.elrinix.pco.models.people.Feature;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.pco.models.people.Message;
import com.elrinix.pco.models.people.Notifiable;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.PeopleMetadata;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PersonEmailer;
import com.elrinix.pco.models.people.PersonTexter;
import com.elrinix.pco.models.people.StreamUser;
import com.elrinix.pco.models.people.TextSetting;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.songs.MultiTracks;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.shortcut.ShortcutHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Repository for people data: each public call queues its work on an executor and reports results
 * and busy flags through the MutableLiveData holders. An id of -1 means none, and the calls that check for it
 * do nothing.
 */
public class PeopleRepositoryProcessor implements PeopleRepository {

    /**
     * Log tag used by the catch blocks that log an API exception and then carry on with a null
     * result.
     */
    private static final String TAG = "PeopleRepositoryProcessor";

    /**
     * Package-private so the executors can be reached from the same package. Every API call below
     * runs on one of its executors. Only updateCurrentFolderId and loadCurrentFolderId touch a
     * data helper on the caller's thread.
     */
    final ExecutorProvider executorProvider;

    /**
     * Keeps status rows keyed by a resource name and an id. The tasks insert a row before
     * fetching, flip its refreshing and saving flags, and remove it in a finally block, by Uri or
     * by name and id.
     */
    private ResourcesDataHelper resourcesDataHelper;
    private PeopleDataHelper peopleDataHelper;
    private PlansDataHelper plansDataHelper;
    private AvailabilityConflictsDataHelper availabilityConflictsDataHelper;
    private ContactDataHelper contactDataHelper;
    private AvailableSignupsDataHelper availableSignupsDataHelper;
    private MessagesDataHelper messagesDataHelper;
    private PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper;
    /**
     * Package-private. Its stored household list decides which people's conflicts and signups are
     * fetched when the target is the logged-in person.
     */
    HouseholdMembersDataHelper householdMembersDataHelper;
    private OrganizationApi organizationApi;
    private OrganizationDataHelper organizationDataHelper;
    /**
     * Static, so it is shared by every instance in the process. Only loadFilteredPeoplePage takes
     * it, so one page fetch and save runs at a time and the stored next link cannot be read and
     * rewritten by two tasks at once.
     */
    private static final Object LOCK = new Object();

    /**
     * Package-private client for every people endpoint used here. organizationApi is used only to
     * send email.
     */
    PeopleApi peopleApi;

    /**
     * All helpers and API clients are fetched once from their factory singletons here. A later
     * change to what a factory returns does not reach an existing instance.
     */
    public PeopleRepositoryProcessor(ExecutorProvider executorProvider) {
        this.executorProvider = executorProvider;
        resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
        peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
        plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
        availabilityConflictsDataHelper = PeopleDataHelperFactory.getInstance().getAvailabilityConflictsDataHelper();
        contactDataHelper = PeopleDataHelperFactory.getInstance().getContactDataHelper();
        availableSignupsDataHelper = PeopleDataHelperFactory.getInstance().getAvailableSignupsDataHelper();
        messagesDataHelper = PeopleDataHelperFactory.getInstance().getMessagesDataHelper();
        personPlanPersonCategoriesDataHelper = PeopleDataHelperFactory.getInstance().getPersonPlanPersonCategoriesDataHelper();
        householdMembersDataHelper = PeopleDataHelperFactory.getInstance().getHouseholdMembersDataHelper();
        organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
        organizationApi = ApiFactory.getInstance().getOrganizationApi();
        peopleApi = ApiFactory.getInstance().getPeopleApi();
    }

    /**
     * Fetches conflicts for a household member as seen by personId, the logged-in person, and
     * stores them under householdMemberId. resourceUri's refreshing flag covers the fetch and its
     * saving flag covers the save. The caller owns the row and deletes it.
     */
    private void syncMemberAvailabilityConflicts(int organizationId, int personId, int householdMemberId, Uri resourceUri, Context context) {
        resourcesDataHelper.updateRefreshingFromServer(resourceUri, true, context);
        List<AvailabilityConflict> availabilityConflictList = peopleApi.getConflicts(context, personId, householdMemberId);
        resourcesDataHelper.updateRefreshingFromServer(resourceUri, false, context);
        resourcesDataHelper.updateSavingContent(resourceUri, true, context);
        // Keyed by householdMemberId rather than personId, so each member's conflicts land in that
        // member's own slot.
        availabilityConflictsDataHelper.saveConflicts(organizationId, householdMemberId, availabilityConflictList, peopleDataHelper, context);
        resourcesDataHelper.updateSavingContent(resourceUri, false, context);
    }

    /**
     * Here personId is the household member and loggedInPerson the viewer. The member's plans are
     * stored under the member's id, and the member's open signups are appended to the caller's
     * shared list, which is saved later in one batch.
     */
    private void loadAvailableSignups(int loggedInPerson, int personId, List<AvailableSignup> availableSignups, Context context) {
        List<Plan> memberPlans = peopleApi.getPlans(context, loggedInPerson, personId);
        plansDataHelper.insertPlans(memberPlans, personId, context);
        List<AvailableSignup> memberAvailableSignups = peopleApi.getPersonAvailableSignups(context, loggedInPerson, personId);
        // A null response adds nothing, so the shared list still holds the entries from earlier
        // calls.
        if (memberAvailableSignups != null) {
            availableSignups.addAll(memberAvailableSignups);
        }
    }

    /**
     * Same flag sequence as syncMemberAvailabilityConflicts, but it uses the blockout-conflicts
     * endpoint for one person and stores the result under that person's own id.
     */
    private void syncAvailabilityConflicts(int organizationId, int personId, Uri resourceUri, Context context) {
        resourcesDataHelper.updateRefreshingFromServer(resourceUri, true, context);
        List<AvailabilityConflict> availabilityConflictList = peopleApi.getBlockoutConflicts(context, personId);
        resourcesDataHelper.updateRefreshingFromServer(resourceUri, false, context);
        resourcesDataHelper.updateSavingContent(resourceUri, true, context);
        availabilityConflictsDataHelper.saveConflicts(organizationId, personId, availabilityConflictList, peopleDataHelper, context);
        resourcesDataHelper.updateSavingContent(resourceUri, false, context);
    }

    /**
     * The logged-in or viewed person's own variant of loadAvailableSignups. Plans go in under
     * personId, and any signups returned are appended to the shared list.
     */
    private void loadPersonSignups(int personId, List<AvailableSignup> availableSignups, Context context) {
        List<Plan> myPlans = peopleApi.getPersonPlans(context, personId);
        plansDataHelper.insertPlans(myPlans, personId, context);
        List<AvailableSignup> loggedInPersonAvailableSignups = peopleApi.getAvailableSignups(context, personId);
        if (loggedInPersonAvailableSignups != null) {
            availableSignups.addAll(loggedInPersonAvailableSignups);
        }
    }

    /**
     * Posts whether a feature is on, then clears the loading flag in both branches.
     */
    private void loadFeatureEnabled(Context context, String featureName, MutableLiveData<Boolean> featureEnabledLiveData, MutableLiveData<Boolean> loadingLiveData) {
        ApiResponseHolder<Feature> apiResponse = peopleApi.getFeature(context, featureName);
        if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
            // A success code with no body counts as enabled; a body decides with isEnabled. For
            // example, success with data reporting disabled posts false, and any non-success code
            // posts false no matter what the body holds.
            featureEnabledLiveData.postValue(apiResponse.responseData == null || apiResponse.responseData.isEnabled());
        } else {
            featureEnabledLiveData.postValue(false);
        }
        loadingLiveData.postValue(false);
    }

    /**
     * Posts whatever getMe returns, including null, without storing it locally, then clears the
     * loading flag.
     */
    private void loadCurrentPersonRecord(Context context, MutableLiveData<Person> currentPersonLiveData, MutableLiveData<Boolean> loadingLiveData) {
        currentPersonLiveData.postValue(peopleApi.getMe(context));
        loadingLiveData.postValue(false);
    }

    /**
     * Finds the notifiable whose id belongs to the logged-in person, then fetches its delivery
     * preferences. Both lists are posted together, so observers get either the full pair or two
     * empty lists.
     */
    private void fetchNotificationSettings(Context context, MutableLiveData<List<Notifiable>> notifiableData, MutableLiveData<List<DeliveryPreference>> deliveryPreferenceData, MutableLiveData<Boolean> isWorkingLiveData) {
        ApiResponseHolder<List<Notifiable>> notifiableResponse = peopleApi.getNotifiables(context, "services");
        List<Notifiable> notifiableList = notifiableResponse.responseData;
        String notificationsAppId = null;
        String notifiableId = null;
        for (Notifiable notifiable : notifiableList) {
            // The wanted id is "Person-" followed by the stored current person id. For a current
            // person id of 42 it matches "Person-42"; the first match wins.
            if (notifiable.getId().equals("Person-" + peopleDataHelper.getCurrentPersonId(context))) {
                notificationsAppId = notifiable.getNotificationsAppId();
                notifiableId = notifiable.getId();
                break;
            }
        }
        // Only when a matching entry was found is the second request made. In that case the full
        // notifiable list, not just the match, is posted.
        if (notificationsAppId != null && notifiableId != null) {
            ApiResponseHolder<List<DeliveryPreference>> deliveryPreferencesResponse = peopleApi.getDeliveryPreferences(context, notificationsAppId, notifiableId);
            List<DeliveryPreference> deliveryPreferenceList = deliveryPreferencesResponse.responseData;
            notifiableData.postValue(notifiableList);
            deliveryPreferenceData.postValue(deliveryPreferenceList);
        } else {
            // No match posts two fresh empty lists, so observers get empty lists rather than the
            // values from an earlier load.
            notifiableData.postValue(new ArrayList<>());
            deliveryPreferenceData.postValue(new ArrayList<>());
        }
        // Cleared last, after both list posts, so the flag turns false only once the data has been
        // sent.
        isWorkingLiveData.postValue(false);
    }

    /**
     * Fetches the current person and saves it through peopleDataHelper, bracketed by a status row
     * under a fixed name and id 0. The row is removed in the finally block even when getMe throws.
     */
    private void storeCurrentPerson(Context context) {
        Uri resourceStatusUri = resourcesDataHelper.insertResourceStatus("current_person_attachment_access_permissions", 0, true, false, context);
        try {
            Person me = peopleApi.getMe(context);
            // The refreshing flag is cleared right after the fetch, whether or not a person came
            // back.
            resourcesDataHelper.updateRefreshingFromServer(resourceStatusUri, false, context);
            // A null response skips the save, so the stored current person is kept as it was.
            if (me != null) {
                resourcesDataHelper.updateSavingContent(resourceStatusUri, true, context);
                peopleDataHelper.saveCurrentPerson(context, me);
                resourcesDataHelper.updateSavingContent(resourceStatusUri, false, context);
            }
        } finally {
            // Deleted by name and id, not by the Uri, so any row with that name and id 0 is
            // removed.
            resourcesDataHelper.deleteByResource("current_person_attachment_access_permissions", 0, context);
        }
    }

    /**
     * Makes the stored stream user row for the current organization and person follow the server.
     * Nothing changes when the response code is not a success.
     */
    private void syncStreamUserRecord(Context context, MutableLiveData<Boolean> loadingLiveData) {
        int orgId = organizationDataHelper.getCurrentOrganizationId(context);
        int personId = peopleDataHelper.getCurrentPersonId(context);
        ApiResponseHolder<StreamUser> apiResponse = peopleApi.getStreamUser(context);
        if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
            // An active stream user is inserted, keyed with the organization and person ids read
            // above.
            if (StreamUser.isActiveStreamUser(apiResponse.responseData)) {
                ServicesDatabase.getInstance(context).getPersonStreamUserDao().insert(PersonStreamUser.fromStreamUser(orgId, personId, apiResponse.responseData));
            } else {
                // Otherwise a row built from the same ids and a null stream user is passed to
                // delete, so a stale entry for this person does not linger.
                ServicesDatabase.getInstance(context).getPersonStreamUserDao().delete(PersonStreamUser.fromStreamUser(orgId, personId, null));
            }
        }
        // refreshStreamUser may pass a null holder, so this is checked here.
        if (loadingLiveData != null) {
            loadingLiveData.postValue(false);
        }
    }

    /**
     * Posts the full response holder, so observers can read both its code and its data, then
     * clears the busy flag.
     */
    private void sendDeliveryPreference(MutableLiveData<ApiResponseHolder<DeliveryPreference>> deliveryPreferenceLiveData, Context context, DeliveryPreference deliveryPreference, MutableLiveData<Boolean> isWorkingLiveData) {
        deliveryPreferenceLiveData.postValue(peopleApi.saveDeliveryPreference(context, deliveryPreference));
        isWorkingLiveData.postValue(false);
    }

    /**
     * Same pattern as sendDeliveryPreference, for the preferred app of one person.
     */
    private void sendPreferredApp(MutableLiveData<ApiResponseHolder<Person>> personLiveData, Context context, int personId, String preferredApp, MutableLiveData<Boolean> isSavingPreferredAppLiveData) {
        personLiveData.postValue(peopleApi.updatePreferredApp(context, personId, preferredApp));
        isSavingPreferredAppLiveData.postValue(false);
    }

    /**
     * Posts the wrapper returned for the text setting save, then clears the saving flag.
     */
    private void sendTextSetting(MutableLiveData<ApiResponseWrapper> textSettingLiveData, Context context, int personId, TextSetting textSetting,
                                 MutableLiveData<Boolean> savingTextSettingLiveData) {
        textSettingLiveData.postValue(peopleApi.saveTextSetting(context, personId, textSetting));
        savingTextSettingLiveData.postValue(false);
    }


    /**
     * Posts the organization's assigned team leaders from getAssignedTeamLeaders, not a general
     * people list, and does not store them locally.
     */
    @Override
    public void loadPeople(final int organizationId, final MutableLiveData<Boolean> loadingLiveData,
                              final MutableLiveData<List<Person>> peopleLiveData, final Context context) {
        // The flag is posted on the caller's thread before queueing, so observers see true before
        // the task can post false.
        loadingLiveData.postValue(true);
        executorProvider.namedExecutor("People").execute(
                new Runnable() {
                    @Override
                    public void run() {
                        peopleLiveData.postValue(peopleApi.getAssignedTeamLeaders(context, organizationId));
                        loadingLiveData.postValue(false);
                    }
                }
        );
    }

    @Override
    public void updateTextSetting(final MutableLiveData<Boolean> savingTextSettingLiveData, final MutableLiveData<ApiResponseWrapper> textSettingLiveData,
                                  final int personId, final TextSetting textSetting, final Context context) {
        // sendTextSetting clears this flag once the response has been posted.
        savingTextSettingLiveData.postValue(true);
        executorProvider.namedExecutor("People").execute(
                ()-> sendTextSetting(textSettingLiveData, context, personId, textSetting, savingTextSettingLiveData)
        );
    }

    @Override
    public void fetchSentMessageCount(final int personId, final MutableLiveData<Integer> countLiveData, final Context context) {
        // No busy flag here. Whatever the count endpoint returns, including null, is posted as is.
        executorProvider.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                countLiveData.postValue(peopleApi.getSentMessageCount(context, personId));
            }
        });
    }

    /**
     * The preferred app goes to updatePreferredApp with personId, and the holder gets the resulting
     * response.
     */
    @Override
    public void updatePreferredApp(final MutableLiveData<Boolean> savingPreferredAppLiveData, final MutableLiveData<ApiResponseHolder<Person>> updatedPersonLiveData,
                                      final int personId, final String preferredApp, final Context context) {
        // sendPreferredApp clears this flag after posting the response holder.
        savingPreferredAppLiveData.postValue(true);
        executorProvider.namedExecutor("People").execute(
                ()-> sendPreferredApp(updatedPersonLiveData, context, personId, preferredApp, savingPreferredAppLiveData)
        );
    }

    @Override
    public void refreshStreamUser(MutableLiveData<Boolean> isRefreshingLiveData, Context context) {
        // A null holder is allowed. The task then refreshes the stream user silently, and
        // syncStreamUserRecord skips the final post.
        if (isRefreshingLiveData != null) {
            isRefreshingLiveData.postValue(true);
        }
        executorProvider.namedExecutor("People").execute(
                ()-> syncStreamUserRecord(context, isRefreshingLiveData)
        );
    }

    @Override
    public void loadSentMessages(final boolean enabled, final int personId, final Context context) {
        // The checks run inside the task, so a call with -1 or with enabled false still queues
        // work that then does nothing.
        executorProvider.namedExecutor("People").execute(
                new Runnable() {
                    @Override
                    public void run() {
                        if (personId != -1 && enabled) {
                            // Two status rows are open during the fetch. "person_recent_messages"
                            // is also used by loadReceivedMessages, and the finally removes both
                            // rows even when the fetch throws.
                            Uri recentSentMessagesInsertUri = resourcesDataHelper.insertResourceStatus("person_recent_sent_messages", personId, true, false, context);
                            Uri recentMessagesInsertUri = resourcesDataHelper.insertResourceStatus("person_recent_messages", personId, true, false, context);
                            try {
                                List<Message> recentSentMessages = peopleApi.getSentMessages(context, personId);
                                // Both rows stop refreshing together once the fetch returns. The
                                // shared "person_recent_messages" row does not tell which of the
                                // two lists finished.
                                resourcesDataHelper.updateRefreshingFromServer(recentSentMessagesInsertUri, false, context);
                                resourcesDataHelper.updateRefreshingFromServer(recentMessagesInsertUri, false, context);
                                // Replaces the stored sent messages for this person with the
                                // fetched list, rather than merging into it.
                                messagesDataHelper.replaceSentMessages(recentSentMessages, personId, context);
                                resourcesDataHelper.updateSavingContent(recentSentMessagesInsertUri, false, context);
                                resourcesDataHelper.updateSavingContent(recentMessagesInsertUri, false, context);
                            } finally {
                                // Deleted by Uri, so only the rows this task inserted are removed,
                                // even when loadReceivedMessages has its own
                                // "person_recent_messages" row open.
                                resourcesDataHelper.deleteByUri(recentSentMessagesInsertUri, context);
                                resourcesDataHelper.deleteByUri(recentMessagesInsertUri, context);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void syncPersonAvailabilityConflicts(final boolean enabled, final int personId, final Context context) {
        executorProvider.namedExecutor("People").execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Both ids are read from the store before the guard, so they reflect
                        // whoever is signed in when the task runs, not when it was queued.
                        int loggedInPersonId = peopleDataHelper.getCurrentPersonId(context);
                        int organizationId = organizationDataHelper.getCurrentOrganizationId(context);
                        if (personId != -1 && enabled) {
                            // One row covers the whole run. With several household members, each
                            // helper call toggles the same row's flags in turn.
                            Uri resourceUri = resourcesDataHelper.insertResourceStatus("availabilies_combined", personId, true, false, context);
                            try {
                                if (personId == loggedInPersonId) {
                                    // Fetch the conflicts for this person and all
                                    // household members with schedule managee permission

                                    // Fetch household members
                                    List<HouseholdMember> householdMembers = householdMembersDataHelper.getHouseholdMembers(personId, context);
                                    // With no stored household, only the person's own blockout
                                    // conflicts are synced.
                                    if (householdMembers == null || householdMembers.size() == 0) {
                                        syncAvailabilityConflicts(organizationId,
                                                personId, resourceUri, context);
                                    } else {
                                        // Only members that allow schedule management are synced.
                                        // If the logged-in person appears without that permission,
                                        // or does not appear at all, their own conflicts are not
                                        // fetched in this branch.
                                        for (HouseholdMember householdMember : householdMembers) {
                                            if (householdMember.isScheduleManageePermissionAllowed()) {
                                                // The logged-in person's own entry uses the blockout
                                                // endpoint. Any other member is fetched as seen by
                                                // the logged-in person and stored under that
                                                // member's id.
                                                if (householdMember.getPersonId() == loggedInPersonId) {
                                                    syncAvailabilityConflicts(organizationId,
                                                            householdMember.getPersonId(), resourceUri, context);
                                                } else {
                                                    syncMemberAvailabilityConflicts(organizationId,
                                                            loggedInPersonId, householdMember.getPersonId(), resourceUri, context);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Viewing someone else syncs only that person's blockout
                                    // conflicts, with no household lookup.
                                    syncAvailabilityConflicts(organizationId, personId, resourceUri, context);
                                }
                            } finally {
                                // Removed by name and personId, so the row goes even if a helper
                                // call threw partway through the member loop.
                                resourcesDataHelper.deleteByResource("availabilies_combined", personId, context);
                            }
                        }
                    }
                }
        );
    }


    @Override
    public void fetchTeamCount(int personId, MutableLiveData<Integer> teamCountLiveData, Context context) {
        // Posts the team count with no busy flag and no local save.
        executorProvider.networkIO().execute(
            new Runnable() {
                @Override
                public void run() {
                    teamCountLiveData.postValue(peopleApi.countTeams(context, personId));
                }
            }
        );
    }

    @Override
    public void refreshCurrentPerson(Context context) {
        // Runs storeCurrentPerson in the background, and nothing is posted to a holder; observers
        // follow the status row or the stored person.
        executorProvider.namedExecutor("People").execute(
                ()-> storeCurrentPerson(context)
        );
    }

    /**
     * Only calls updateLastLogin. The result is not kept.
     */
    @Override
    public void updateLastLogin(Context context) {
        executorProvider.namedExecutor("People").execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Fire and forget. Any return value or failure is not checked here.
                        peopleApi.updateLastLogin(context);
                    }
                }
        );
    }

    @Override
    public void updatePerson(final Person person, final int personId, final MutableLiveData<Boolean> savingPersonLiveData,
                                final MutableLiveData<ApiResponseWrapper> savedPersonLiveData, final Context context) {
        // Posted before queueing, and cleared in the task just before the result is posted.
        savingPersonLiveData.postValue(true);
        executorProvider.namedExecutor("People").execute(
                new Runnable() {
                    @Override
                    public void run() {
                        ApiResponseWrapper apiResponseWrapper = null;
                        try {
                            // An exception is logged and turned into the fallback below, so the
                            // caller always gets a non-null wrapper.
                            apiResponseWrapper = peopleApi.updatePerson(context, person, personId);
                        } catch (Exception e) {
                            Log.e(TAG, "Error adding person: " + e);
                        }
                        // A null wrapper, whether from the catch or from the API, becomes one
                        // carrying the unprocessable status code and a fixed message, so observers
                        // can handle it like a server rejection.
                        if (apiResponseWrapper == null) {
                            ApiUtils apiUtils = ApiUtils.getInstance();
                            apiResponseWrapper = new ApiResponseWrapper(apiUtils.getUnprocessableStatusCode(), "API process returned with no response!");
                        }
                        // Posted before the result, so a UI that waits for the flag to drop sees
                        // the saved value right after.
                        savingPersonLiveData.postValue(false);
                        savedPersonLiveData.postValue(apiResponseWrapper);
                    }
                }
        );
    }

    @Override
    public void loadNotificationSettings(MutableLiveData<Boolean> isWorkingLiveData, MutableLiveData<List<Notifiable>> notifiableLiveData,
                                  MutableLiveData<List<DeliveryPreference>> deliveryPreferencesLiveData, final Context context) {
        // fetchNotificationSettings clears this after both lists are posted.
        isWorkingLiveData.postValue(true);
        executorProvider.namedExecutor("People").execute(
                ()-> fetchNotificationSettings(context, notifiableLiveData, deliveryPreferencesLiveData, isWorkingLiveData)
        );
    }

    @Override
    public void checkFeatureEnabled(final String featureName, final MutableLiveData<Boolean> loadingLiveData,
                                    final MutableLiveData<Boolean> featureEnabledLiveData, final Context context) {
        // loadFeatureEnabled clears this in both its branches.
        loadingLiveData.postValue(true);
        executorProvider.namedExecutor("People").execute(
                ()-> loadFeatureEnabled(context, featureName, featureEnabledLiveData, loadingLiveData)
        );
    }

    @Override
    public void saveDeliveryPreference(final MutableLiveData<Boolean> savingDeliveryPreferenceLiveData,
                                       final MutableLiveData<ApiResponseHolder<DeliveryPreference>> savedDeliveryPreferenceLiveData,
                                       final DeliveryPreference deliveryPreference, final Context context) {
        // sendDeliveryPreference clears this after the response holder is posted.
        savingDeliveryPreferenceLiveData.postValue(true);
        executorProvider.namedExecutor("People").execute(
                ()-> sendDeliveryPreference(savedDeliveryPreferenceLiveData, context, deliveryPreference, savingDeliveryPreferenceLiveData)
        );
    }

    @Override
    public void markHouseholdMemberSignupAsViewed(final int personId, final int householdMemberId, final int signupId, final Context context) {
        executorProvider.namedExecutor("People").execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // householdMemberId is not checked against -1; only the viewer and the
                        // signup must be set.
                        if (personId != -1 && signupId != -1) {
                            int statusCode = peopleApi.markHouseholdAvailableSignupViewed(context, personId, householdMemberId, signupId);
                            if (ApiUtils.getInstance().isSuccessCode(statusCode)) {
                                // On success the signup is marked viewed under personId, the
                                // viewer, not under householdMemberId.
                                availableSignupsDataHelper.markSignupAsViewed(signupId, personId, context);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void setHouseholdMemberIncludedInFilter(final int personId, final String householdMemberId, final boolean includedInFilter, final Context context) {
        // Local only, on the disk executor. Nothing is sent to the server; the flag later decides
        // which members' signups startPersonSync loads.
        executorProvider.diskIO().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        householdMembersDataHelper.updateMemberFlag(personId, householdMemberId, includedInFilter, context);
                    }
                }
        );
    }

    /**
     * isWorkingLiveData gets true inside the try and false after it, so the false step runs even
     * when createPersonTexter throws.
     */
    @Override
    public void loadPersonTexters(final PeopleFilter filter, final MutableLiveData<Boolean> isWorkingLiveData,
                                  final MutableLiveData<PersonTexter> personTexterLiveData, final boolean sameOrg, final Context context) {
        executorProvider.networkIO().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        PersonTexter personTexter = null;
                        try {
                            isWorkingLiveData.postValue(true);
                            personTexter = peopleApi.createPersonTexter(context, filter);
                        } catch (Exception e) {
                            Log.e(TAG, "Error getting person texter: " + e);
                        }
                        // Runs in every case, after the try and catch. The texter itself is posted
                        // after this, so observers may see the flag drop before the data arrives.
                        isWorkingLiveData.postValue(false);
                        if (personTexter != null) {
                            if (sameOrg) {
                                int loggedInPersonId = peopleDataHelper.getCurrentPersonId(context);
                                // With sameOrg, the logged-in person is removed from the
                                // with-phone list, and only the first match. The list without
                                // phone numbers is not filtered.
                                for (Iterator<Person> iterator = personTexter.getPeopleWithPhoneNumbers().iterator(); iterator.hasNext();) {
                                    Person person = iterator.next();
                                    if (person.getId() == loggedInPersonId) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                            // Both lists are sorted in place by name before posting, so the holder
                            // gets them in display order.
                            Person.sortPeopleByName(personTexter.getPeopleWithPhoneNumbers());
                            Person.sortPeopleByName(personTexter.getPeopleWithoutPhoneNumbers());
                        }
                        // Posts null when the request threw or returned nothing, which observers
                        // can take as a failed load.
                        personTexterLiveData.postValue(personTexter);
                    }
                }
        );
    }

    @Override
    public void loadPersonTeams(final int personId, final Context context) {
        executorProvider.namedExecutor("People").execute(
                new Runnable() {
                    @Override
                    public void run() {
                        if (personId != -1) {
                            // Opened only for a real personId and removed in the finally block by
                            // name and id.
                            Uri resourceUri = resourcesDataHelper.insertResourceStatus("person_teams", personId, true, false, context);
                            try {
                                List<PlanPersonCategory> planPersonCategories = peopleApi.getPlanPersonCategories(context, personId);
                                List<TeamLeader> teamLeaders = peopleApi.getTeamLeaders(context, personId);
                                // Collects the team ids the person leads. A null leader list
                                // leaves it empty, so no category is marked as led.
                                List<Integer> leaderTeamIds = new ArrayList<>();
                                if (teamLeaders != null) {
                                    for (TeamLeader teamLeader : teamLeaders) {
                                        leaderTeamIds.add(teamLeader.getTeamId());
                                    }
                                }
                                if (planPersonCategories != null) {
                                    for (PlanPersonCategory planPersonCategory : planPersonCategories) {
                                        // A category is flagged when its id equals a led team id.
                                        // For example, leader team ids [5, 9] and categories 5 and
                                        // 6 flag only 5. contains is a linear scan per category.
                                        if (leaderTeamIds.contains(planPersonCategory.getId())) {
                                            planPersonCategory.setLeader(true);
                                        }
                                    }
                                }
                                resourcesDataHelper.updateRefreshingFromServer(resourceUri, false, context);
                                resourcesDataHelper.updateSavingContent(resourceUri, true, context);
                                // The stored categories for this person are replaced with the
                                // fetched list, leader flags included.
                                personPlanPersonCategoriesDataHelper.replacePersonPlanPersonCategories(planPersonCategories, personId, context);
                                resourcesDataHelper.updateSavingContent(resourceUri, false, context);
                            } finally {
                                resourcesDataHelper.deleteByResource("person_teams", personId, context);
                            }
                        }
                    }
                }
        );
    }

    /**
     * The holder gets the result of getReceivedMessageCount.
     */
    @Override
    public void fetchReceivedMessageCount(final int personId, final MutableLiveData<Integer> receivedMessageCountLiveData, final Context context) {
        executorProvider.networkIO().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        receivedMessageCountLiveData.postValue(peopleApi.getReceivedMessageCount(context, personId));
                    }
                }
        );
    }

    @Override
    public void loadMultiTracks(final int organizationId, final int personId, final MutableLiveData<Boolean> loadingLiveData,
                              final MutableLiveData<Boolean> rehearsalMixEnabledLiveData,
                              final MutableLiveData<Boolean> rehearsalPackEnabledLiveData,
                              final MutableLiveData<Boolean> chartProEnabledLiveData,
                              final MutableLiveData<Integer> rehearsalPackRemainingLiveData,
                              final MutableLiveData<Integer> chartProRemainingLiveData,
                              final Context context) {
        loadingLiveData.postValue(true);
        executorProvider.namedExecutor("People").execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // MultiTracks is fetched only when organizationId is the current
                        // organization. For any other organization, only loadingLiveData gets a
                        // value.
                        int loggedInPersonOrgId = organizationDataHelper.getCurrentOrganizationId(context);
                        // Fetch Multitracks only for the current organization
                        if (loggedInPersonOrgId == organizationId) {
                            // Fetched for personId within the current organization. A null result
                            // is handled field by field below.
                            MultiTracks multiTracks = peopleApi.getMultiTracks(context, personId);
                            // A null MultiTracks posts false for all three connection flags.
                            rehearsalMixEnabledLiveData.postValue(multiTracks != null && multiTracks.isRehearsalMixConnected());
                            chartProEnabledLiveData.postValue(multiTracks != null && multiTracks.isChartProConnected());
                            rehearsalPackEnabledLiveData.postValue(multiTracks != null && multiTracks.isRehearsalPackConnected());
                            // The remaining counts are posted as null, not 0, when nothing came
                            // back, so observers can tell "unknown" from "none left".
                            rehearsalPackRemainingLiveData.postValue(multiTracks != null ? multiTracks.getRehearsalPackRemainingSongs() : null);
                            chartProRemainingLiveData.postValue(multiTracks != null ? multiTracks.getChartProRemainingSongs() : null);
                        }
                        // Posted for every organization, including the skipped ones, so the
                        // loading state always ends.
                        loadingLiveData.postValue(false);
                    }
                }
        );
    }

    @Override
    public void loadFilteredPeople(final int organizationId, final PeopleFilter peopleFilter, final Context context) {
        executorProvider.diskIO().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // The filter is saved first, so the page task reads this filter from the
                        // store when it runs.
                        peopleDataHelper.savePeopleFilter(organizationId, peopleFilter, context);
                        // Queues a first-page load with basic info. It runs on the "PeopleByPage"
                        // executor under LOCK, after this disk task has saved the filter.
                        loadFilteredPeoplePage(true, organizationId, true, context);
                    }
                }
        );
    }

    @Override
    public void refreshPraiseChartsEnabled(Context context) {
        executorProvider.namedExecutor("People").execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Looks up the stored current person id and re-reads that person from the
                        // server. Only the praise charts flag is stored; a null person leaves the
                        // stored flag unchanged.
                        Person person = peopleApi.getPersonById(context, peopleDataHelper.getCurrentPersonId(context));
                        if (person != null) {
                            peopleDataHelper.setPraiseChartsEnabled(context, person.isPraiseChartsEnabled());
                        }
                    }
                }
        );
    }

    @Override
    public void updateCurrentFolderId(int personId, int folderId, final MutableLiveData<Boolean> isWorkingLiveData,
                                   final MutableLiveData<Integer> currentFolderIdLiveData, final Context context) {
        // Optimistic update: the new folder id is stored and posted on the caller's thread before
        // the server is asked.
        peopleDataHelper.setCurrentFolderId(context, folderId);
        // Posts the stored value read back, not the argument, so the holder always mirrors what
        // the helper holds.
        currentFolderIdLiveData.postValue(peopleDataHelper.getCurrentFolderId(context));
        isWorkingLiveData.postValue(true);
        executorProvider.namedExecutor("People").execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Only an unprocessable status triggers a rollback. Other failure codes
                        // keep the optimistic local value.
                        int statusCode = peopleApi.updateCurrentFolder(context, personId, folderId);
                        // On rejection the server's own value is restored. For example, a local
                        // change to 7 that the server rejects, with the person's current folder at
                        // 3, stores and posts 3.
                        if (ApiUtils.getInstance().isUnprocessable(statusCode)) {
                            Person person = peopleApi.getPersonById(context, personId);
                            if (person != null) {
                                peopleDataHelper.setCurrentFolderId(context, person.getCurrentFolderId());
                                currentFolderIdLiveData.postValue(peopleDataHelper.getCurrentFolderId(context));
                            }
                        }
                        // Cleared whether or not a rollback happened.
                        isWorkingLiveData.postValue(false);
                    }
                }
        );
    }

    @Override
    public void loadPersonEmailers(final PeopleFilter peopleFilter, final MutableLiveData<Boolean> isWorkingLiveData,
                                    final MutableLiveData<PersonEmailer> personEmailerLiveData, final boolean sameOrg, final Context context) {
        executorProvider.networkIO().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        PersonEmailer personEmailer = null;
                        try {
                            isWorkingLiveData.postValue(true);
                            personEmailer = peopleApi.createPersonEmailer(context, peopleFilter);
                        } catch (Exception e) {
                            Log.e(TAG, "Error getting person emailer: " + e);
                        }
                        // Same flow as loadPersonTexters, for email. After this flag is cleared,
                        // the logged-in person is dropped from the with-email list when sameOrg,
                        // both lists are sorted, and the emailer, or null, is posted.
                        isWorkingLiveData.postValue(false);
                        if (personEmailer != null) {
                            if (sameOrg) {
                                int loggedInPersonId = peopleDataHelper.getCurrentPersonId(context);
                                for (Iterator<Person> iterator = personEmailer.getPeopleWithEmails().iterator(); iterator.hasNext();) {
                                    Person person = iterator.next();
                                    if (person.getId() == loggedInPersonId) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                            Person.sortPeopleByName(personEmailer.getPeopleWithEmails());
                            Person.sortPeopleByName(personEmailer.getPeopleWithoutEmails());
                        }
                        personEmailerLiveData.postValue(personEmailer);
                    }
                }
        );
    }

    @Override
    public void startPersonSync(final boolean syncNow, final int personId, final int currentOrganizationId, final boolean includeMessages,
                                final boolean includeEmails, final boolean includeSchedules, final Context context) {
        executorProvider.namedExecutor("People").execute(
            new Runnable() {
                @Override
                public void run() {
                    if (personId != -1 && currentOrganizationId != -1) {
                        // Reads the cached person for this organization to decide whether a
                        // network sync is needed.
                        Person person = peopleDataHelper.getPerson(currentOrganizationId, personId, context);
                        // Syncs when forced, when nothing is cached, or when the cached record has
                        // no name info. Otherwise the whole task, including messages, conflicts
                        // and schedules, is skipped.
                        if (syncNow || person == null || person.isNameInfoEmpty()) {
                            Uri resourceUri = resourcesDataHelper.insertResourceStatus("person", personId, true, false, context);
                            try {
                                int loggedInPersonId = peopleDataHelper.getCurrentPersonId(context);
                                Person syncedPerson = null;
                                // The logged-in person comes from getMe, anyone else from
                                // getPerson by id. Both are saved the same way below.
                                if (personId == loggedInPersonId) {
                                    syncedPerson = peopleApi.getMe(context);
                                } else {
                                    syncedPerson = peopleApi.getPerson(context, personId);
                                }
                                // Cleared even when no person came back. A null result skips every
                                // later step, and the finally block removes the row.
                                resourcesDataHelper.updateRefreshingFromServer(resourceUri, false, context);
                                if (syncedPerson != null) {
                                    resourcesDataHelper.updateSavingContent(resourceUri, true, context);
                                    // Saves the person together with contact details and
                                    // properties under the current organization.
                                    peopleDataHelper.savePersonWithContactAndProperties(syncedPerson, currentOrganizationId, false, context);
                                    resourcesDataHelper.updateSavingContent(resourceUri, false, context);

                                    // Only for the logged-in person is the household refreshed
                                    // from the server. The schedule step below reads this stored
                                    // list, so it has to be replaced first.
                                    if (personId == loggedInPersonId) {
                                        List<HouseholdMember> householdMembers = peopleApi.getHouseholdMembers(context, syncedPerson.getId());
                                        householdMembersDataHelper.replaceHouseholdMembers(householdMembers, syncedPerson.getId(), context);
                                    }

                                    if (includeMessages) {
                                        // Both loads are queued as separate tasks and return at
                                        // once, so they run outside this row's try block. They get
                                        // syncNow as their enabled flag, so a sync triggered only
                                        // by a missing or empty cached person does not fetch
                                        // messages.
                                        loadSentMessages(syncNow, personId, context);
                                        loadReceivedMessages(syncNow, personId, context);
                                    }

                                    if (includeEmails) {
                                        // Queues the availability conflict sync as its own task,
                                        // with syncNow as its enabled flag, just like the message
                                        // loads.
                                        syncPersonAvailabilityConflicts(syncNow, personId, context);
                                    }

                                    // Unlike the queued loads, schedules are fetched inline, under
                                    // their own "person_schedule" row, and are gated only by
                                    // includeSchedules.
                                    if (includeSchedules) {
                                        Uri scheduleResourceUri = resourcesDataHelper.insertResourceStatus("person_schedule", personId, true, false, context);
                                        try {
                                            List<AvailableSignup> availableSignups = new ArrayList<>();
                                            if (personId == loggedInPersonId) {
                                                List<HouseholdMember> householdMembers = householdMembersDataHelper.getHouseholdMembers(personId, context);
                                                if (householdMembers == null || householdMembers.size() == 0) {
                                                    loadPersonSignups(personId, availableSignups, context);
                                                } else {
                                                    // A member counts only when it is both included in
                                                    // the filter and allows schedule management. Members
                                                    // failing either check add nothing to the list.
                                                    for (HouseholdMember householdMember : householdMembers) {
                                                        if (householdMember.isIncludedInFilter() &&
                                                                householdMember.isScheduleManageePermissionAllowed()) {
                                                            if (householdMember.getPersonId() == personId) {
                                                                loadPersonSignups(personId, availableSignups, context);
                                                            } else {
                                                                // Other members' plans and signups are fetched as
                                                                // seen by the logged-in person and appended to the
                                                                // same list.
                                                                loadAvailableSignups(personId, householdMember.getPersonId(), availableSignups, context);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                loadPersonSignups(personId, availableSignups, context);
                                            }
                                            // Every gathered signup is saved in one call. The flag
                                            // tells the helper whether the list belongs to the
                                            // logged-in person.
                                            availableSignupsDataHelper.saveSignups(availableSignups, personId == loggedInPersonId, context);
                                            // The launcher shortcuts are built from the stored schedule of the logged-in person.
                                            if (personId == loggedInPersonId && AndroidRuntimeUtils.isShortcutsSupported()) {
                                                ShortcutHelper.updateShortcuts(context);
                                            }
                                            // Only the refreshing flag is cleared. The row itself
                                            // is removed by name and id in the finally block.
                                            resourcesDataHelper.updateRefreshingFromServer(scheduleResourceUri, false, context);
                                        } finally {
                                            resourcesDataHelper.deleteByResource("person_schedule", personId, context);
                                        }
                                    }
                                }
                            } finally {
                                // Removes the person row by name and id on every path that opened
                                // it, including when a fetch throws.
                                resourcesDataHelper.deleteByResource("person", personId, context);
                            }
                        }
                    }
                }
            }
        );
    }

    @Override
    public void loadCurrentPerson(final MutableLiveData<Boolean> fetchingCurrentPersonLiveData, final MutableLiveData<Person> currentPersonLiveData, final Context context) {
        // loadCurrentPersonRecord clears this flag after posting the person.
        fetchingCurrentPersonLiveData.postValue(true);
        executorProvider.namedExecutor("People").execute(
                ()-> loadCurrentPersonRecord(context, currentPersonLiveData, fetchingCurrentPersonLiveData)
        );
    }

    @Override
    public void loadCarriers(final boolean enabled, final Context context) {
        executorProvider.namedExecutor("People").execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // With enabled false the task does nothing. Otherwise the fetched carriers
                        // go straight to the contact store, with no status row or holder.
                        if (enabled) {
                            List<Carrier> carrierList = peopleApi.getCarriers(context);
                            contactDataHelper.saveCarriers(carrierList, context);
                        }
                    }
                }
        );
    }

    @Override
    public void loadReceivedMessages(boolean enabled, int personId, Context context) {
        executorProvider.namedExecutor("People").execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Mirrors loadSentMessages for received messages and shares the
                        // "person_recent_messages" row with it.
                        if (personId != -1 && enabled) {
                            Uri recentReceivedMessagesInsertUri = resourcesDataHelper.insertResourceStatus("person_recent_received_messages", personId, true, false, context);
                            Uri recentMessagesInsertUri = resourcesDataHelper.insertResourceStatus("person_recent_messages", personId, true, false, context);
                            try {
                                // Received messages come from getMessages. The result replaces the
                                // stored received list for this person.
                                List<Message> recentReceivedMessages = peopleApi.getMessages(context, personId);
                                resourcesDataHelper.updateRefreshingFromServer(recentReceivedMessagesInsertUri, false, context);
                                resourcesDataHelper.updateRefreshingFromServer(recentMessagesInsertUri, false, context);
                                messagesDataHelper.replaceReceivedMessages(recentReceivedMessages, personId, context);
                                resourcesDataHelper.updateSavingContent(recentReceivedMessagesInsertUri, false, context);
                                resourcesDataHelper.updateSavingContent(recentMessagesInsertUri, false, context);
                            } finally {
                                // Deleted by Uri, so a "person_recent_messages" row that
                                // loadSentMessages has open at the same time is left alone.
                                resourcesDataHelper.deleteByUri(recentReceivedMessagesInsertUri, context);
                                resourcesDataHelper.deleteByUri(recentMessagesInsertUri, context);
                            }
                        }
                    }
                }
        );
    }

    /**
     * The holder gets the result of countTeamPositionAssignments.
     */
    @Override
    public void fetchTeamPositionCount(int personId, MutableLiveData<Integer> teamPositionCountLiveData, Context context) {
        executorProvider.networkIO().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        teamPositionCountLiveData.postValue(peopleApi.countTeamPositionAssignments(context, personId));
                    }
                }
        );
    }

    @Override
    public void requestSchedulePermission(int personId, HouseholdMember member, Context context) {
        executorProvider.diskIO().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Read from the member object the caller passed, before the local write,
                        // so a failed request restores that value rather than "requested".
                        String originalScheduleManageeValue = member.getScheduleManageePermission();
                        // Marks the request locally on the disk executor first, so the UI can show
                        // it as pending before the network call.
                        householdMembersDataHelper.updateMemberTextField(personId, member.getId(), "requested", context);
                        // The request is handed to the network executor from inside the disk task,
                        // so it always starts after the local "requested" write.
                        executorProvider.networkIO().execute(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sent with the member's person id, while the local store
                                        // is updated by the member's record id.
                                        int statusCode = peopleApi.requestHouseholdMemberSchedulePermission(context, personId, member.getPersonId());
                                        if (!ApiUtils.getInstance().isSuccessCode(statusCode)) {
                                            // Restore the previous permission when the request fails
                                            householdMembersDataHelper.updateMemberTextField(personId, member.getId(), originalScheduleManageeValue, context);
                                        }
                                    }
                                }
                        );
                    }
                }
        );
    }

    @Override
    public void sendPeopleEmail(final ArrayList<Integer> ids, final String subject, final String body, final MutableLiveData<Boolean> isWorkingLiveData,
                                         final MutableLiveData<Integer> messageResponseLiveData, final Context context) {
        executorProvider.networkIO().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Stays null when the call throws, so the holder then receives null
                        // instead of a status code.
                        Integer responseCode = null;
                        try {
                            isWorkingLiveData.postValue(true);
                            responseCode = organizationApi.sendPeopleEmail(context, ids, subject, body);
                            isWorkingLiveData.postValue(false);
                        } catch (Exception e) {
                            Log.e(TAG, "Error sending people email: " + e);
                        }
                        // Posts the raw code for the caller to check, whether success, failure or
                        // null.
                        messageResponseLiveData.postValue(responseCode);
                    }
                }
        );
    }

    @Override
    public void clearPeopleFilters(final int organizationId, final Context context) {
        executorProvider.diskIO().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Clears the stored filters first, so the page task reads the cleared
                        // filter.
                        peopleDataHelper.clearPeopleFilters(organizationId, context);
                        // Removes the page status row by name and id 0 before reloading, so the
                        // new page task starts with its own fresh row.
                        resourcesDataHelper.deleteByResource("filtered_people", 0, context);
                        // Queues a first-page reload that replaces the stored filtered list.
                        loadFilteredPeoplePage(true, organizationId, true, context);
                    }
                }
        );
    }

    @Override
    public void markSignupAsViewed(final int personId, final int signupId, final Context context) {
        executorProvider.namedExecutor("People").execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Both values must be real. The second value is the signup id passed to
                        // markSignupAsViewed, and it is marked only on a success code.
                        if (personId != -1 && signupId != -1) {
                            int statusCode = peopleApi.markAvailableSignupViewed(context, personId, signupId);
                            if (ApiUtils.getInstance().isSuccessCode(statusCode)) {
                                availableSignupsDataHelper.markSignupAsViewed(signupId, personId, context);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void loadCurrentFolderId(final int personId, LiveData<Boolean> fetchingLiveDataSource,
                                   final MutableLiveData<Integer> currentFolderIdLiveData,
                                   final MutableLiveData<Boolean> isWorkingLiveData, final Context context) {
        // A true value in the source means a fetch is already running elsewhere, so only the
        // stored folder id is posted and no flag is set. A null value counts as false.
        if (fetchingLiveDataSource.getValue() != null && fetchingLiveDataSource.getValue()) {
            currentFolderIdLiveData.postValue(peopleDataHelper.getCurrentFolderId(context));
        } else {
            isWorkingLiveData.postValue(true);
            executorProvider.namedExecutor("People").execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Offline, the server is skipped and the stored folder id is posted as
                            // it is.
                            if (ApiUtils.getInstance().isNetworkConnected(context)) {
                                Person person = peopleApi.getPersonById(context, personId);
                                if (person != null) {
                                    peopleDataHelper.setCurrentFolderId(context, person.getCurrentFolderId());
                                }
                            }
                            // Posted in both cases, and after any update above, so the holder
                            // always gets the stored value.
                            currentFolderIdLiveData.postValue(peopleDataHelper.getCurrentFolderId(context));
                            isWorkingLiveData.postValue(false);
                        }
                    }
            );
        }
    }

    @Override
    public void loadFilteredPeoplePage(boolean basicInfo, int organizationId, boolean fromFirstPage, Context context) {
        // Runs on its own "PeopleByPage" executor. All such tasks, from filter saves, clears or
        // direct paging, pass through the same static lock.
        executorProvider.namedExecutor("PeopleByPage").execute(
                new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LOCK) {
                            if (organizationId != -1) {
                                // The filter is read inside the lock, so a filter saved by
                                // loadFilteredPeople just before this task is the one used.
                                PeopleFilter peopleFilter = peopleDataHelper.getPeopleFilter(organizationId, context);
                                if (ApiUtils.getInstance().isNetworkConnected(context)) {
                                    // Stored metadata from the last page keeps the next link used
                                    // for paging.
                                    PeopleMetadata peopleMetadata = peopleDataHelper.getFilteredPeopleMetadata(organizationId, context);
                                    String nextPage = null;
                                    boolean loadData = true;
                                    // A first-page request ignores the metadata and fetches with
                                    // no link. Paging fetches the saved next link, and with no
                                    // metadata at all it falls back to the first page.
                                    if (peopleMetadata != null && !fromFirstPage) {
                                        nextPage = peopleMetadata.getNextLink();
                                        // A null next link means the last page was already loaded,
                                        // so nothing is fetched. For example, with 60 people in
                                        // pages of 25, the third page's metadata has no next link
                                        // and a fourth call does nothing.
                                        loadData = nextPage != null;
                                    }
                                    if (loadData) {
                                        Uri recentReceivedMessagesInsertUri = resourcesDataHelper.insertResourceStatus("filtered_people", 0, true, false, context);
                                        try {
                                            // The sort order comes from the stored people sort
                                            // settings, so pages fetched later keep the order of
                                            // the first page.
                                            BaseModelContainer<Person> personBaseModelContainer = peopleApi.searchPeople(
                                                    context, peopleFilter, nextPage,
                                                    ApiUtils.getInstance().getPeopleSortOrder(peopleDataHelper, context)
                                            );
                                            // Cleared right after the search. A null container
                                            // then skips saving, and the finally block removes the
                                            // row.
                                            resourcesDataHelper.updateRefreshingFromServer(recentReceivedMessagesInsertUri, false, context);
                                            if (personBaseModelContainer != null) {
                                                // Built from the container's counts and links.
                                                // Saving it before the people lets the next paging
                                                // call follow the new next link.
                                                PeopleMetadata peopleMetadatFromServer = PeopleMetadata.createPeopleMetadata(personBaseModelContainer.getTotalCount(),
                                                        personBaseModelContainer.getCount(), personBaseModelContainer.getSelfLink(),
                                                        personBaseModelContainer.getPreviousLink(), personBaseModelContainer.getNextLink());

                                                // always update metadata to maintain chain of next links
                                                peopleDataHelper.saveFilteredPeopleMetadata(organizationId, peopleMetadatFromServer, context);

                                                resourcesDataHelper.updateSavingContent(recentReceivedMessagesInsertUri, true, context);
                                                List<Person> personList = personBaseModelContainer.getDataItemList();

                                                // True only when this call followed a next link. A
                                                // first page, with nextPage null, makes this false.
                                                boolean arePersonsOnlyNextPageRecords = nextPage != null;

                                                // The negated flag tells the helper to replace the
                                                // stored list for a first page and to append for a
                                                // later page. For example, page one replaces and
                                                // page two adds to it.
                                                peopleDataHelper.saveFilteredPeople(personList, peopleFilter, organizationId, !arePersonsOnlyNextPageRecords, basicInfo, organizationDataHelper, context);

                                                resourcesDataHelper.updateSavingContent(recentReceivedMessagesInsertUri, false, context);

                                            }
                                        } finally {
                                            // Removed by Uri on every path, including a failed
                                            // search.
                                            resourcesDataHelper.deleteByUri(recentReceivedMessagesInsertUri, context);
                                        }
                                    }
                                } else {
                                    // Offline, a row is inserted and at once deleted, so no status
                                    // row is left open and observers see the load end without
                                    // data.
                                    Uri recentReceivedMessagesInsertUri = resourcesDataHelper.insertResourceStatus("filtered_people", 0, true, false, context);
                                    resourcesDataHelper.deleteByUri(recentReceivedMessagesInsertUri, context);
                                }
                            }
                        }
                    }
                }
        );
    }

}
