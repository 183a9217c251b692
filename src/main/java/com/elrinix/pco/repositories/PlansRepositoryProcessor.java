/*
 * Keeps locally stored plan data in step with the server and carries out the user's schedule
 * actions on plans. Most public methods queue a Runnable that may first check its ids against the
 * -1 sentinel, then calls an API object and, on success, writes through one of the data helpers,
 * so local rows change only after the server accepted the change. Loaders either save what they
 * fetched through the data helpers or post it to the caller's MutableLiveData from the worker
 * thread. Schedule actions pick an API call by comparing the target person with the logged-in
 * person, their linked accounts and, for plan times, their household.
 */
package com.elrinix.pco.repositories;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.appwidgets.AppWidgetComponentFactory;
import com.elrinix.pco.appwidgets.AppWidgetRepository;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.AttendancesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlanNotesDataHelper;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlanPositionsDataHelper;
import com.elrinix.pco.content.plans.PlanSignupSheetCategoriesDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.Attachable;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.plans.AcceptSignupParameters;
import com.elrinix.pco.models.plans.Attendance;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanLive;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPersonPermissions;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.TeamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Repository for plans, people on plans, plan times, notes and attachments. Every public method
 * except sendPlanPersonConfirmation hands its work to an executor and returns at once: loadServiceTypes
 * uses diskIO, and all the others use the executor named "Plans". The refresh methods wrap the
 * network fetch and the local save in a resource-status row for the plan, and remove that row in a
 * finally block.
 */
public class PlansRepositoryProcessor implements PlansRepository {

    /**
     * Tag for every Log.w call here, taken from the simple class name so it stays correct if the
     * class is renamed.
     */
    private static final String logTag = PlansRepositoryProcessor.class.getSimpleName();

    /**
     * Supplies the diskIO executor and the executor named "Plans"; it is the only dependency
     * passed in by the caller, and it is set once.
     */
    private final ExecutorProvider executorProvider;

    /**
     * Writes the resource-status rows that the refresh methods insert before fetching, update
     * between the network and save phases, and delete when done.
     */
    private ResourcesDataHelper resourcesDataHelper;
    /**
     * Local store for plans; besides its own calls it is passed into the save methods of several
     * other data helpers.
     */
    private PlansDataHelper plansDataHelper;
    private AttendancesDataHelper attendancesDataHelper;
    /**
     * Read directly only in loadServiceTypes; elsewhere it is handed to other helpers' save
     * methods.
     */
    private ServiceTypesDataHelper serviceTypesDataHelper;
    private PlanItemsDataHelper planItemsDataHelper;
    private PlanPositionsDataHelper planPositionsDataHelper;
    private PlanTimesDataHelper planTimesDataHelper;
    private PlanNotesDataHelper planNotesDataHelper;
    private PlanPeopleDataHelper planPeopleDataHelper;
    private PlanSignupSheetCategoriesDataHelper planSignupSheetCategoriesDataHelper;
    /**
     * Supplies the current organization id and name for the top-level service type entry, and is
     * passed into the plan-times batch save.
     */
    private OrganizationDataHelper organizationDataHelper;
    /**
     * Source of the logged-in person id, which decides which API call every schedule action uses.
     */
    private PeopleDataHelper peopleDataHelper;
    /**
     * Linked account ids are treated like the logged-in person when routing schedule calls; a null
     * list counts as having no linked accounts.
     */
    private LinkedAccountsDataHelper linkedAccountsDataHelper;

    /**
     * Read only in loadPlanTimesForPlanPeople, to tell household members apart from other people.
     */
    private HouseholdMembersDataHelper householdMembersDataHelper;


    /**
     * Handles nearly every network call here; the other three API objects each serve only one or
     * two calls.
     */
    private PlansApi plansApi;
    /**
     * Used only for getServiceType, whose result is copied onto fetched plans.
     */
    private OrganizationApi organizationApi;
    /**
     * Used only to filter a plan's attachments in loadPlanWithItemsAndAttachments.
     */
    private AttachmentApi attachmentApi;
    /**
     * Used only for getPlansForTime in loadPlanStatusForPerson.
     */
    private PeopleApi peopleApi;

    /**
     * After a status change that the server accepted, setRefreshing(true) is called here to flag
     * the home-screen widget for refresh.
     */
    private AppWidgetRepository appWidgetRepository;


    /**
     * Every helper and API object is fetched from its singleton factory here, so those factories
     * have to be set up before this runs; the order of the lookups does not matter because none of
     * them depends on another field.
     */
    public PlansRepositoryProcessor(ExecutorProvider executorProvider) {
        resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
        plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
        serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().getServiceTypesDataHelper();
        planPositionsDataHelper = PlanDataHelperFactory.getInstance().getPlanPositions();
        planItemsDataHelper = PlanDataHelperFactory.getInstance().getPlanItems();
        planPeopleDataHelper = PlanDataHelperFactory.getInstance().getPlanPeople();
        planTimesDataHelper = PlanDataHelperFactory.getInstance().getPlanTimes();
        planNotesDataHelper = PlanDataHelperFactory.getInstance().getPlanNotes();
        organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
        peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
        planSignupSheetCategoriesDataHelper = PlanDataHelperFactory.getInstance().getPlanSignupSheetCategories();
        linkedAccountsDataHelper = OrganizationDataHelperFactory.getInstance().getLinkedAccountsDataHelper();
        householdMembersDataHelper = PeopleDataHelperFactory.getInstance().getHouseholdMembersDataHelper();
        attendancesDataHelper = PlanDataHelperFactory.getInstance().getAttendances();


        plansApi = ApiFactory.getInstance().getPlansApi();
        organizationApi = ApiFactory.getInstance().getOrganizationApi();
        attachmentApi = ApiFactory.getInstance().getAttachmentApi();
        peopleApi = ApiFactory.getInstance().getPeopleApi();

        appWidgetRepository = AppWidgetComponentFactory.getInstance().getRepository();

        this.executorProvider = executorProvider;
    }

    /**
     * For each schedule id this fetches times through fetchPersonPlanTimes, sending both the
     * logged-in id and the target person id, then stamps each time with planId and adds it to the
     * shared map under its id. When two schedules return the same time id, the copy seen first
     * stays; for example schedules "a" and "b" both returning time 7 leave the copy from "a" in
     * the map.
     */
    private void collectPlanTimesForPeople(List<String> scheduleIds, int currentPersonId, int personId, int planId, Map<Integer, PlanTime> planTimesMap, Context context) {
        for (String scheduleId : scheduleIds) {
            List<PlanTime> planTimeList = plansApi.fetchPersonPlanTimes(context, currentPersonId, personId, scheduleId);
            for (PlanTime planTime : planTimeList) {
                // The plan id is set on every fetched time before the duplicate check, so even a
                // discarded copy has been changed.
                planTime.setPlanId(planId);
                // The first copy wins, so later duplicates from other schedules never overwrite an
                // entry already in the map.
                if (!planTimesMap.containsKey(planTime.getId())) {
                    planTimesMap.put(planTime.getId(), planTime);
                }
            }
        }
    }

    /**
     * Same collection as collectPlanTimesForPeople, but through fetchServicePlanTimes with one
     * person id; callers pass the logged-in id for the user and linked accounts, and the person's
     * own id for anyone else.
     */
    private void collectPlanTimesForPerson(List<String> scheduleIds, int personId, int planId, Map<Integer, PlanTime> planTimesMap, Context context) {
        for (String scheduleId : scheduleIds) {
            List<PlanTime> planTimeList = plansApi.fetchServicePlanTimes(context, personId, scheduleId);
            for (PlanTime planTime : planTimeList) {
                planTime.setPlanId(planId);
                if (!planTimesMap.containsKey(planTime.getId())) {
                    planTimesMap.put(planTime.getId(), planTime);
                }
            }
        }
    }


    /**
     * Builds a breadcrumb list ordered from the root down: the organization entry, then each
     * ancestor read from local storage, then the requested type. For type 30 with parent 20, whose
     * parent 10 has parentId 0, the list becomes [top, 10, 20, 30]. Only local rows are read, so
     * it runs on diskIO rather than the "Plans" executor.
     */
    @Override
    public void loadServiceTypes(final int planServiceTypeId, final MutableLiveData<List<ServiceType>> serviceTypesLive, final Context context) {
        executorProvider.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                List<ServiceType> serviceTypeList = new ArrayList<ServiceType>();
                ServiceType serviceTypeOne = serviceTypesDataHelper.getServiceType(planServiceTypeId, context);
                ServiceType topLevelServiceType = null;
                // If the requested type is not stored locally, no ancestors are looked up and the
                // list ends up holding only the top-level entry.
                if (serviceTypeOne != null) {
                    serviceTypeList.add(serviceTypeOne);
                    // A parentId of 0 or below means the type has no parent.
                    if (serviceTypeOne.getParentId() > 0) {
                        ServiceType parentServiceType = serviceTypesDataHelper.getServiceType(serviceTypeOne.getParentId(), context);
                        if (parentServiceType != null) {
                            // Each parent found is inserted at index 0, so the nearest ancestor
                            // ends up just before its child and the root ends up first.
                            serviceTypeList.add(0, parentServiceType);
                        }
                        // The walk goes on while each looked-up parent exists and has a parentId
                        // above 0; a missing row ends it with the chain found so far.
                        while (parentServiceType != null && parentServiceType.getParentId() > 0) {
                            parentServiceType = serviceTypesDataHelper.getServiceType(parentServiceType.getParentId(), context);
                            if (parentServiceType != null) {
                                serviceTypeList.add(0, parentServiceType);
                            }
                        }
                    }
                }
                // The top-level entry is built from the current organization id and name, and it
                // is added even when no service type was found.
                topLevelServiceType = ServiceType.createTopLevelServiceType(
                        organizationDataHelper.getCurrentOrganizationId(context),
                        organizationDataHelper.getOrganizationName(context));
                // Added last but at index 0, so it sits ahead of every ancestor.
                serviceTypeList.add(0, topLevelServiceType);
                // postValue is used because this runs on a background thread; LiveData delivers
                // the list to observers on the main thread.
                serviceTypesLive.postValue(serviceTypeList);
            }
        });
    }

    /**
     * Only hands the work to fetchLivePlan on the "Plans" executor; that method's argument order
     * differs from this one's, with context second and the service type id third.
     */
    @Override
    public void loadPlanLive(final int serviceTypeId, final int planId, final MutableLiveData<PlanLive> livePlanLive, final Context context) {
        executorProvider.namedExecutor("Plans").execute(() -> fetchLivePlan(planId, context, serviceTypeId, livePlanLive));
    }

    /**
     * Marks the plan as refreshing, fetches its live data, removes the status row and then posts
     * the result. The row is deleted right after the network call, without a try/finally, so it
     * spans only the fetch. A failed response posts null, so observers can tell a failure from a
     * late result.
     */
    private void fetchLivePlan(int planId, Context context, int planServiceTypeId, MutableLiveData<PlanLive> livePlanLive) {
        Uri liveRefreshing = resourcesDataHelper.insertResourceStatus("plan", planId, true, false, context);
        ApiResponseWrapper arw = plansApi.fetchPlanLive(context, planServiceTypeId, planId);
        resourcesDataHelper.deleteByUri(liveRefreshing, context);
        // Checks only the response code here, not the whole wrapper as most other methods do.
        if (ApiUtils.getInstance().isSuccessCode(arw.responseCode)) {
            // On success the response data is cast to PlanLive, so the API is expected to return
            // that type in this call.
            livePlanLive.postValue((PlanLive) arw.responseData);
        } else {
            livePlanLive.postValue(null);
        }

    }

    /**
     * Sends the edited plan to the server and, on success, stores the plan object returned by the
     * server instead of the one passed in, so the local row takes on any fields the server
     * changed. A failure leaves the local row as it was and logs nothing.
     */
    @Override
    public void savePlan(final int serviceTypeId, final int planId, final Plan plan, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                // -1 marks an unknown id; the update is skipped silently when either id is unknown
                // or the plan is null.
                if (serviceTypeId == -1 || planId == -1 || plan == null) {
                    return;
                }

                ApiResponseWrapper arw = plansApi.updatePlan(context, serviceTypeId, planId, plan);
                if (ApiUtils.getInstance().isSuccessWrapper(arw)) {
                    Plan updatedPlan = (Plan) arw.responseData;
                    plansDataHelper.updatePlan(updatedPlan, context);
                }
            }
        });
    }

    /**
     * Asks the server to send live push notifications for this plan; a failure is only logged and
     * is not retried.
     */
    @Override
    public void registerForPlanLive(final int planId, final int planServiceTypeId, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                if (planId == -1 || planServiceTypeId == -1) {
                    return;
                }

                int responseCode = plansApi.registerLiveNotifications(context, planServiceTypeId, planId);
                if (!ApiUtils.getInstance().isSuccessCode(responseCode)) {
                    Log.w(logTag, "Unable to register for plan live push notifications: service typd id=" + planServiceTypeId + ", plan id=" + planId);
                }
            }
        });
    }

    /**
     * Mirror of registerForPlanLive, and likewise only logs a failure.
     */
    @Override
    public void unregisterFromPlanLive(final int planId, final int planServiceTypeId, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                if (planId == -1 || planServiceTypeId == -1) {
                    return;
                }

                int responseCode = plansApi.unregisterLiveNotifications(context, planServiceTypeId, planId);
                if (!ApiUtils.getInstance().isSuccessCode(responseCode)) {
                    Log.w(logTag, "Unable to unregister for plan live push notifications: service type id=" + planServiceTypeId + ", plan id=" + planId);
                }
            }
        });
    }

    /**
     * Sends the item ids in their new display order; on success, each id is given a local sequence
     * equal to its position plus one. For [42, 17, 9] the sequences become [1, 2, 3], so item 42
     * sorts first. An empty list returns before any call.
     */
    @Override
    public void updatePlanItemOrder(final int planId, final int serviceTypeId, final ArrayList<Integer> planItemIdList, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                if (planId == -1 || planItemIdList.size() <= 0) {
                    return;
                }

                ApiResponseWrapper arw = plansApi.reorderPlanItems(context, serviceTypeId, planId, planItemIdList);
                // If the PlanItem order update is successful, we update the plans table
                if (ApiUtils.getInstance().isSuccessWrapper(arw)) {
                    // Sequence numbers start at 1 and line up index for index with planItemIdList,
                    // which is the pairing updatePlanItemSequences receives.
                    ArrayList<Integer> itemOrder = new ArrayList<Integer>();
                    for (int idx = 0; idx < planItemIdList.size(); idx++) {
                        itemOrder.add(idx + 1);
                    }
                    plansDataHelper.updatePlanItemSequences(planId, planItemIdList, itemOrder, context);
                }
            }
        });
    }


    /**
     * Fetches the plan's sign-up sheet categories and saves them against this plan; a null result
     * skips the save, while an empty list is still handed to the helper.
     */
    @Override
    public void loadPlanSignupSheetCategories(final int serviceTypeId, final int planId, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                if (serviceTypeId == -1 || planId == -1) {
                    return;
                }
                List<PlanPersonCategory> planPersonCategoryList = plansApi.fetchPlanPersonCategories(context, serviceTypeId, planId);
                if (planPersonCategoryList != null) {
                    planSignupSheetCategoriesDataHelper.savePlanSignupSheetCategories(planPersonCategoryList, serviceTypeId, planId, plansDataHelper, null, context);
                }
            }
        });
    }

    /**
     * Routes the call by who is being changed. The logged-in person or one of their linked
     * accounts goes through declineSchedule, and anyone else goes through
     * declineHouseholdSchedule. A null note is sent and stored as "".
     */
    @Override
    public void updatePlanPersonStatus(final PlanPerson planPerson, final String note, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                // A null person returns before any lookup or call, so nothing is logged.
                if (planPerson == null) {
                    return;
                }
                String noteTxt = note == null ? "" : note;

                /* check whether it is current user who is declining themselves */
                int loggedInPersonId = peopleDataHelper.getCurrentPersonId(context);
                // Read on each call, so changes to the linked accounts take effect at once.
                List<Integer> linkedAccountIdList = linkedAccountsDataHelper.getLinkedAccountIds(context);
                ApiResponseWrapper arw = null;
                // && binds tighter than ||, so this reads: the person is the logged-in user, or
                // the linked list exists and contains the person.
                if (planPerson.getPersonId() == loggedInPersonId || linkedAccountIdList != null && linkedAccountIdList.contains(planPerson.getPersonId())) {
                    arw = plansApi.declineSchedule(context, loggedInPersonId, planPerson, noteTxt);
                } else {
                    arw = plansApi.declineHouseholdSchedule(context, loggedInPersonId, planPerson, noteTxt);
                }
                if (ApiUtils.getInstance().isSuccessWrapper(arw)) {
                    // Status "D" and the note are written locally only after the server accepted
                    // the decline; no plan time ids are passed.
                    planPeopleDataHelper.updatePlanPeopleStatus(planPerson.getPlanId(), planPerson.getId(), "D", noteTxt, null, context);
                    appWidgetRepository.setRefreshing(true, context);
                } else {
                    Log.w(logTag, "Decline of plan request failed:" + planPerson);
                }
            }
        });
    }


    /**
     * Unlike the other methods, this runs on the caller's thread and makes its API call there.
     * confirmPlanPerson and confirmPlanPeople call it from the "Plans" executor. It returns true
     * only when the call succeeded and status "C" was written locally. A null planPerson returns
     * false without any call.
     */
    @Override
    public boolean sendPlanPersonConfirmation(final PlanPerson planPerson, final Context context) {
        if (planPerson == null) {
            return false;
        }

        /* check whether it is current user who is registered or confirming themselves */
        int loggedInPersonId = peopleDataHelper.getCurrentPersonId(context);
        // A null list is treated as having no linked accounts by the condition below.
        List<Integer> linkedAccountIdList = linkedAccountsDataHelper.getLinkedAccountIds(context);
        boolean isValid = false;
        ApiResponseWrapper arw = null;
        // The logged-in person and their linked accounts go through acceptSchedule, and everyone
        // else goes through acceptHouseholdSchedule.
        if (planPerson.getPersonId() == loggedInPersonId || linkedAccountIdList != null && linkedAccountIdList.contains(planPerson.getPersonId())) {
            arw = plansApi.acceptSchedule(context, loggedInPersonId, planPerson);
        } else {
            arw = plansApi.acceptHouseholdSchedule(context, loggedInPersonId, planPerson);
        }
        if (ApiUtils.getInstance().isSuccessWrapper(arw)) {
            // Only the status changes here; the note and plan time id list are passed as null.
            planPeopleDataHelper.updatePlanPeopleStatus(planPerson.getPlanId(), planPerson.getId(), "C", null, null, context);
            isValid = true;
        } else {
            Log.w(logTag, "Confirmation of plan request failed:" + planPerson);
        }

        return isValid;
    }

    /**
     * Flags loading, fetches emails and phone numbers separately, posts the combined contact, then
     * fetches permissions. A null email or phone list is skipped, so a contact is posted even when
     * both fetches fail, with empty lists. Permissions are posted only when the person fetch
     * returns non-null, so observers keep any earlier value on failure. loadingLive goes back to
     * false after all three calls.
     */
    @Override
    public void loadPlanPersonContact(final int serviceTypeId, final int planId, final int planPersonId,
                                      final MutableLiveData<ContactData> contactDataLive,
                                      final MutableLiveData<PlanPersonPermissions> planPersonPermissionsLive,
                                      final MutableLiveData<Boolean> loadingLive, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                loadingLive.postValue(true);
                // Starts empty and only gains entries from fetches that returned a list.
                ContactData contactData = new ContactData();
                List<EmailAddress> emailAddressList = plansApi.fetchPersonEmails(context, serviceTypeId, planId, planPersonId);
                if (emailAddressList != null) {
                    contactData.getEmailAddresses().addAll(emailAddressList);
                }
                List<PhoneNumber> phoneNumberList = plansApi.fetchPersonPhoneNumbers(context, serviceTypeId, planId, planPersonId);
                if (phoneNumberList != null) {
                    contactData.getPhoneNumbers().addAll(phoneNumberList);
                }
                // Posted before the permissions call, so the contact can show while permissions
                // are still loading.
                contactDataLive.postValue(contactData);
                PlanPerson planPerson = plansApi.fetchPlanPersonPermissions(context, serviceTypeId, planId, planPersonId);
                if (planPerson != null) {
                    planPersonPermissionsLive.postValue(planPerson.getPlanPersonPermissions());
                }
                loadingLive.postValue(false);
            }
        });
    }


    /**
     * Creates an attendance on the server for a team member and time, then saves the returned
     * attendance locally under the given plan, service type and organization. No -1 checks are
     * made, and a failed call changes nothing locally.
     */
    @Override
    public void addAttendance(int organizationId, int serviceTypeId, final int planId, final int teamMemberId, final int timeId, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                ApiResponseWrapper arw = plansApi.createAttendance(context, serviceTypeId, planId, teamMemberId, timeId);
                if (ApiUtils.getInstance().isSuccessWrapper(arw)) {
                    Attendance attendance = (Attendance) arw.responseData;
                    attendancesDataHelper.saveAttendance(attendance, planId, serviceTypeId, organizationId, null, serviceTypesDataHelper, plansDataHelper, context);
                }
            }
        });
    }


    /**
     * Fetches this person's view of the plan and, when exactly one plan comes back, writes its
     * status locally. Zero or several results leave the local status unchanged. The status row is
     * deleted in finally, so it goes even if a helper throws.
     */
    @Override
    public void loadPlanStatusForPerson(final int serviceTypeId, final int planId, final int personId, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                if (serviceTypeId == -1 || planId == -1 || personId == -1) {
                    return;
                }
                Uri liveRefreshing = resourcesDataHelper.insertResourceStatus("plan", planId, true, false, context);
                try{
                    List<Plan> plans = peopleApi.getPlansForTime(context, serviceTypeId, planId, personId);
                    // The refreshing flag is cleared after the fetch whether or not it returned a
                    // usable result.
                    resourcesDataHelper.updateRefreshingFromServer(liveRefreshing, false, context);
                    if (plans != null && plans.size() == 1) {
                        // The saving flag wraps only the local write, so observers can tell the
                        // network phase from the save phase.
                        resourcesDataHelper.updateSavingContent(liveRefreshing, true, context);
                        plansDataHelper.setPlanStatus(plans.get(0), personId, context);
                        resourcesDataHelper.updateSavingContent(liveRefreshing, false, context);
                    }
                } finally {
                    resourcesDataHelper.deleteByUri(liveRefreshing, context);
                }

            }
        });
    }


    /**
     * Gathers plan times for every person in the list and saves them as one batch. Person ids are
     * de-duplicated in first-seen order and each is given its schedule ids; for entries (5, "s1"),
     * (5, "s2"), (8, "s3") this yields {5: [s1, s2], 8: [s3]}. Each person then goes through one
     * of three fetch routes, and all results merge into one map keyed by time id.
     */
    @Override
    public void loadPlanTimesForPlanPeople(final int organizationId, final int serviceTypeId, final int planId,
                               final List<PlanPerson> planPersonList, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                // A null list does no work and inserts no status row; an empty list still inserts
                // the row and saves an empty batch.
                if (planPersonList != null) {
                    Uri liveRefreshing = resourcesDataHelper.insertResourceStatus("plan", planId, true, false, context);
                    try {
                        Map<Integer, PlanTime> planTimesMap = new HashMap<>();
                        List<Integer> personIdList = new ArrayList<Integer>();
                        for (PlanPerson planPerson : planPersonList) {
                            // List.contains keeps the first occurrence order and removes repeats;
                            // the cost grows with the square of the list size.
                            if (!personIdList.contains(planPerson.getPersonId())) {
                                personIdList.add(planPerson.getPersonId());
                            }
                        }
                        Map<Integer, List<String>> personScheduleIds = new HashMap<Integer, List<String>>();
                        for (int personId : personIdList) {
                            List<String> eoList = new ArrayList<String>();
                            personScheduleIds.put(personId, eoList);
                            for (PlanPerson pp : planPersonList) {
                                if (pp.getPersonId() == personId) {
                                    eoList.add(pp.getScheduleId());
                                }
                            }
                        }

                        // HashMap key order is unspecified, so when two people's schedules return
                        // the same time id, which copy is kept depends on that order.
                        for (int personId : personScheduleIds.keySet()) {
                            List<String> planPersonIds = personScheduleIds.get(personId);
                            // The logged-in id, linked accounts and household are read again for
                            // each person, so every iteration sees the current local data.
                            int loggedInPersonId = peopleDataHelper.getCurrentPersonId(context);
                            List<Integer> linkedAccountIdList = linkedAccountsDataHelper.getLinkedAccountIds(context);
                            List<HouseholdMember> householdMembers = householdMembersDataHelper.getHouseholdMembers(loggedInPersonId, context);
                            List<Integer> householdPersonIds = new ArrayList<Integer>();
                            if (householdMembers != null && householdMembers.size() > 0) {
                                for (HouseholdMember householdMember : householdMembers) {
                                    householdPersonIds.add(householdMember.getPersonId());
                                }
                            }
                            // The user and linked accounts fetch through the logged-in id,
                            // household members fetch through both ids, and anyone else fetches
                            // under their own id.
                            if (personId == loggedInPersonId || (linkedAccountIdList != null && linkedAccountIdList.contains(personId))) {
                                collectPlanTimesForPerson(planPersonIds, loggedInPersonId, planId, planTimesMap, context);
                            } else if (householdPersonIds.contains(personId)) {
                                collectPlanTimesForPeople(planPersonIds, loggedInPersonId, personId, planId, planTimesMap, context);
                            } else {
                                collectPlanTimesForPerson(planPersonIds, personId, planId, planTimesMap, context);
                            }
                        }

                        // Order follows the HashMap, not the order of the people or schedules.
                        List<PlanTime> planTimeList = new ArrayList<>(planTimesMap.values());
                        resourcesDataHelper.updateRefreshingFromServer(liveRefreshing, false, context);
                        resourcesDataHelper.updateSavingContent(liveRefreshing, true, context);
                        planTimesDataHelper.savePlanTimesBatch(planTimeList, organizationId, serviceTypeId, planId, null,
                                organizationDataHelper, serviceTypesDataHelper, plansDataHelper, context);
                        resourcesDataHelper.updateSavingContent(liveRefreshing, false, context);
                    } finally {
                        resourcesDataHelper.deleteByUri(liveRefreshing, context);

                    }
                }
            }
        });


    }


    /**
     * Fetches the plan when refresh is true or no local row exists for it, adds the service type
     * and an organization holding only the id, then saves it. The service type is looked up by the
     * fetched plan's own service type id, not the argument. The local count is read before the -1
     * check, so the parameter check happens after one local query.
     */
    @Override
    public void loadPlan(final boolean refresh, final int planId, final int serviceTypeId, final int organizationId, final Context context) {

        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {

                int planItemCount = plansDataHelper.getPlanCount(planId, context);

                if (planId == -1 || serviceTypeId == -1 || organizationId == -1) {
                    Log.w(logTag, "Plan not loaded due to missing required parameter...");
                    return;
                }
                if (refresh || planItemCount == 0) {
                    Uri liveRefreshing = resourcesDataHelper.insertResourceStatus("plan", planId, true, false, context);
                    try{
                        Plan plan = plansApi.fetchPlan(context, serviceTypeId, planId);
                        if (plan != null) {
                            // The three false flags are passed as given to getServiceType; the
                            // result is copied onto the plan as both the object and its name.
                            ServiceType serviceType = organizationApi.getServiceType(plan.getServiceTypeId(), false, false, false, context);
                            if (serviceType != null) {
                                plan.setServiceType(serviceType);
                                plan.setServiceTypeName(serviceType.getName());
                            }
                            // The organization attached here carries only its id, which is all
                            // updatePlanPosition gets besides the organizationId argument.
                            Organization organization = new Organization();
                            organization.setId(organizationId);
                            plan.setOrganization(organization);
                        }
                        resourcesDataHelper.updateRefreshingFromServer(liveRefreshing, false, context);
                        resourcesDataHelper.updateSavingContent(liveRefreshing, true, context);
                        plansDataHelper.updatePlanPosition(plan, organizationId, context);
                        resourcesDataHelper.updateSavingContent(liveRefreshing, false, context);
                    } finally {
                        resourcesDataHelper.deleteByUri(liveRefreshing, context);
                    }
                }
            }
        });

    }


    /**
     * Same flow as loadPlan, but keyed on the local plan item count: items are fetched with their
     * notes when refresh is true or none are stored yet.
     */
    @Override
    public void loadPlanItems(final boolean refresh, final int planId, final int serviceTypeId, final int organizationId, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {

                int planItemCount = planItemsDataHelper.countPlanItemsByType(planId, context);

                if (planId == -1 || serviceTypeId == -1 || organizationId == -1) {
                    Log.w(logTag, "Plan items not loaded due to missing required parameter...");
                    return;
                }
                if (refresh || planItemCount == 0) {
                    Uri liveRefreshing = resourcesDataHelper.insertResourceStatus("plan", planId, true, false, context);
                    try{
                        List<PlanItem> fullPlanItemList = plansApi.fetchPlanItemsWithNotes(context, serviceTypeId, planId, true);
                        resourcesDataHelper.updateRefreshingFromServer(liveRefreshing, false, context);
                        resourcesDataHelper.updateSavingContent(liveRefreshing, true, context);
                        // The boolean arguments are passed as given; the save is tied to this
                        // plan, service type and organization.
                        planItemsDataHelper.savePlanItemsForPlan(fullPlanItemList, planId, serviceTypeId, organizationId, null, serviceTypesDataHelper, plansDataHelper, false, true, context);
                        resourcesDataHelper.updateSavingContent(liveRefreshing, false, context);
                    } finally {
                        resourcesDataHelper.deleteByUri(liveRefreshing, context);
                    }
                }
            }
        });

    }

    /**
     * Unlike loadPlan and loadPlanItems, this fetches only when refresh is true; there is no
     * fallback for an empty local table.
     */
    @Override
    public void loadPlanTimes(final boolean refresh, final int planId, final int serviceTypeId, final int organizationId, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                if (planId == -1 || serviceTypeId == -1 || organizationId == -1) {
                    Log.w(logTag, "Plan items not loaded due to missing required parameter...");
                    return;
                }
                if (refresh) {
                    Uri liveRefreshing = resourcesDataHelper.insertResourceStatus("plan", planId, true, false, context);
                    try{
                        // Times come grouped under string keys, and the helper saves each group by
                        // its key.
                        Map<String, List<PlanTime>> planTimeListMap = plansApi.fetchPlanTimesByType(context, serviceTypeId, planId);
                        resourcesDataHelper.updateRefreshingFromServer(liveRefreshing, false, context);
                        resourcesDataHelper.updateSavingContent(liveRefreshing, true, context);
                        planTimesDataHelper.savePlanTimesByKey(planTimeListMap, planId, serviceTypeId, organizationId, null, serviceTypesDataHelper, plansDataHelper, context);
                        resourcesDataHelper.updateSavingContent(liveRefreshing, false, context);
                    } finally {
                        resourcesDataHelper.deleteByUri(liveRefreshing, context);
                    }

                }
            }
        });
    }

    /**
     * Builds a full plan with items and attachments in memory, then saves it with
     * updatePlanInSeries. Attachments are grouped by the object they link to, and then copied onto
     * the plan, its items, the items' media and the service type. Work runs only when refresh is
     * true.
     */
    @Override
    public void loadPlanWithItemsAndAttachments(final boolean refresh, final int planId, final int serviceTypeId, final int organizationId, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                if (planId == -1 || serviceTypeId == -1 || organizationId == -1) {
                    Log.w(logTag, "Plan items not loaded due to missing required parameter...");
                    return;
                }
                if (refresh) {
                    Uri liveRefreshing = resourcesDataHelper.insertResourceStatus("plan", planId, true, false, context);
                    try{
                        Plan plan = plansApi.fetchPlan(context, serviceTypeId, planId);
                        if (plan != null) {
                            // Only the service type name is set here, and it is looked up by the
                            // argument id; the plan's service type object is whatever fetchPlan
                            // returned.
                            ServiceType serviceType = organizationApi.getServiceType(serviceTypeId, false, false, false, context);
                            if (serviceType != null) {
                                plan.setServiceTypeName(serviceType.getName());
                            }
                            List<PlanItem> planItemList = plansApi.fetchPlanItems(context, serviceTypeId, planId);

                            List<Attachment> planAttachments = plansApi.fetchPlanAttachments(context, serviceTypeId, planId);
                            // The filtered list is compared by id below; attachments in it are the
                            // ones marked skip.
                            List<Attachment> filteredPlanAttachments = attachmentApi.filterAttachments(context, peopleDataHelper.getCurrentPersonId(context), planAttachments, planId);

                            // Keyed by linked object id and type, each value maps attachment id to
                            // attachment, so an id listed twice for one object is kept once, first
                            // copy winning.
                            Map<Attachable, Map<String, Attachment>> attachmentMap = new HashMap<Attachable, Map<String, Attachment>>();
                            // One mutable Attachable is reused as a lookup probe, so lookups rely
                            // on Attachable comparing by id and type.
                            Attachable attachable = new Attachable();
                            if (planAttachments != null) {
                                for (Attachment attachment : planAttachments) {
                                    if (filteredPlanAttachments != null) {
                                        for (Attachment filterAttachment : filteredPlanAttachments) {
                                            // TextUtils.equals compares the string ids by content
                                            // and accepts nulls on either side.
                                            if (TextUtils.equals(attachment.getId(), filterAttachment.getId())) {
                                                attachment.setSkip(true);
                                                break;
                                            }
                                        }
                                    }
                                    // A skip value already set on the attachment is left as is;
                                    // only a null is defaulted to false.
                                    if (attachment.getSkip() == null) {
                                        attachment.setSkip(false);
                                    }

                                    attachable.setId(attachment.getLinkedObjectId());
                                    attachable.setType(attachment.getLinkedObjectType());
                                    if (attachmentMap.containsKey(attachable)) {
                                        if (!attachmentMap.get(attachable).containsKey(attachment.getId())) {
                                            attachmentMap.get(attachable).put(attachment.getId(), attachment);
                                        }
                                    } else {
                                        Map<String, Attachment> attachmentHashMap = new HashMap<String, Attachment>();
                                        attachmentHashMap.put(attachment.getId(), attachment);
                                        // A fresh Attachable is stored as the key because the
                                        // probe is changed on the next iteration, and a changed
                                        // key would no longer be found in the map.
                                        attachmentMap.put(Attachable.from(attachment.getLinkedObjectId(), attachment.getLinkedObjectType()), attachmentHashMap);
                                    }

                                }
                            }
                            // For attachments A1 and A2 on Item 12 and A3 on Song 5, an item with
                            // id 12 and songId 5 ends up with A1, A2 and A3 in its own attachment
                            // list.
                            attachable = new Attachable();
                            if (planItemList != null) {
                                for (PlanItem planItem : planItemList) {
                                    attachable.setId(planItem.getId());
                                    attachable.setType("Item");
                                    if (attachmentMap.containsKey(attachable)) {
                                        planItem.getAttachments().addAll(attachmentMap.get(attachable).values());
                                    }
                                    // Media attachments go to each media's own list, not to the
                                    // item's list.
                                    for (Media media : planItem.getMedias()) {
                                        attachable.setId(media.getId());
                                        attachable.setType("Media");
                                        if (attachmentMap.containsKey(attachable)) {
                                            media.getAttachments().addAll(attachmentMap.get(attachable).values());
                                        }
                                    }
                                    // An id of 0 means the item has no song, arrangement or key,
                                    // so that lookup is skipped.
                                    if (planItem.getSongId() != 0) {
                                        attachable.setId(planItem.getSongId());
                                        attachable.setType("Song");
                                        if (attachmentMap.containsKey(attachable)) {
                                            planItem.getAttachments().addAll(attachmentMap.get(attachable).values());
                                        }
                                    }
                                    if (planItem.getArrangementId() != 0) {
                                        attachable.setId(planItem.getArrangementId());
                                        attachable.setType("Arrangement");
                                        if (attachmentMap.containsKey(attachable)) {
                                            planItem.getAttachments().addAll(attachmentMap.get(attachable).values());
                                        }
                                    }
                                    if (planItem.getKeyId() != 0) {
                                        attachable.setId(planItem.getKeyId());
                                        attachable.setType("Key");
                                        if (attachmentMap.containsKey(attachable)) {
                                            planItem.getAttachments().addAll(attachmentMap.get(attachable).values());
                                        }
                                    }
                                }
                            }
                            attachable = new Attachable();
                            attachable.setId(planId);
                            attachable.setType("Plan");
                            // Attachments linked to the plan itself are keyed by type "Plan" and
                            // the plan id.
                            if (attachmentMap.containsKey(attachable)) {
                                plan.getAttachments().addAll(attachmentMap.get(attachable).values());
                            }
                            // ServiceType attachments are attached only when fetchPlan returned a
                            // service type object.
                            if (plan.getServiceType() != null) {
                                attachable = new Attachable();
                                attachable.setId(serviceTypeId);
                                attachable.setType("ServiceType");
                                if (attachmentMap.containsKey(attachable)) {
                                    plan.getServiceType().getAttachments().addAll(attachmentMap.get(attachable).values());
                                }
                            }
                            // Items are set after all their attachments are filled in, so the save
                            // sees the complete tree.
                            plan.setPlanItems(planItemList);
                        }

                        resourcesDataHelper.updateRefreshingFromServer(liveRefreshing, false, context);
                        resourcesDataHelper.updateSavingContent(liveRefreshing, true, context);
                        plansDataHelper.updatePlanInSeries(plan, organizationId, context);
                        resourcesDataHelper.updateSavingContent(liveRefreshing, false, context);
                    } finally {
                        resourcesDataHelper.deleteByUri(liveRefreshing, context);
                    }
                }
            }
        });

    }

    /**
     * Same refresh-only flow as loadPlanTimes, fetching the plan's notes and saving them as one
     * batch.
     */
    @Override
    public void loadPlanNotes(final boolean refresh, final int planId, final int serviceTypeId, final int organizationId, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                if (planId == -1 || serviceTypeId == -1 || organizationId == -1) {
                    Log.w(logTag, "Plan items not loaded due to missing required parameter...");
                    return;
                }
                if (refresh) {
                    Uri liveRefreshing = resourcesDataHelper.insertResourceStatus("plan", planId, true, false, context);
                    try{
                        List<PlanNote> planNoteList = plansApi.fetchPlanNotes(context, serviceTypeId, planId);
                        resourcesDataHelper.updateRefreshingFromServer(liveRefreshing, false, context);
                        resourcesDataHelper.updateSavingContent(liveRefreshing, true, context);
                        planNotesDataHelper.savePlanNotesBatch(planNoteList, planId, serviceTypeId, organizationId, null, serviceTypesDataHelper, plansDataHelper, context);
                        resourcesDataHelper.updateSavingContent(liveRefreshing, false, context);
                    } finally {
                        resourcesDataHelper.deleteByUri(liveRefreshing, context);

                    }

                }
            }
        });
    }

    /**
     * Sends the chosen plan times with the note, picking the API call as the other schedule
     * actions do. On success the local status is "D" when existingSignupList is empty and "C"
     * otherwise, decided by the earlier sign-ups and not by planTimes. For example, no earlier
     * sign-ups and two chosen times gives status "D" with both time ids stored. A null planPerson
     * does nothing.
     */
    @Override
    public void saveSignupTimes(final PlanPerson planPerson, final List<PlanTime> existingSignupList, final List<PlanTime> planTimes, final String note, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                if (planPerson != null) {
                    String statusCode = existingSignupList.size() == 0 ? "D" : "C";
                    String noteTxt = note == null ? "" : note;
                    int loggedInPersonId = peopleDataHelper.getCurrentPersonId(context);
                    List<Integer> linkedAccountIdList = linkedAccountsDataHelper.getLinkedAccountIds(context);
                    // The logged-in person and their linked accounts go through
                    // acceptScheduleTimes, and others go through acceptHouseholdScheduleTimes.
                    ApiResponseWrapper arw = planPerson.getPersonId() == loggedInPersonId || linkedAccountIdList != null && linkedAccountIdList.contains(planPerson.getPersonId()) ?
                            plansApi.acceptScheduleTimes(context, loggedInPersonId, planPerson, noteTxt, planTimes) :
                            plansApi.acceptHouseholdScheduleTimes(context, loggedInPersonId, planPerson, noteTxt, planTimes);
                    if (ApiUtils.getInstance().isSuccessWrapper(arw)) {
                        List<Integer> planTimeIdList = new ArrayList<Integer>();
                        // Keeps the ids in planTimes order for updatePlanPeopleStatus.
                        for (PlanTime planTime : planTimes) {
                            planTimeIdList.add(planTime.getId());
                        }
                        planPeopleDataHelper.updatePlanPeopleStatus(planPerson.getPlanId(), planPerson.getId(), statusCode, note, planTimeIdList, context);
                        appWidgetRepository.setRefreshing(true, context);
                    } else {
                        Log.w(logTag, "Partial confirmation of plan request failed:" + planPerson);
                    }
                }
            }
        });

    }


    /**
     * The widget is flagged for refresh only when sendPlanPersonConfirmation returns true.
     */
    @Override
    public void confirmPlanPerson(final PlanPerson planPerson, final Context context) {

        // A failed confirmation only logs inside sendPlanPersonConfirmation, so nothing further
        // happens here.
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                boolean updatePartialStatus = sendPlanPersonConfirmation(planPerson, context);
                if (updatePartialStatus) {
                    /*
                     * notify widget status change
                     */
                    appWidgetRepository.setRefreshing(true, context);
                }
            }
        });

    }



    /**
     * Confirms each person in turn on the executor; a failure does not stop the rest. The widget
     * is flagged once, after the loop, if at least one succeeded. With three people where the
     * second fails, the first and third are written "C" and setRefreshing is called once.
     */
    @Override
    public void confirmPlanPeople(final List<PlanPerson> planPeopleList, final Context context) {

        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                boolean updatePartialStatus = false;
                for (PlanPerson planPerson : planPeopleList) {
                    boolean singlePartialStatus = sendPlanPersonConfirmation(planPerson, context);
                    if (singlePartialStatus) {
                        updatePartialStatus = true;
                    }
                }
                if (updatePartialStatus) {
                    /*
                     * notify widget status change
                     */
                    appWidgetRepository.setRefreshing(true, context);
                }

            }
        });


    }



    /**
     * resultList has one wrapper per parameter, in input order, and failed responses are included.
     * Only the logged-in person uses acceptSignupSheet; linked accounts are not checked here.
     * Everyone else goes through acceptHouseholdSignupSheet under the logged-in id.
     */
    @Override
    public void acceptSignups(final List<AcceptSignupParameters> acceptSignupParameterGroup, final MutableLiveData<Boolean> isAcceptingLive, final MutableLiveData<List<ApiResponseWrapper>> apiResponsesLive, final Context context) {


        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                // Set before any request so observers can show progress across the whole batch.
                isAcceptingLive.postValue(true);
                List<ApiResponseWrapper> resultList = new ArrayList<ApiResponseWrapper>();
                // Read once before the loop, so every parameter group is compared with the same
                // id.
                int loggedInPersonId =peopleDataHelper.getCurrentPersonId(context);
                for (AcceptSignupParameters acceptSignupParameters : acceptSignupParameterGroup) {
                    if (loggedInPersonId == acceptSignupParameters.personId) {
                        ApiResponseWrapper arw = plansApi.acceptSignupSheet(context, acceptSignupParameters.personId, acceptSignupParameters.availableSignupId,
                                acceptSignupParameters.signupId);
                        resultList.add(arw);
                    } else {
                        ApiResponseWrapper arw = plansApi.acceptHouseholdSignupSheet(context, loggedInPersonId, acceptSignupParameters.personId,
                                acceptSignupParameters.availableSignupId, acceptSignupParameters.signupId);
                        resultList.add(arw);
                    }
                }
                // The full list is posted before isAcceptingLive is set back to false.
                apiResponsesLive.postValue(resultList);
                isAcceptingLive.postValue(false);
            }
        });
    }

    /**
     * Deletes the attendance on the server and removes the local row only after success; the
     * attendance id is a string, unlike the other ids.
     */
    @Override
    public void deleteAttendance(final int serviceTypeId, final int planId, final int teamMemberId, final String attendanceId, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                ApiResponseWrapper arw = plansApi.deleteAttendance(context, serviceTypeId, planId, teamMemberId, attendanceId);
                if (ApiUtils.getInstance().isSuccessWrapper(arw)) {
                    attendancesDataHelper.deleteAttendance(attendanceId, null, context);
                }
            }
        });
    }

    /**
     * Fetches team info and attendances, then saves people, positions and attendances in that
     * order within one saving window. A null teamInfo leaves both lists null, and they are passed
     * to their save helpers as they are. Attendances are replaced for the whole plan rather than
     * merged.
     */
    @Override
    public void loadPlanTeamInfo(final boolean refresh, final int planId, final int serviceTypeId, final int organizationId, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                if (planId == -1 || serviceTypeId == -1 || organizationId == -1) {
                    Log.w(logTag, "Plan team info not loaded due to missing required parameter...");
                    return;
                }
                if (refresh) {
                    Uri liveRefreshing = resourcesDataHelper.insertResourceStatus("plan", planId, true, false, context);
                    try{
                        TeamInfo teamInfo = plansApi.fetchTeamInfo(context, serviceTypeId, planId);
                        List<PlanPerson> personList = null;
                        List<PlanPosition> positionList = null;

                        if (teamInfo != null) {
                            personList = teamInfo.getPlanPeople();
                            positionList = teamInfo.getPlanPositions();
                        }

                        // Fetched separately from teamInfo, so it is requested even when the team
                        // info call returned null.
                        List<Attendance> attendanceList = plansApi.fetchAttendances(context, serviceTypeId, planId);

                        resourcesDataHelper.updateRefreshingFromServer(liveRefreshing, false, context);
                        resourcesDataHelper.updateSavingContent(liveRefreshing, true, context);
                        planPeopleDataHelper.savePlanPeopleForService(personList, planId, serviceTypeId, organizationId, null, serviceTypesDataHelper, plansDataHelper, context);
                        planPositionsDataHelper.savePlanPositionsBatch(positionList, planId, serviceTypeId, organizationId, null, serviceTypesDataHelper, plansDataHelper, context);
                        attendancesDataHelper.replaceAttendancesForPlan(attendanceList, planId, serviceTypeId, organizationId, null, serviceTypesDataHelper, plansDataHelper, context);
                        resourcesDataHelper.updateSavingContent(liveRefreshing, false, context);
                    } finally {
                        resourcesDataHelper.deleteByUri(liveRefreshing, context);
                    }
                }
            }
        });
    }

    /**
     * Refreshes the plan list for one service type and returns at once unless refresh is true. The
     * first filtered fetch passes false and the second passes true. When the first list is empty,
     * the unfiltered list is added in its place; later plans are then appended. If any needed
     * fetch returns null, plans is null and that is what gets saved.
     */
    @Override
    public void loadServiceTypePlans(final boolean refresh, final int serviceTypeId, final Context context) {
        executorProvider.namedExecutor("Plans").execute(new Runnable() {
            @Override
            public void run() {
                if (serviceTypeId == -1 || !refresh) {
                    return;
                }

                // This status row is for the whole plan list, so it uses the resource name "plans"
                // with id 0 rather than a plan id.
                Uri liveRefreshing = resourcesDataHelper.insertResourceStatus("plans", 0, true, false, context);
                try{
                    List<Plan> thisAndNextWeekPlanList = plansApi.fetchPlansWithFilter(context, serviceTypeId, false);
                    List<Plan> laterPlans = plansApi.fetchPlansWithFilter(context, serviceTypeId, true);
                    List<Plan> plans = null;

                    // Both filtered lists must be non-null to build a result; for example [] from
                    // the first call, [p1, p2] unfiltered and [p3] later gives [p1, p2, p3].
                    if (thisAndNextWeekPlanList != null && laterPlans != null) {
                        plans = new ArrayList<>();
                        plans.addAll(thisAndNextWeekPlanList);
                        if (thisAndNextWeekPlanList.size() == 0) {
                            List<Plan> unfilteredPlans =plansApi.fetchPlansForServiceType(context, serviceTypeId);
                            if ( unfilteredPlans!= null) {
                                plans.addAll(unfilteredPlans);
                            } else {
                                // A failed unfiltered fetch drops the whole result, so the later
                                // plans are not saved on their own either.
                                plans = null;
                            }
                        }
                    }

                    if (plans != null) {
                        plans.addAll(laterPlans);
                    }
                    // The service type is fetched only when there are plans to copy it onto.
                    if (plans != null && plans.size() > 0) {
                        /* Get service type so we can denorm into Plan */
                        ServiceType serviceType = organizationApi.getServiceType(serviceTypeId, false, false, false, context);
                        if (serviceType != null) {
                            for (Plan plan : plans) {
                                plan.setServiceType(serviceType);
                                plan.setServiceTypeName(serviceType.getName());
                            }
                        }
                    }

                    resourcesDataHelper.updateRefreshingFromServer(liveRefreshing, false, context);
                    resourcesDataHelper.updateSavingContent(liveRefreshing, true, context);
                    plansDataHelper.savePlans(plans, serviceTypeId, context);
                    resourcesDataHelper.updateSavingContent(liveRefreshing, false, context);

                } finally {
                    // The row is removed by resource name and id rather than by the inserted URI.
                    resourcesDataHelper.deleteByResource("plans", 0, context);
                }
            }
        });
    }

}
