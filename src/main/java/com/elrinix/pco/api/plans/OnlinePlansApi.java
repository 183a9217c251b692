/*
 * Talks to the plans service over HTTP. Each public method fills a PlansApiConstants URL template
 * with Locale.US, sends a GET, POST, PATCH or DELETE through the shared ApiClient, and turns the
 * response text into models through one of four injected parsers. Paged lists follow the next link
 * of each parsed container until it is null, either in inline loops or through fetchAllPages,
 * which appends pages onto a scratch Plan. Compound saves of plan times and plan items send
 * follow-up requests for split team assignments, notes, item times and ordering, but only after
 * the main request succeeds. Exceptions thrown by requests are logged and become null results or a
 * response code of 0.
 */
package com.elrinix.pco.api.plans;

import android.content.Context;
import android.util.Log;

import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.api.ApiResponseWithStatus;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.BaseApi;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.BaseModelContainer;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.PlanTemplate;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.models.people.BlockoutDate;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.EmailAddresses;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.PhoneNumbers;
import com.elrinix.pco.models.plans.Attendance;
import com.elrinix.pco.models.plans.Attendances;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributes;
import com.elrinix.pco.models.plans.NeededPlanPositionToSave;
import com.elrinix.pco.models.plans.NewPlan;
import com.elrinix.pco.models.plans.NewPlanTemplate;
import com.elrinix.pco.models.plans.NewPlanTime;
import com.elrinix.pco.models.plans.NewSignup;
import com.elrinix.pco.models.plans.PersonTeamPositionAssignment;
import com.elrinix.pco.models.plans.PersonTeamPositionAssignments;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanEmail;
import com.elrinix.pco.models.plans.PlanEmailers;
import com.elrinix.pco.models.plans.PlanEmails;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemNote;
import com.elrinix.pco.models.plans.PlanItemOrder;
import com.elrinix.pco.models.plans.PlanItemRemoveResponse;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanItems;
import com.elrinix.pco.models.plans.PlanLive;
import com.elrinix.pco.models.plans.PlanLiveInfo;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.pco.models.plans.PlanNotes;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPersonConflictMetadata;
import com.elrinix.pco.models.plans.PlanPhoneNumber;
import com.elrinix.pco.models.plans.PlanPhoneNumbers;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.models.plans.PlanPositions;
import com.elrinix.pco.models.plans.PlanTexters;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.models.plans.ScheduleAccept;
import com.elrinix.pco.models.plans.ScheduleDecline;
import com.elrinix.pco.models.plans.SignupSheet;
import com.elrinix.pco.models.plans.SignupSheets;
import com.elrinix.pco.models.plans.TeamInfo;
import com.elrinix.pco.parsing.SharedParser;
import com.elrinix.pco.parsing.organization.OrganizationParser;
import com.elrinix.pco.parsing.people.PeopleParser;
import com.elrinix.pco.parsing.plans.PlansParser;
import com.elrinix.pco.utils.MultiComparator;
import com.elrinix.pco.utils.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps no per-call state in fields. The only fields are the tag and the collaborators set in the
 * constructor, so each call works from its arguments and its own responses.
 */
public class OnlinePlansApi extends BaseApi implements PlansApi {

    /**
     * Log tag taken from the runtime class's simple name, so a subclass logs under its own name
     * rather than this one.
     */
    private String logTag = getClass().getSimpleName();

    /**
     * Sends every request in this class. Each call passes along the Android Context that the
     * public method received.
     */
    private ApiClient apiClient;
    /**
     * Builds most request bodies and parses most responses. The other three parsers cover email
     * addresses and blockout dates (people), attachments (shared), and teams, positions, templates
     * and service types (organization).
     */
    private PlansParser plansParser;
    private PeopleParser peopleParser;
    private SharedParser sharedParser;
    private OrganizationParser organizationParser;

    /**
     * Stores the collaborators as given, with no null checks, so a null argument only shows up
     * when a method first uses it.
     */
    public OnlinePlansApi(ApiClient apiClient, PlansParser plansParser, PeopleParser peopleParser, SharedParser sharedParser, OrganizationParser organizationParser) {
        this.apiClient = apiClient;
        this.plansParser = plansParser;
        this.peopleParser = peopleParser;
        this.sharedParser = sharedParser;
        this.organizationParser = organizationParser;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Plan fetchPlan(Context context, int serviceTypeId, int planId) {
        // Returns null when the request throws or no body arrives. The status code is not checked,
        // so any body, including an error body, goes to parsePlan.
        Plan result = null;
        String body = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.plansById(), serviceTypeId, planId);
            // Asks for the plan's series to be embedded in the same response. fetchPlanById
            // appends the same include.
            url += "?include=series";
            ApiResponseWithStatus apiResponse = apiClient.get(context, url);

            body = apiResponse.responseData;

        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get plan: " + e.getMessage(), e);
        }
        // Parsing runs outside the try block, so an exception thrown by parsePlan is not caught
        // here and reaches the caller.
        if (body != null) {
            result = plansParser.parsePlan(body);
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<Plan> fetchPlansForServiceType(Context context, int serviceTypeId) {
        // Reads only the first page; no next link is followed. An empty list means a body arrived
        // but held no plans or could not be parsed into a container. Null means no body arrived at
        // all.
        List<Plan> result = new ArrayList<>();
        String body = null;
        try {
            // The pastPlanLatest template takes only the service type id.
            String url = String.format(Locale.US, PlansApiConstants.pastPlanLatest(), serviceTypeId);
            ApiResponseWithStatus apiResponse = apiClient.get(context, url);

            body = apiResponse.responseData;

        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get past plan: " + e.getMessage(), e);
        }
        if (body != null) {
            BaseModelContainer<Plan> parsedObj = plansParser.parsePlans(body);
            if (parsedObj != null) {
                for (Plan changedObj : parsedObj.getDataItemList()) {
                    result.add(changedObj);
                }
            }
        } else {
            // A missing body gives null, which callers can tell apart from the empty list returned
            // for a body with no plans.
            result = null;
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<Plan> fetchPlansWithFilter(Context context, int serviceTypeId, boolean noDates) {
        // Pages through plans. A fresh Plans container only seeds the first link, and each parsed
        // page then replaces next, so that page's own next link drives the following request. The
        // loop ends when a page has no next link or parsePlans returns null.
        List<Plan> result = new ArrayList<>();
        BaseModelContainer<Plan> next = new Plans();
        String body = null;
        // noDates picks the planCreateNoDates template; otherwise futurePlans is used. Both take
        // only the service type id.
        if (!noDates) {
            next.setNextLink(String.format(Locale.US, PlansApiConstants.futurePlans(), serviceTypeId));
        } else {
            next.setNextLink(String.format(Locale.US, PlansApiConstants.planCreateNoDates(), serviceTypeId));
        }
        while (next != null && next.getNextLink() != null) {
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, next.getNextLink());

                body = apiResponse.responseData;

            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get plan list: " + e.getMessage(), e);
            }
            // A pass with no body throws away everything gathered from earlier pages and returns
            // null. Example: pages one and two succeed with ten plans, page three's request
            // throws, and the caller receives null, not ten plans.
            if (body != null) {
                BaseModelContainer<Plan> parsedObj = plansParser.parsePlans(body);
                if (parsedObj != null) {
                    for (Plan changedObj : parsedObj.getDataItemList()) {
                        result.add(changedObj);
                    }
                }
                // A null parse result ends the loop but keeps the plans already gathered, unlike a
                // missing body, which discards them.
                next = parsedObj;
                // Resetting body matters: if the next request throws, body stays null and the loop
                // stops. Without the reset, the previous page would be parsed again and the loop
                // would repeat it indefinitely.
                body = null;
            } else {
                result = null;
                next = null;
            }
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public NewPlan buildNewPlan(Context context, int serviceTypeId, String baseDate) {
        // Posts the base date to the buildPlan endpoint and turns the response into a NewPlan
        // holding the times and templates the server proposed. Returns null when the request
        // throws, no body arrives, or parsing fails.
        NewPlan result = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.buildPlan(), serviceTypeId);
            // The base date is encoded by the parser into the request body.
            String params = plansParser.buildNewPlanRequest(baseDate);
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, params, "application/json", "application/json");
            String body = apiResponse.responseData;
            // The status code is not checked. Because parseNewPlan runs inside the try block, an
            // exception it throws on an unexpected body is caught and logged, and null is
            // returned.
            if (body != null) {
                result = parseNewPlan(body);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get new plan: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper buildPlan(Context context, int serviceTypeId, String baseDate, int count, int sourcePlanId) {
        // If the request throws, responseCode stays 0 and data becomes null, so the caller gets a
        // wrapper with code 0 and no data.
        int responseCode = 0;
        Object data;
        try {
            String url = String.format(Locale.US, PlansApiConstants.createPlans(), serviceTypeId);
            // The count and source plan id go into the new plan's body together with the base date.
            String body = plansParser.buildCreatePlansRequest(baseDate, count, sourcePlanId);
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, body, "application/json", "application/json");
            responseCode = apiResponse.responseCode;

            // On a success code, data is the parsed Plans container holding the created plans.
            // Otherwise it is the raw response text. Callers must check the code before casting
            // responseData to either type.
            if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                data = plansParser.parsePlans(apiResponse.responseData);
            } else {
                data = apiResponse.responseData;
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to add a new plan: " + e.getMessage(), e);
            data = null;
        }
        return new ApiResponseWrapper(responseCode, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public PlanTime fetchPlanTime(Context context, int serviceTypeId, int planId, int timeId) {
        // Returns null on a thrown request or a missing body. The body is parsed outside the try
        // block without a status check.
        PlanTime result = null;
        String body = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.planTimeUpdate(), serviceTypeId, planId, timeId);
            // Embeds split team rehearsal assignments, the same include used by the update and
            // create requests for plan times.
            url += "?include=split_team_rehearsal_assignments";
            ApiResponseWithStatus apiResponse = apiClient.get(context, url);

            body = apiResponse.responseData;

        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get plan time: " + e.getMessage(), e);
        }
        if (body != null) {
            result = plansParser.parsePlanTime(body);
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper updatePlanTime(Context context, int serviceTypeId, int planId, PlanTime planTime, ArrayList<PlanPersonCategory> categories, boolean changeLaterTimes, boolean updateScheduledPeople) {
        // Saves a plan time in up to four stages. First it PATCHes the time with its categories.
        // Then it PATCHes each server-side split team assignment that a local category also holds,
        // and POSTs each local assignment whose id is 0. Finally it PATCHes the time again with
        // the same body if the result carries any assignments. A failure in either assignment
        // stage nulls the returned plan time and reports that stage's response code.
        int responseCode = 0;
        PlanTime updatedPlanTime = null;

        try {
            // urlDetail, including its include parameter, is reused for the final repeat PATCH.
            String urlDetail = String.format(Locale.US, PlansApiConstants.timeDetail(), serviceTypeId, planId, planTime.getId());
            urlDetail = urlDetail + "?include=split_team_rehearsal_assignments";
            // The third argument is false here. createPlanTime passes true for its POST and false
            // for its follow-up PATCH.
            String body = plansParser.serializePlanTimeWithCategories(planTime, categories, false, changeLaterTimes, updateScheduledPeople);
            ApiResponseWithStatus apiResponse = apiClient.patch(context, urlDetail, body, "application/json", "application/json");
            responseCode = apiResponse.responseCode;
            // All later stages run only on a success code for the first PATCH. Otherwise the
            // wrapper carries that code and a null plan time.
            if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                updatedPlanTime = plansParser.parsePlanTime(apiResponse.responseData);
                // split team assignments that are not yet saved on the server
                List<MinistryTimeSplitTeamsAttributes> newAttributes = new ArrayList<>();
                // Example: categories A with assignment id 0, B with assignment id 17 and C with
                // no assignment put only A's assignment in newAttributes. B's is handled by
                // matching it against the server's list below, and C is ignored.
                for (PlanPersonCategory category : categories) {
                    if (category.getMinistryTimeSplitTeamsAttributes() != null && category.getMinistryTimeSplitTeamsAttributes().getId() == 0)
                        newAttributes.add(category.getMinistryTimeSplitTeamsAttributes());
                }
                // Both assignment stages are skipped when the server returned no assignments and
                // nothing new is queued. In that case the parsed time is returned with the first
                // PATCH's code.
                if (updatedPlanTime.getMinistryTimeSplitTeamsAttributes() != null || newAttributes.size() > 0) {
                    boolean updateError = false;
                    if (updatedPlanTime.getMinistryTimeSplitTeamsAttributes() != null) {
                        // For each assignment the server returned, this scans the categories for
                        // one whose assignment has the same id and PATCHes that local version. The
                        // server object is kept in the result, but its included regular service
                        // times are taken from the PATCH response.
                        for (MinistryTimeSplitTeamsAttributes serverAttCategory : updatedPlanTime.getMinistryTimeSplitTeamsAttributes()) {
                            for (PlanPersonCategory category : categories) {
                                if (category.getMinistryTimeSplitTeamsAttributes() != null && category.getMinistryTimeSplitTeamsAttributes().getId() == serverAttCategory.getId()) {
                                    MinistryTimeSplitTeamsAttributes localAttCategory = category.getMinistryTimeSplitTeamsAttributes();
                                    ApiResponseWrapper updateTimeSplitResponse = updateTimeSplitAttributes(context, serviceTypeId, planId, planTime.getId(), localAttCategory);
                                    if (ApiUtils.getInstance().isSuccessWrapper(updateTimeSplitResponse)) {
                                        MinistryTimeSplitTeamsAttributes updateSplitTime = (MinistryTimeSplitTeamsAttributes) updateTimeSplitResponse.responseData;
                                        // Clearing first empties the old list object in place
                                        // before it is swapped out, so any other reference to that
                                        // list sees it empty.
                                        serverAttCategory.getIncludedRegularServiceTimes().clear();
                                        serverAttCategory.setIncludedRegularServiceTimes(updateSplitTime.getIncludedRegularServiceTimes());
                                        // The break stops the category scan at the first match, so
                                        // each server assignment is PATCHed at most once, even if
                                        // two categories share its id.
                                        break;
                                    } else {
                                        // A failed PATCH stops all further assignment work,
                                        // including the POSTs below, because they run only while
                                        // updatedPlanTime is non-null.
                                        updateError = true;
                                        responseCode = updateTimeSplitResponse.responseCode;
                                        updatedPlanTime = null;
                                        break;
                                    }
                                }
                            }
                            // Carries the inner break out to the loop over server assignments, so
                            // no further PATCHes are sent after a failure.
                            if (updateError) {
                                break;
                            }
                        }
                    }

                    // New assignments are posted only if every matched PATCH succeeded.
                    if (updatedPlanTime != null) {
                        for (MinistryTimeSplitTeamsAttributes attr : newAttributes) {
                            // Each new assignment is posted under the caller's planTime id. The
                            // response object is appended to the result's list, which is created
                            // first if the server returned none.
                            ApiResponseWrapper timeSplitResponse = addTimeSplitAttributes(context, serviceTypeId, planId, planTime.getId(), attr);
                            if (ApiUtils.getInstance().isSuccessWrapper(timeSplitResponse)) {
                                if (updatedPlanTime.getMinistryTimeSplitTeamsAttributes() == null) {
                                    updatedPlanTime.setMinistryTimeSplitTeamsAttributes(new ArrayList<>());
                                }
                                updatedPlanTime.getMinistryTimeSplitTeamsAttributes().add((MinistryTimeSplitTeamsAttributes) timeSplitResponse.responseData);
                            } else {
                                // The first failing POST ends the loop. Nothing here undoes
                                // assignments posted before it, but the caller receives null along
                                // with the failing code.
                                responseCode = timeSplitResponse.responseCode;
                                updatedPlanTime = null;
                                break;
                            }
                        }
                    }
                }

                // Once the assembled time holds any assignments, the same serialized body is
                // PATCHed again. Only that request's code replaces responseCode; updatedPlanTime
                // is not re-parsed from its response.
                if (updatedPlanTime != null && updatedPlanTime.getMinistryTimeSplitTeamsAttributes() != null && updatedPlanTime.getMinistryTimeSplitTeamsAttributes().size() > 0) {
                    apiResponse = apiClient.patch(context, urlDetail, body, "application/json", "application/json");
                    responseCode = apiResponse.responseCode;
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to update plan time: " + e.getMessage(), e);
        }
        // A caught exception leaves responseCode at whatever the last completed request set, and
        // updatedPlanTime as far as it had been built.
        return new ApiResponseWrapper(responseCode, updatedPlanTime);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper createPlanTime(Context context, int serviceTypeId, int planId, PlanTime planTime, ArrayList<PlanPersonCategory> categories, boolean changeLaterTimes, boolean updateScheduledPeople) {
        // Creates a plan time by POST to the time collection. It then posts every category's split
        // team assignment under the id parsed from that POST, and PATCHes the new time when any
        // assignment was added. A failed assignment POST nulls the result and reports that POST's
        // code.
        int responseCode = 0;
        PlanTime updatedPlanTime = null;
        try {
            String urlDetail = String.format(Locale.US, PlansApiConstants.timeCollection(), serviceTypeId, planId);
            urlDetail = urlDetail + "?include=split_team_rehearsal_assignments";
            String body = plansParser.serializePlanTimeWithCategories(planTime, categories, true, changeLaterTimes, updateScheduledPeople);
            ApiResponseWithStatus apiResponse = apiClient.post(context, urlDetail, body, "application/json", "application/json");
            responseCode = apiResponse.responseCode;
            if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                updatedPlanTime = plansParser.parsePlanTime(apiResponse.responseData);
                // Unlike updatePlanTime, every non-null assignment is posted here regardless of
                // its id, and nothing is PATCHed individually.
                for (PlanPersonCategory category : categories) {
                    if (category.getMinistryTimeSplitTeamsAttributes() != null) {
                        // updatedPlanTime.getId() is the id parsed from the POST response. The
                        // caller's planTime is used only for serializing bodies.
                        ApiResponseWrapper timeSplitResponse = addTimeSplitAttributes(context, serviceTypeId, planId, updatedPlanTime.getId(), category.getMinistryTimeSplitTeamsAttributes());
                        if (ApiUtils.getInstance().isSuccessWrapper(timeSplitResponse)) {
                            if (updatedPlanTime.getMinistryTimeSplitTeamsAttributes() == null) {
                                updatedPlanTime.setMinistryTimeSplitTeamsAttributes(new ArrayList<>());
                            }
                            updatedPlanTime.getMinistryTimeSplitTeamsAttributes().add((MinistryTimeSplitTeamsAttributes) timeSplitResponse.responseData);
                        } else {
                            responseCode = timeSplitResponse.responseCode;
                            updatedPlanTime = null;
                            break;
                        }
                    }
                }
                // The follow-up PATCH needs the new id, so its URL is built from updatedPlanTime.
                // The body is serialized again from the caller's planTime, this time with the
                // third argument false. Only that PATCH's code is kept.
                if (updatedPlanTime != null && updatedPlanTime.getMinistryTimeSplitTeamsAttributes() != null && updatedPlanTime.getMinistryTimeSplitTeamsAttributes().size() > 0) {
                    String urlUpdate = String.format(Locale.US, PlansApiConstants.timeDetail(), serviceTypeId, planId, updatedPlanTime.getId());
                    urlUpdate = urlUpdate + "?include=split_team_rehearsal_assignments";
                    body = plansParser.serializePlanTimeWithCategories(planTime, categories, false, changeLaterTimes, updateScheduledPeople);
                    apiResponse = apiClient.patch(context, urlUpdate, body, "application/json", "application/json");
                    responseCode = apiResponse.responseCode;
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to add plan time: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, updatedPlanTime);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper acceptHouseholdScheduleTimes(Context context, int personId, PlanPerson planPerson, String timesStrings, List<PlanTime> planTimes) {
        // The ScheduleAccept body is built and serialized before the try block, so an exception
        // there reaches the caller instead of being logged.
        ScheduleAccept scheduleAccept = ScheduleAccept.newScheduleAccept(planTimes, timesStrings);
        String body = plansParser.serializeScheduleAccept(scheduleAccept);
        int responseCode = 0;
        String responseData = null;
        try {
            // The household form of the accept URL includes the household member id. The unscoped
            // form used by acceptScheduleTimes needs only the person and schedule ids.
            String url = String.format(Locale.US, PlansApiConstants.householdScheduleAccept(), personId, planPerson.getPersonId(), planPerson.getScheduleId());
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, body, "application/json", "application/json");
            // Code and data are copied only on a success code. A failing status returns 0 and
            // null, the same as a thrown request, so the server's error code never reaches the
            // caller.
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                responseCode = apiResponse.responseCode;
                responseData = apiResponse.responseData;
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to partially confirm household plan request: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, responseData);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper acceptScheduleTimes(Context context, int personId, PlanPerson planPerson, String timesStrings, List<PlanTime> planTimes) {
        // Same flow as the household variant, but on the unscoped accept URL.
        // planPerson.getPersonId() is not used here.
        ScheduleAccept scheduleAccept = ScheduleAccept.newScheduleAccept(planTimes, timesStrings);
        String body = plansParser.serializeScheduleAccept(scheduleAccept);
        int responseCode = 0;
        String responseData = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.unscopedScheduleAccept(), personId, planPerson.getScheduleId());
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, body, "application/json", "application/json");
            // As in the other accept and decline methods, a non-success status is reported as code
            // 0 with null data.
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                responseCode = apiResponse.responseCode;
                responseData = apiResponse.responseData;
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to partially confirm plan request: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, responseData);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper acceptHouseholdSchedule(Context context, int personId, PlanPerson planPerson) {
        // Accepts the whole schedule rather than chosen times. It posts ApiUtils' empty JSON body
        // instead of a ScheduleAccept, to the same household URL as acceptHouseholdScheduleTimes.
        int responseCode = 0;
        String responseData = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.householdScheduleAccept(), personId, planPerson.getPersonId(), planPerson.getScheduleId());
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, ApiUtils.getInstance().getEmptyJson(), "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                responseCode = apiResponse.responseCode;
                responseData = apiResponse.responseData;
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to confirm household plan request: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, responseData);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper acceptSchedule(Context context, int personId, PlanPerson planPerson) {
        // Unscoped counterpart of acceptHouseholdSchedule: same empty body, with a URL built from
        // the person id and schedule id only.
        int responseCode = 0;
        String responseData = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.unscopedScheduleAccept(), personId, planPerson.getScheduleId());
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, ApiUtils.getInstance().getEmptyJson(), "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                responseCode = apiResponse.responseCode;
                responseData = apiResponse.responseData;
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to confirm plan request: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, responseData);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper declineSchedule(Context context, int personId, PlanPerson planPerson, String reason) {
        // The reason is wrapped in a ScheduleDecline and serialized before the try block. Only a
        // success code and its data are passed back.
        ScheduleDecline scheduleDecline = ScheduleDecline.newScheduleDecline(reason);
        String body = plansParser.serializeScheduleDecline(scheduleDecline);
        int responseCode = 0;
        String responseData = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.unscopedScheduleDecline(), personId, planPerson.getScheduleId());
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, body, "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                responseCode = apiResponse.responseCode;
                responseData = apiResponse.responseData;
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to decline plan request: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, responseData);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper declineHouseholdSchedule(Context context, int personId, PlanPerson planPerson, String reason) {
        // Household variant: the URL also carries planPerson.getPersonId(), matching the household
        // accept URL. Failures report code 0.
        ScheduleDecline scheduleDecline = ScheduleDecline.newScheduleDecline(reason);
        String body = plansParser.serializeScheduleDecline(scheduleDecline);
        int responseCode = 0;
        String responseData = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.householdScheduleDecline(), personId, planPerson.getPersonId(), planPerson.getScheduleId());
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, body, "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                responseCode = apiResponse.responseCode;
                responseData = apiResponse.responseData;
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to decline household plan request: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, responseData);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper updatePlan(Context context, int serviceTypeId, int planId, Plan plan) {
        // Unlike most writes here, the response code is returned even on failure, and any body,
        // success or error, goes to parsePlan. Callers should check the code before trusting the
        // parsed plan.
        int responseCode = 0;
        Plan updatedObj = null;
        String body;
        try {
            String url = String.format(Locale.US, PlansApiConstants.planUpdate(), serviceTypeId, planId);
            // body holds the serialized request first and is then overwritten with the response
            // text.
            body = plansParser.serializePlan(plan);
            ApiResponseWithStatus apiResponse = apiClient.patch(context, url, body, "application/json", "application/json");

            responseCode = apiResponse.responseCode;
            body = apiResponse.responseData;

            if (body != null) {
                updatedObj = plansParser.parsePlan(body);
            }

        } catch (Exception e) {
            Log.e(logTag, "Error executing request to update plan title: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, updatedObj);
    }

    /**
     * @inheritDoc
     */
    @Override
    public PlanItem fetchPlanItem(Context context, int serviceTypeId, int planId, int planItemId) {
        // Returns null on a thrown request or a missing body. Parsing runs outside the try block.
        PlanItem result = null;
        String body = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.itemUpdate(), serviceTypeId, planId, planItemId);
            // This include list, covering notes, song, media, arrangement, key and item times, is
            // also used by saveItemWithNotes, updatePlanItem and fetchPlanItemsWithNotes when
            // readAll is set.
            url += "?include=item_notes,song,media,arrangement,key,item_times";
            ApiResponseWithStatus apiResponse = apiClient.get(context, url);

            body = apiResponse.responseData;

        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get plan item: " + e.getMessage(), e);
        }
        if (body != null) {
            result = plansParser.parsePlanItem(body);
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public PlanItem saveItemWithNotes(Context context, int serviceTypeId, int planId, PlanItem planItemLocal, ArrayList<Integer> sortedIds) {
        // Creates a plan item, posts each of its notes and item times under the new id, then
        // optionally moves the item into place with a reorder. Failed note or time posts are
        // silently left out of the result. Only the item POST decides whether null is returned.
        PlanItem updatedPlanItem = null;
        try {
            String urlPlanItem = String.format(Locale.US, PlansApiConstants.itemsCollection(), serviceTypeId, planId);
            urlPlanItem = urlPlanItem + "?include=item_notes,song,media,arrangement,key,item_times";

            // The create body uses serializePlanItemUpdate, whereas updatePlanItem's PATCH uses
            // serializePlanItem.
            String bodyPlanItem = plansParser.serializePlanItemUpdate(planItemLocal);
            ApiResponseWithStatus apiResponse = apiClient.post(context, urlPlanItem, bodyPlanItem, "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                updatedPlanItem = plansParser.parsePlanItem(apiResponse.responseData);
            }
            // Notes and times are only sent once the item exists, because their URLs need the
            // parsed item id.
            if (updatedPlanItem != null) {
                List<PlanItemNote> planItemNotes = new ArrayList<>();
                // A null note or time list on the local item throws here. The catch block logs it
                // and returns the created item as parsed, without the note and time results.
                for (PlanItemNote note : planItemLocal.getPlanItemNotes()) {
                    PlanItemNote planItemNote = addPlanItemNote(context, serviceTypeId, planId, updatedPlanItem.getId(), note);
                    if (planItemNote != null) {
                        planItemNotes.add(planItemNote);
                    }
                }
                // The notes parsed from the create response are replaced by just the notes whose
                // POST succeeded, in the caller's order.
                updatedPlanItem.setPlanItemNotes(planItemNotes);

                List<PlanItemTime> planItemTimes = new ArrayList<>();
                for (PlanItemTime time : planItemLocal.getPlanItemTimes()) {
                    PlanItemTime planItemTime = addPlanItemTime(context, serviceTypeId, planId, updatedPlanItem.getId(), time);
                    if (planItemTime != null) {
                        planItemTimes.add(planItemTime);
                    }
                }
                updatedPlanItem.setPlanItemTimes(planItemTimes);

                // Sequence is 1-based, and 0 or less skips reordering. Example: sortedIds [11, 12,
                // 13] with sequence 2 becomes [11, N, 12, 13], with the new id N at index 1, and
                // that whole list is posted. The caller's list is changed in place. A sequence
                // above size + 1 throws IndexOutOfBoundsException, which the catch block logs, and
                // the item is returned unsequenced.
                if (sortedIds != null && planItemLocal.getSequence() > 0) {
                    sortedIds.add(planItemLocal.getSequence() - 1, updatedPlanItem.getId());
                    ApiResponseWrapper apiOrderingResponse = reorderPlanItems(context, serviceTypeId, planId, sortedIds);
                    // The sequence is recorded on the returned item only when the reorder request
                    // succeeds. Otherwise it keeps the sequence parsed from the create response.
                    if (ApiUtils.getInstance().isSuccessWrapper(apiOrderingResponse)) {
                        updatedPlanItem.setSequence(planItemLocal.getSequence());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to add plan item: " + e.getMessage(), e);
        }
        return updatedPlanItem;
    }

    /**
     * @inheritDoc
     */
    @Override
    public PlanItem updatePlanItem(Context context, int serviceTypeId, PlanItem planItemLocal) {
        // PATCHes the item, then reconciles its notes and item times against the server's copy,
        // then fetches the item again to copy its item type onto the result. Returns null if the
        // PATCH fails or the request throws.
        PlanItem updateResult = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.itemDetail(), serviceTypeId, planItemLocal.getPlanId(), planItemLocal.getId());
            url += "?include=item_notes,song,media,arrangement,key,item_times";

            String body = plansParser.serializePlanItem(planItemLocal);
            ApiResponseWithStatus apiResponse = apiClient.patch(context, url, body, "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                updateResult = plansParser.parsePlanItem(apiResponse.responseData);
                if (updateResult != null) {
                    // The old lists come from the PATCH response and the new lists from the
                    // caller's item. The sync methods decide per entry whether to POST, PATCH or
                    // keep it. Notes removed locally are also deleted, but item times removed
                    // locally are not.
                    List<PlanItemNote> updatedPlanItemNotes = syncPlanItemNotes(context, serviceTypeId, planItemLocal.getPlanId(), planItemLocal.getId(), updateResult.getPlanItemNotes(), planItemLocal.getPlanItemNotes());
                    if (updatedPlanItemNotes != null) {
                        updateResult.setPlanItemNotes(updatedPlanItemNotes);
                    }
                    List<PlanItemTime> updatedPlanItemTimes = syncPlanItemTimes(context, serviceTypeId, planItemLocal.getPlanId(), planItemLocal.getId(), updateResult.getPlanItemTimes(), planItemLocal.getPlanItemTimes());
                    if (updatedPlanItemTimes != null) {
                        updateResult.setPlanItemTimes(updatedPlanItemTimes);
                    }

                    // The re-fetch uses itemUpdate with no include list. Only its item type is
                    // copied, and only when non-null, so everything else in updateResult stays as
                    // built from the PATCH and the syncs.
                    url = String.format(Locale.US, PlansApiConstants.itemUpdate(), serviceTypeId, updateResult.getPlanId(), updateResult.getId());
                    ApiResponseWithStatus getResponse = apiClient.get(context, url);

                    body = getResponse.responseData;
                    if (body != null) {
                        PlanItem fullItem = plansParser.parsePlanItem(body);
                        if (fullItem != null && fullItem.getItemType() != null) {
                            updateResult.setItemType(fullItem.getItemType());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to update plan item: " + e.getMessage(), e);
        }
        return updateResult;
    }

    /**
     * @inheritDoc
     */
    @Override
    public PlanItemTime fetchPlanItemTime(Context context, int serviceTypeId, int planId, int itemId, int itemTimeId) {
        // Returns null on a thrown request or a missing body. The status code is not checked
        // before parsing.
        PlanItemTime result = null;
        String body = null;
        try {
            String urlUpdate = String.format(Locale.US, PlansApiConstants.itemTimeUpdate(), serviceTypeId, planId, itemId, itemTimeId);
            ApiResponseWithStatus apiResponse = apiClient.get(context, urlUpdate);

            body = apiResponse.responseData;

        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get plan item time: " + e.getMessage(), e);
        }
        if (body != null) {
            result = plansParser.parsePlanItemTime(body);
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<PlanItem> fetchPlanItemsWithNotes(Context context, int serviceTypeId, int planId, boolean readAll) {
        // A throwaway Plan collects the pages. fetchAllPages appends each PlanItems page to
        // plan.getPlanItems() and sets that list to null when a page has no body, so a null return
        // signals a failed page.
        Plan plan = new Plan();
        String urlByDefault = String.format(Locale.US, PlansApiConstants.planItems(), serviceTypeId, planId);
        // readAll adds the full include list. Without it no include parameter is sent.
        if (readAll)
            urlByDefault = urlByDefault + "?include=item_notes,song,media,arrangement,key,item_times";
        BaseModelContainer container = new PlanItems();
        fetchAllPages(context, plan, container, urlByDefault);
        List<PlanItem> items = null;
        if (plan.getPlanItems() != null) {
            items = new ArrayList<>();
            // The items are copied into a new list, so the result does not share the scratch
            // Plan's list object.
            items.addAll(plan.getPlanItems());
        }
        return items;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<PlanItem> fetchPlanItems(Context context, int serviceTypeId, int planId) {
        // Lighter variant that embeds only media, song and arrangement. It has the same
        // null-on-failed-page behavior through the scratch Plan.
        Plan plan = new Plan();
        String urlByDefault = String.format(Locale.US, PlansApiConstants.planItems(), serviceTypeId, planId);
        urlByDefault = urlByDefault + "?include=media,song,arrangement";
        BaseModelContainer container = new PlanItems();
        fetchAllPages(context, plan, container, urlByDefault);
        List<PlanItem> items = null;
        if (plan.getPlanItems() != null) {
            items = new ArrayList<>();
            items.addAll(plan.getPlanItems());
        }
        return items;
    }

    /**
     * @inheritDoc
     */
    @Override
    public PlanItem fetchLastScheduledSongItem(Context context, int serviceTypeId, int songId) {
        PlanItem planItem = null;
        try {
            // The template takes the song id before the service type id, the reverse of the
            // parameter order.
            String urlUpdate = String.format(Locale.US, PlansApiConstants.lastScheduledSongItem(), songId, serviceTypeId);
            ApiResponseWithStatus apiResponse = apiClient.get(context, urlUpdate);
            String body = apiResponse.responseData;
            if (body != null) {
                planItem = plansParser.parsePlanItem(body);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get last scheduled item for song: " + e.getMessage(), e);
        }
        return planItem;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper reorderPlanItems(Context context, int serviceTypeId, int planId, ArrayList<Integer> sortedIds) {
        // Posts the full ordered id list for the plan. The wrapper carries only the status code,
        // with no data, and is null if the request throws.
        ApiResponseWrapper wrapper = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.itemReorder(), serviceTypeId, planId);
            // The order object carries both the plan id and the caller's id list, as given.
            PlanItemOrder planItemOrder = PlanItemOrder.newPlanItemOrder(planId, sortedIds);
            String body = plansParser.serializePlanItemOrder(planItemOrder);
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, body, "application/json", "application/json");
            wrapper = new ApiResponseWrapper(apiResponse.responseCode, null);
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to update plan item note: " + e.getMessage(), e);
        }
        return wrapper;
    }

    /**
     * @inheritDoc
     */
    @Override
    public PlanItemRemoveResponse removePlanItem(Context context, int serviceTypeId, int planId, int planItemId) {
        // deletePlanItem reports 0 when the request throws, which is not a success code, so this
        // returns null.
        int responseCode = deletePlanItem(context, serviceTypeId, planId, planItemId);
        // On success the result is built locally from the ids passed in; no response body is read
        // for a delete.
        PlanItemRemoveResponse removeResponse = null;

        if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
            removeResponse = new PlanItemRemoveResponse();
            removeResponse.setId(planItemId);
            removeResponse.setPlanId(planId);
        }

        return removeResponse;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Map<String, List<PlanTime>> fetchPlanTimesByType(Context context, int serviceTypeId, int planId) {
        // Groups the plan's times under the keys service, rehearsal and other. A key is present
        // only when its list is non-null. A failed page nulls all three lists, so the map comes
        // back empty. Times of any other type are logged and dropped while pages are appended.
        Map<String, List<PlanTime>> result = new HashMap<>();
        Plan plan = new Plan();
        String urlByDefault = String.format(Locale.US, PlansApiConstants.planTimes(), serviceTypeId, planId);
        urlByDefault = urlByDefault + "?include=split_team_rehearsal_assignments";
        BaseModelContainer container = new PlanTimes();
        fetchAllPages(context, plan, container, urlByDefault);
        if (plan.getServiceTimes() != null) {
            List<PlanTime> serviceTimes = new ArrayList<>();
            serviceTimes.addAll(plan.getServiceTimes());
            result.put("service", serviceTimes);
        }
        if (plan.getRehearsalTimes() != null) {
            List<PlanTime> rehearsalTimes = new ArrayList<>();
            rehearsalTimes.addAll(plan.getRehearsalTimes());
            result.put("rehearsal", rehearsalTimes);
        }
        if (plan.getOtherTimes() != null) {
            List<PlanTime> otherTimes = new ArrayList<>();
            otherTimes.addAll(plan.getOtherTimes());
            result.put("other", otherTimes);
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<PlanTime> fetchServicePlanTimes(Context context, int personId, String scheduleId) {
        // Returns an empty list, not null, when the first request fails, and keeps the times
        // gathered before a later failure. fetchScheduledPlanTimes and fetchPlanTimesForDate
        // return null in those cases instead.
        List<PlanTime> result = new ArrayList<>();
        BaseModelContainer<PlanTime> next = new PlanTimes();
        String body = null;
        // scheduleId is a String placed into the template unchanged, alongside the numeric person
        // id.
        next.setNextLink(String.format(Locale.US, PlansApiConstants.scheduledPlanTimes(), personId, scheduleId));
        while (next != null && next.getNextLink() != null) {
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, next.getNextLink());
                body = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get scheduled plan times: " + e.getMessage(), e);
            }
            if (body != null) {
                BaseModelContainer<PlanTime> parsedObj = plansParser.parsePlanTimes(body);
                if (parsedObj != null) {
                    if (parsedObj.getDataItemList().size() > 0) {
                        result.addAll(parsedObj.getDataItemList());
                    }
                }
                next = parsedObj;
                // Resetting body makes a later thrown request end the loop instead of parsing the
                // previous page again.
                body = null;
            } else {
                next = null;
            }
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<PlanTime> fetchScheduledPlanTimes(Context context, int personId, int householdMemberId, String scheduleId) {
        // result starts null and is created only when a page holds at least one time. So a run
        // that finds no times and a run with a failed page both return null, and a failure
        // discards earlier pages.
        List<PlanTime> result = null;
        BaseModelContainer<PlanTime> next = new PlanTimes();
        String body = null;
        // The household template takes the household member id between the person id and the
        // schedule id.
        next.setNextLink(String.format(Locale.US, PlansApiConstants.householdPlanTimes(), personId, householdMemberId, scheduleId));
        while (next != null && next.getNextLink() != null) {
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, next.getNextLink());
                body = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get household schedule service times: " + e.getMessage(), e);
            }
            if (body != null) {
                BaseModelContainer<PlanTime> parsedObj = plansParser.parsePlanTimes(body);
                if (parsedObj != null) {
                    if (parsedObj.getDataItemList().size() > 0) {
                        if (result == null) {
                            result = new ArrayList<>();
                        }
                        for (PlanTime changedObj : parsedObj.getDataItemList()) {
                            result.add(changedObj);
                        }
                    }
                }
                next = parsedObj;
                body = null;
            } else {
                // A page with no body throws away the times gathered so far.
                result = null;
                next = null;
            }
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<PlanTime> fetchPersonPlanTimes(Context context, int personId, int householdMemberId, String scheduleId) {
        // Same paging as fetchServicePlanTimes but on the householdScheduledPlanTimes template.
        // Partial results survive a failed page, and an empty list means nothing was gathered.
        List<PlanTime> result = new ArrayList<>();
        BaseModelContainer<PlanTime> next = new PlanTimes();
        String body = null;
        next.setNextLink(String.format(Locale.US, PlansApiConstants.householdScheduledPlanTimes(), personId, householdMemberId, scheduleId));
        while (next != null && next.getNextLink() != null) {
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, next.getNextLink());
                body = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get household scheduled plan times: " + e.getMessage(), e);
            }
            if (body != null) {
                BaseModelContainer<PlanTime> parsedObj = plansParser.parsePlanTimes(body);
                if (parsedObj != null) {
                    if (parsedObj.getDataItemList().size() > 0) {
                        result.addAll(parsedObj.getDataItemList());
                    }
                }
                next = parsedObj;
                body = null;
            } else {
                next = null;
            }
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int registerLiveNotifications(Context context, int serviceTypeId, int planId) {
        // Returns the raw status code whether or not it signals success, or 0 if the request
        // throws. The body is ApiUtils' empty JSON.
        int responseCode = 0;
        try {
            String url = String.format(Locale.US, PlansApiConstants.liveNotificationRegister(), serviceTypeId, planId);
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, ApiUtils.getInstance().getEmptyJson(), "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to register for plan live push notifications: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int unregisterLiveNotifications(Context context, int serviceTypeId, int planId) {
        // Mirror of registerLiveNotifications on the unregister template, with the same empty body
        // and the same 0-on-exception result.
        int responseCode = 0;
        try {
            String url = String.format(Locale.US, PlansApiConstants.liveNotificationUnregister(), serviceTypeId, planId);
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, ApiUtils.getInstance().getEmptyJson(), "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to unregister for plan live push notifications: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * @inheritDoc
     */
    @Override
    public NewSignup fetchNewSignup(Context context, int personId, int availableSignupId, String signupSheetId) {
        // Returns null on a thrown request or a missing body. The signup sheet id is a String
        // inserted into the URL as-is.
        NewSignup result = null;
        String body = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.availableSignupSheetById(), personId, availableSignupId, signupSheetId);
            ApiResponseWithStatus apiResponse = apiClient.get(context, url);
            body = apiResponse.responseData;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get signup sheet metadata: " + e.getMessage(), e);
        }
        if (body != null) {
            result = plansParser.parseNewSignup(body);
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public NewSignup fetchHouseholdNewSignup(Context context, int personId, int householdMemberId, int availableSignupId, String signupSheetId) {
        // Household variant: the member id comes between the person id and the available signup id
        // in the template.
        NewSignup result = null;
        String body = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.householdSignupSheetById(), personId, householdMemberId, availableSignupId, signupSheetId);
            ApiResponseWithStatus apiResponse = apiClient.get(context, url);
            body = apiResponse.responseData;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get household signup sheet metadata: " + e.getMessage(), e);
        }
        if (body != null) {
            result = plansParser.parseNewSignup(body);
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper acceptSignupSheet(Context context, int personId, int availableSignupId, String signupSheetId) {
        // The wrapper holds only the status code, with no data, and is null when the request
        // throws, so callers need to check for null before reading the code.
        ApiResponseWrapper wrapper = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.signupSheetAccept(), personId, availableSignupId, signupSheetId);
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, ApiUtils.getInstance().getEmptyJson(), "application/json", "application/json");
            wrapper = new ApiResponseWrapper(apiResponse.responseCode, null);
        } catch (Exception e) {
            Log.e(logTag, "Error executing request accept signup position: " + e.getMessage(), e);
        }
        return wrapper;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper acceptHouseholdSignupSheet(Context context, int personId, int householdMemberId, int availableSignupId, String signupSheetId) {
        // Household counterpart with the same empty JSON body and the same null-on-exception
        // wrapper.
        ApiResponseWrapper wrapper = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.householdSignupAccept(), personId, householdMemberId, availableSignupId, signupSheetId);
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, ApiUtils.getInstance().getEmptyJson(), "application/json", "application/json");
            wrapper = new ApiResponseWrapper(apiResponse.responseCode, null);
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to accept household signup position: " + e.getMessage(), e);
        }
        return wrapper;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<SignupSheet> fetchHouseholdSignupSheets(Context context, int personId, int householdMemberId, int availableSignupId) {
        // Seeds a SignupSheets container with the first-page link and hands it to
        // fetchSignupSheets, which does the paging and sorting.
        SignupSheets signupSheets = new SignupSheets();
        signupSheets.setNextLink(String.format(Locale.US, PlansApiConstants.householdSignupsWithMetadata(), personId, householdMemberId, availableSignupId));
        return fetchSignupSheets(context, signupSheets);
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<SignupSheet> fetchAvailableSignupSheets(Context context, int personId, int availableSignupId) {
        // Non-household variant of the same seeding. The URL takes only the person id and the
        // available signup id.
        SignupSheets signupSheets = new SignupSheets();
        signupSheets.setNextLink(String.format(Locale.US, PlansApiConstants.availableSignupSheetsWithMetadata(), personId, availableSignupId));
        return fetchSignupSheets(context, signupSheets);
    }

    /**
     * Follows next links from the seeded container and gathers every sheet, then sorts them. Any
     * page without a body makes the whole call return null, even after earlier pages succeeded.
     */
    private List<SignupSheet> fetchSignupSheets(Context context, SignupSheets next) {
        List<SignupSheet> result = null;
        String body;
        while (next != null && next.getNextLink() != null) {
            // body is reset at the top of each pass, so a thrown request leaves it null and ends
            // the loop instead of re-parsing the previous page.
            body = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, next.getNextLink());
                body = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get signup sheets: " + e.getMessage(), e);
            }
            if (body != null) {
                SignupSheets parsedObj = plansParser.parseSignupSheets(body);
                if (parsedObj != null) {
                    // result is created on the first parsed page even if that page is empty, so a
                    // successful run with no sheets returns an empty list rather than null.
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    for (SignupSheet changedObj : parsedObj.getDataItemList()) {
                        result.add(changedObj);
                    }
                }
                // A null parse result ends the loop with the sheets gathered so far.
                next = parsedObj;
            } else {
                result = null;
                next = null;
            }
        }
        if (result != null) {
            // Gives MultiComparator.sort three comparators, in this order: sort date as API time
            // millis, group key through StringUtils.compareStrings with false as its third
            // argument, and sort index.
            MultiComparator.sort(result
                    , new Comparator<SignupSheet>() {
                @Override
                public int compare(SignupSheet n1, SignupSheet n2) {
                    // Uses explicit comparisons rather than subtraction, so differences between
                    // large millisecond values cannot overflow an int result.
                    long date1 = ApiDateUtils.getApiTimeMillis(n1.getSortDate());
                    long date2 = ApiDateUtils.getApiTimeMillis(n2.getSortDate());
                    if (date1 < date2) {
                        return -1;
                    } else if (date1 > date2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
                    , new Comparator<SignupSheet>() {
                        @Override
                        public int compare(SignupSheet n1, SignupSheet n2) {
                            return StringUtils.compareStrings(n1.getGroupKey(), n2.getGroupKey(), false);
                        }
                    }
                    , new Comparator<SignupSheet>() {
                        @Override
                        public int compare(SignupSheet n1, SignupSheet n2) {
                            // Sort index uses the same three-way comparison pattern as the dates.
                            if (n1.getSortIndex() < n2.getSortIndex()) {
                                return -1;
                            } else if (n1.getSortIndex() > n2.getSortIndex()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    }
            );

        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<PlanPerson> fetchTeamMembers(Context context, int serviceTypeId, int planId) {
        // A scratch Plan collects the PlanPeople pages with team and declined plan times embedded.
        // Null means a page had no body, and partial pages are not returned.
        Plan plan = new Plan();
        BaseModelContainer container = new PlanPeople();
        String urlByDefault = String.format(Locale.US, PlansApiConstants.teamMembers(), serviceTypeId, planId);
        urlByDefault = urlByDefault + "?include=team,declined_plan_times";
        fetchAllPages(context, plan, container, urlByDefault);
        List<PlanPerson> items = null;
        if (plan.getPlanPeople() != null) {
            items = new ArrayList<>();
            items.addAll(plan.getPlanPeople());
        }
        return items;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<Attendance> fetchAttendances(Context context, int serviceTypeId, int planId) {
        // Returns all attendances in page order. A page without a body discards earlier pages and
        // returns null.
        List<Attendance> result = new ArrayList<>();
        BaseModelContainer<Attendance> next = new Attendances();
        String body = null;
        next.setNextLink(String.format(Locale.US, PlansApiConstants.planAttendances(), serviceTypeId, planId));
        while (next != null && next.getNextLink() != null) {
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, next.getNextLink());
                body = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get attendances: " + e.getMessage(), e);
            }
            if (body != null) {
                BaseModelContainer<Attendance> parsedObj = plansParser.parseAttendances(body);
                if (parsedObj != null) {
                    for (Attendance changedObj : parsedObj.getDataItemList()) {
                        result.add(changedObj);
                    }
                }
                next = parsedObj;
                // Resetting body makes a later thrown request end the loop instead of repeating
                // the previous page.
                body = null;
            } else {
                result = null;
                next = null;
            }
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<Attendance> fetchPersonAttendances(Context context, int serviceTypeId, int planId, int planPersonId) {
        // Same paging as fetchAttendances, scoped to one plan person by adding the plan person id
        // to the URL.
        List<Attendance> result = new ArrayList<>();
        BaseModelContainer<Attendance> next = new Attendances();
        String body = null;
        next.setNextLink(String.format(Locale.US, PlansApiConstants.teamMemberAttendanceCollection(), serviceTypeId, planId, planPersonId));
        while (next != null && next.getNextLink() != null) {
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, next.getNextLink());
                body = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get attendances: " + e.getMessage(), e);
            }
            if (body != null) {
                BaseModelContainer<Attendance> parsedObj = plansParser.parseAttendances(body);
                if (parsedObj != null) {
                    for (Attendance changedObj : parsedObj.getDataItemList()) {
                        result.add(changedObj);
                    }
                }
                next = parsedObj;
                body = null;
            } else {
                result = null;
                next = null;
            }
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int respondNoBlockouts(Context context, String personId, String schedulerId) {
        // Returns the raw status code, or 0 if the request throws.
        int responseCode = 0;
        try {
            // The person id is inserted into the template as-is. The body names the scheduler,
            // built by the parser.
            String url = String.format(Locale.US, PlansApiConstants.householdSchedulesWithRelativeResponses(), personId);
            String responseData = plansParser.buildSchedulerRequest(schedulerId);
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, responseData, "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to send blockout notifications none: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * @inheritDoc
     */
    @Override
    public PlanPerson fetchPlanPersonPermissions(Context context, int serviceTypeId, int planId, int planPersonId) {
        // Returns null on a thrown request or a missing body. The body is parsed as a plan person
        // without a status check.
        PlanPerson result = null;
        String body = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.teamMemberPermissions(), serviceTypeId, planId, planPersonId);
            ApiResponseWithStatus apiResponse = apiClient.get(context, url);

            body = apiResponse.responseData;

        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get team member with permissions: " + e.getMessage(), e);
        }
        if (body != null) {
            result = plansParser.parsePlanPerson(body);
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public PlanPerson fetchPlanPersonWithAssignment(Context context, int serviceTypeId, int planId, int planPersonId, int categoryId, int planTimeId) {
        // POSTs the category and plan time to the conflicts endpoint of a plan person already on
        // the plan. On a success code, parsePlanPersonConflicts builds a PlanPerson from the
        // compound response. The plan person id goes only in the URL, not in the body.
        PlanPerson result = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.teamMemberConflicts(), serviceTypeId, planId, planPersonId);
            String params = plansParser.buildPlanPersonConflictsRequest(categoryId, planTimeId);
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, params, "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                // Parsing runs inside the try block, so an unexpected body is logged and null is
                // returned.
                result = parsePlanPersonConflicts(apiResponse.responseData, serviceTypeId, planId, categoryId);
            }

        } catch (Exception e) {
            Log.e(logTag, "Error executing request to plan person conflicts: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public PlanPerson fetchPlanPersonAssignment(Context context, int serviceTypeId, int planId, int personId, int categoryId, int teamPositionId, int planTimeId) {
        // Variant for a person not yet on the plan. The URL carries only the service type and
        // plan, while the body carries the category, team position, plan time and person id.
        PlanPerson result = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.planPersonConflicts(), serviceTypeId, planId);
            String params = plansParser.buildNewPlanPersonConflictsRequest(categoryId, teamPositionId, planTimeId, personId);
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, params, "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                result = parsePlanPersonConflicts(apiResponse.responseData, serviceTypeId, planId, categoryId);
            }

        } catch (Exception e) {
            Log.e(logTag, "Error executing request to new plan person with conflicts: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper savePlanPerson(Context context, int serviceTypeId, int planId, PlanPerson planPerson) {
        // On success, responseData is the parsed PlanPerson, or null when no body came back. On
        // failure it is the raw error text. When the request throws, the wrapper itself is null.
        ApiResponseWrapper wrapper = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.teamMembersCollection(), serviceTypeId, planId);
            // Embeds team and declined plan times, the same include used when fetching plan
            // people.
            url = url + "?include=team,declined_plan_times";
            String body = plansParser.serializePlanPerson(planPerson);
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, body, "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                String data = apiResponse.responseData;
                PlanPerson personResponse = null;
                if (data != null)
                    personResponse = plansParser.parsePlanPerson(apiResponse.responseData);
                wrapper = new ApiResponseWrapper(apiResponse.responseCode, personResponse);
            } else {
                wrapper = new ApiResponseWrapper(apiResponse.responseCode, apiResponse.responseData);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to update plan person: " + e.getMessage(), e);
        }
        return wrapper;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper sendPlanPersonAssignment(Context context, int serviceTypeId, int planId, PlanPerson planPerson, ArrayList<PlanTime> planTimes) {
        // Same wrapper shape as savePlanPerson, but PATCHes the existing plan person with the
        // chosen plan times serialized alongside it.
        ApiResponseWrapper wrapper = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.teamMemberDetail(), serviceTypeId, planId, planPerson.getId());
            url = url + "?include=team,declined_plan_times";
            String body = plansParser.serializePlanPersonWithTimes(planPerson, planTimes);
            ApiResponseWithStatus apiResponse = apiClient.patch(context, url, body, "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                String data = apiResponse.responseData;
                PlanPerson personResponse = null;
                if (data != null)
                    personResponse = plansParser.parsePlanPerson(apiResponse.responseData);
                wrapper = new ApiResponseWrapper(apiResponse.responseCode, personResponse);
            } else {
                wrapper = new ApiResponseWrapper(apiResponse.responseCode, apiResponse.responseData);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to update plan person: " + e.getMessage(), e);
        }
        return wrapper;
    }

    /**
     * @inheritDoc
     */
    @Override
    public PlanPerson fetchPlanPerson(Context context, int serviceTypeId, int planId, int planPersonId) {
        // Returns null on a thrown request or a missing body, with team and declined plan times
        // embedded.
        PlanPerson result = null;
        String body = null;
        try {
            String urlUpdate = String.format(Locale.US, PlansApiConstants.teamMemberUpdate(), serviceTypeId, planId, planPersonId);
            urlUpdate += "?include=team,declined_plan_times";
            ApiResponseWithStatus apiResponse = apiClient.get(context, urlUpdate);
            body = apiResponse.responseData;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get plan person: " + e.getMessage(), e);
        }
        if (body != null) {
            result = plansParser.parsePlanPerson(body);
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper deletePlanPerson(Context context, int serviceTypeId, int planId, int planPersonId) {
        // The wrapper holds only the status code, with no data, and is null if the request throws.
        ApiResponseWrapper wrapper = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.teamMemberById(), serviceTypeId, planId, planPersonId);
            ApiResponseWithStatus apiResponse = apiClient.delete(context, url);
            wrapper = new ApiResponseWrapper(apiResponse.responseCode, null);
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to delete plan person: " + e.getMessage(), e);
        }
        return wrapper;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper saveNeededPosition(Context context, int serviceTypeId, int planId, NeededPlanPositionToSave neededPlanPosition) {
        // Delegates to addOrUpdateNeededPosition, which POSTs when the wrapped position's id is 0
        // and PATCHes otherwise.
        return addOrUpdateNeededPosition(context, serviceTypeId, planId, neededPlanPosition);
    }

    /**
     * @inheritDoc
     */
    @Override
    public PlanPosition fetchNeededPosition(Context context, int serviceTypeId, int planId, int neededPositionId) {
        // Returns null on a thrown request or a missing body.
        PlanPosition result = null;
        String body = null;
        try {
            String urlUpdate = String.format(Locale.US, PlansApiConstants.neededPositionById(), serviceTypeId, planId, neededPositionId);
            ApiResponseWithStatus apiResponse = apiClient.get(context, urlUpdate);
            body = apiResponse.responseData;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get plan position: " + e.getMessage(), e);
        }
        if (body != null) {
            result = plansParser.parsePlanPosition(body);
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<PlanPerson> fetchTeamPlanPeople(Context context, int serviceTypeId, int teamId, int teamPositionId) {
        // Turns person team position assignments into minimal PlanPerson objects that carry only
        // the person id and full name. Assignments without a person are skipped.
        List<PlanPerson> peopleList = new ArrayList<>();
        BaseModelContainer<PersonTeamPositionAssignment> container = new PersonTeamPositionAssignments();
        String body = null;
        container.setNextLink(String.format(Locale.US, PlansApiConstants.personTeamPositionAssignments(), serviceTypeId, teamId, teamPositionId));
        while (container != null && container.getNextLink() != null) {
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                body = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to person team position assignments: " + e.getMessage(), e);
            }
            if (body != null) {
                // The parsed page replaces container, so its next link drives the next pass. A
                // null parse ends the loop and keeps the people gathered so far.
                container = plansParser.parsePersonTeamPositionAssignments(body);
                if (container != null) {
                    for (PersonTeamPositionAssignment changedObj : container.getDataItemList()) {
                        if (changedObj.getPerson() != null) {
                            PlanPerson person = new PlanPerson();
                            person.setPersonId(changedObj.getPerson().getId());
                            person.setPersonName(changedObj.getPerson().getFullNameFromParts());
                            peopleList.add(person);
                        }
                    }
                }
                // Resetting body makes a later thrown request end the loop instead of repeating
                // the previous page.
                body = null;
            } else {
                // A page with no body returns null, even after earlier pages succeeded.
                peopleList = null;
                container = null;
            }
        }
        return peopleList;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<PlanPersonCategory> fetchPlanPersonCategories(Context context, int serviceTypeId, int planId) {
        // Reads the signup teams pages through organizationParser, not plansParser. A page with no
        // body returns null.
        List<PlanPersonCategory> categoryList = new ArrayList<>();
        BaseModelContainer<PlanPersonCategory> container = new PlanPersonCategories();
        String body = null;
        container.setNextLink(String.format(Locale.US, PlansApiConstants.signupTeams(), serviceTypeId, planId));
        while (container != null && container.getNextLink() != null) {
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                body = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get signup teams: " + e.getMessage(), e);
            }
            if (body != null) {
                container = organizationParser.parsePlanPersonCategories(body);
                if (container != null) {
                    for (PlanPersonCategory changedObj : container.getDataItemList()) {
                        categoryList.add(changedObj);
                    }
                }
                body = null;
            } else {
                categoryList = null;
                container = null;
            }
        }
        return categoryList;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper createAttendance(Context context, int serviceTypeId, int planId, int planPersonId, int planTimeId) {
        // The body names the plan time, while the plan person goes in the URL. The wrapper shape
        // matches savePlanPerson: parsed attendance on success, raw text on failure, null on
        // exception.
        ApiResponseWrapper wrapper = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.teamMemberAttendances(), serviceTypeId, planId, planPersonId);
            String body = plansParser.buildAttendanceRequest(planTimeId);
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, body, "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                String data = apiResponse.responseData;
                Attendance attendanceResponse = null;
                if (data != null)
                    attendanceResponse = plansParser.parseAttendance(apiResponse.responseData);
                wrapper = new ApiResponseWrapper(apiResponse.responseCode, attendanceResponse);
            } else {
                wrapper = new ApiResponseWrapper(apiResponse.responseCode, apiResponse.responseData);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to add attendance: " + e.getMessage(), e);
        }
        return wrapper;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper deleteAttendance(Context context, int serviceTypeId, int planId, int planPersonId, String attendanceId) {
        // The attendance id is part of the delete URL along with the plan person id.
        ApiResponseWrapper wrapper = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.attendanceDetail(), serviceTypeId, planId, planPersonId, attendanceId);
            ApiResponseWithStatus apiResponse = apiClient.delete(context, url);
            wrapper = new ApiResponseWrapper(apiResponse.responseCode, null);
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to delete attendance: " + e.getMessage(), e);
        }
        return wrapper;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<EmailAddress> fetchPersonEmails(Context context, int serviceTypeId, int planId, int planPersonId) {
        // Email pages are parsed by peopleParser. A page with no body discards earlier pages and
        // returns null.
        List<EmailAddress> result = new ArrayList<>();
        BaseModelContainer<EmailAddress> next = new EmailAddresses();
        String body = null;
        next.setNextLink(String.format(Locale.US, PlansApiConstants.teamMemberEmails(), serviceTypeId, planId, planPersonId));
        while (next != null && next.getNextLink() != null) {
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, next.getNextLink());
                body = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get team member emails: " + e.getMessage(), e);
            }
            if (body != null) {
                BaseModelContainer<EmailAddress> parsedObj = peopleParser.parseEmailAddresses(body);
                if (parsedObj != null) {
                    for (EmailAddress changedObj : parsedObj.getDataItemList()) {
                        result.add(changedObj);
                    }
                }
                next = parsedObj;
                body = null;
            } else {
                result = null;
                next = null;
            }
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<PhoneNumber> fetchPersonPhoneNumbers(Context context, int serviceTypeId, int planId, int planPersonId) {
        // Phone number pages go through plansParser.parsePhoneNumbers, unlike emails. A page with
        // no body returns null.
        List<PhoneNumber> result = new ArrayList<>();
        BaseModelContainer<PhoneNumber> next = new PhoneNumbers();
        String body = null;
        next.setNextLink(String.format(Locale.US, PlansApiConstants.teamMemberPhoneNumbers(), serviceTypeId, planId, planPersonId));
        while (next != null && next.getNextLink() != null) {
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, next.getNextLink());
                body = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get team member phone numbers: " + e.getMessage(), e);
            }
            if (body != null) {
                BaseModelContainer<PhoneNumber> parsedObj = plansParser.parsePhoneNumbers(body);
                if (parsedObj != null) {
                    for (PhoneNumber changedObj : parsedObj.getDataItemList()) {
                        result.add(changedObj);
                    }
                }
                next = parsedObj;
                body = null;
            } else {
                result = null;
                next = null;
            }
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper deletePlanTime(Context context, int serviceTypeId, int planId, int planTimeId) {
        // The wrapper holds only the status code, and is null if the request throws.
        ApiResponseWrapper wrapper = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.planTimeById(), serviceTypeId, planId, planTimeId);
            ApiResponseWithStatus apiResponse = apiClient.delete(context, url);
            wrapper = new ApiResponseWrapper(apiResponse.responseCode, null);
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to delete plan time: " + e.getMessage(), e);
        }
        return wrapper;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Plan fetchPlanById(Context context, int planId) {
        // Unlike fetchPlan, this needs only the plan id and parses only on a success code. A
        // thrown request sets apiResponse to null so the check below skips parsing.
        Plan result = null;
        ApiResponseWithStatus apiResponse;
        try {
            String url = String.format(Locale.US, PlansApiConstants.planV2ById(), planId);
            url += "?include=series";
            apiResponse = apiClient.get(context, url);
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get plan: " + e.getMessage(), e);
            apiResponse = null;
        }
        if (apiResponse != null && ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
            result = plansParser.parsePlan(apiResponse.responseData);
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public PlanLiveInfo fetchLiveInfo(Context context, int planId) {
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String buildPlanUrl(Context context, int serviceTypeId, String planDate, String planTitle, String planSeries) {
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper fetchPlanLive(Context context, int serviceTypeId, int planId) {
        // Returns the status code together with any parsed body, so a caller can read the code
        // even when nothing was parsed. The code is 0 if the request throws.
        PlanLive result = null;
        int responseCode = 0;
        try {
            String urlDetail = String.format(Locale.US, PlansApiConstants.liveControl(), serviceTypeId, planId);
            ApiResponseWithStatus apiResponse = apiClient.get(context, urlDetail);
            responseCode = apiResponse.responseCode;
            String body = apiResponse.responseData;
            if (body != null) {
                result = plansParser.parsePlanLive(body);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get plan live: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, result);
    }

    /**
     * @inheritDoc
     */
    @Override
    public TeamInfo fetchTeamInfo(Context context, int serviceTypeId, int planId) {
        // POSTs an empty JSON body and, on a success code, builds TeamInfo from the compound
        // response with parseTeamInfo. Because parsing runs inside the try block, a parse failure
        // is logged and null is returned.
        TeamInfo teamInfo = null;
        try {
            String urlTeamInfo = String.format(Locale.US, PlansApiConstants.teamInfo(), serviceTypeId, planId);
            ApiResponseWithStatus apiResponse = apiClient.post(context, urlTeamInfo, ApiUtils.getInstance().getEmptyJson(), "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                teamInfo = parseTeamInfo(apiResponse.responseData, serviceTypeId);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to team info: " + e.getMessage(), e);
        }
        return teamInfo;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<PlanNote> fetchPlanNotes(Context context, int serviceTypeId, int planId) {
        // A scratch Plan collects the note pages with each note's category embedded. Null means a
        // page had no body.
        Plan plan = new Plan();
        String urlByDefault = String.format(Locale.US, PlansApiConstants.planNotes(), serviceTypeId, planId);
        urlByDefault = urlByDefault + "?include=plan_note_category";
        BaseModelContainer container = new PlanNotes();
        fetchAllPages(context, plan, container, urlByDefault);
        List<PlanNote> items = null;
        if (plan.getPlanNotes() != null) {
            items = new ArrayList<>();
            items.addAll(plan.getPlanNotes());
        }
        return items;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper createPlanNote(Context context, int serviceTypeId, int planId, PlanNote planNote) {
        // Wrapper shape: parsed note on success, or null if no body came back; raw text on
        // failure; a null wrapper on exception.
        ApiResponseWrapper wrapper = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.planNotesList(), serviceTypeId, planId);
            String body = plansParser.serializePlanNote(planNote);
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, body, "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                String data = apiResponse.responseData;
                PlanNote noteResponse = null;
                if (data != null)
                    noteResponse = plansParser.parsePlanNote(apiResponse.responseData);
                wrapper = new ApiResponseWrapper(apiResponse.responseCode, noteResponse);
            } else {
                wrapper = new ApiResponseWrapper(apiResponse.responseCode, apiResponse.responseData);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to add plan note: " + e.getMessage(), e);
        }
        return wrapper;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper updatePlanNote(Context context, int serviceTypeId, int planId, PlanNote planNote) {
        // PATCH counterpart of createPlanNote, addressed by the note's own id, with the same
        // wrapper shape.
        ApiResponseWrapper wrapper = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.noteDetail(), serviceTypeId, planId, planNote.getId());
            String body = plansParser.serializePlanNote(planNote);
            ApiResponseWithStatus apiResponse = apiClient.patch(context, url, body, "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                String data = apiResponse.responseData;
                PlanNote noteResponse = null;
                if (data != null)
                    noteResponse = plansParser.parsePlanNote(apiResponse.responseData);
                wrapper = new ApiResponseWrapper(apiResponse.responseCode, noteResponse);
            } else {
                wrapper = new ApiResponseWrapper(apiResponse.responseCode, apiResponse.responseData);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to update plan note: " + e.getMessage(), e);
        }
        return wrapper;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper deletePlanNote(Context context, int serviceTypeId, int planId, int noteId) {
        // The wrapper holds only the status code, and is null if the request throws.
        ApiResponseWrapper wrapper = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.noteById(), serviceTypeId, planId, noteId);
            ApiResponseWithStatus apiResponse = apiClient.delete(context, url);
            wrapper = new ApiResponseWrapper(apiResponse.responseCode, null);
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to delete plan note: " + e.getMessage(), e);
        }
        return wrapper;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Attachment fetchAttachment(Context context, int serviceTypeId, int planId, String attachmentId) {
        Attachment result = null;
        String body = null;
        try {
            // The attachment id is URL-encoded as UTF-8 before it goes into the URL. An encoding
            // exception is caught like a request failure, and null is returned.
            String url = String.format(Locale.US, PlansApiConstants.allAttachmentsByName(), serviceTypeId, planId, URLEncoder.encode(attachmentId, "UTF-8"));
            ApiResponseWithStatus apiResponse = apiClient.get(context, url);
            body = apiResponse.responseData;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get plan attachment: " + e.getMessage(), e);
        }
        if (body != null) {
            result = sharedParser.parseAttachment(body);
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<Attachment> fetchPlanAttachments(Context context, int serviceTypeId, int planId) {
        // The first request passes 100 as the per-page value in the template. Later pages follow
        // the server's next link. A page without a body discards earlier pages and returns null.
        List<Attachment> result = new ArrayList<>();
        BaseModelContainer<Attachment> next = new Attachments();
        String body = null;
        next.setNextLink(String.format(Locale.US, PlansApiConstants.allAttachmentsPerPage(), serviceTypeId, planId, 100));
        while (next != null && next.getNextLink() != null) {
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, next.getNextLink());
                body = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get attachments: " + e.getMessage(), e);
            }
            if (body != null) {
                BaseModelContainer<Attachment> parsedObj = sharedParser.parseAttachments(body);
                if (parsedObj != null) {
                    for (Attachment changedObj : parsedObj.getDataItemList()) {
                        result.add(changedObj);
                    }
                }
                next = parsedObj;
                body = null;
            } else {
                result = null;
                next = null;
            }
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ApiResponseWrapper importPlanTemplate(Context context, int serviceTypeId, int planId, int sourcePlanId, boolean includePeople, boolean includeItems, boolean includeNotes) {
        // Returns the code and the raw response text whether or not the import succeeded. The
        // wrapper is null only if the request throws.
        ApiResponseWrapper wrapper = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.importPlan(), serviceTypeId, planId);
            String params = plansParser.buildImportPlanRequest(sourcePlanId, includePeople, includeItems, includeNotes);
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, params, "application/json", "application/json");
            wrapper = new ApiResponseWrapper(apiResponse.responseCode, apiResponse.responseData);
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to add plan note: " + e.getMessage(), e);
        }
        return wrapper;
    }

    @Override
    public List<PlanTime> fetchPlanTimesForDate(Context context, int personId, String scheduleId) {
        // Same null semantics as fetchScheduledPlanTimes, on the unscoped template: null when no
        // times were found or any page failed.
        List<PlanTime> result = null;
        BaseModelContainer<PlanTime> next = new PlanTimes();
        String body = null;
        next.setNextLink(String.format(Locale.US, PlansApiConstants.unscopedPlanTimes(), personId, scheduleId));
        while (next != null && next.getNextLink() != null) {
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, next.getNextLink());
                body = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get schedule service times: " + e.getMessage(), e);
            }
            if (body != null) {
                BaseModelContainer<PlanTime> parsedObj = plansParser.parsePlanTimes(body);
                if (parsedObj != null) {
                    if (parsedObj.getDataItemList().size() > 0) {
                        if (result == null) {
                            result = new ArrayList<>();
                        }
                        for (PlanTime changedObj : parsedObj.getDataItemList()) {
                            result.add(changedObj);
                        }
                    }
                }
                next = parsedObj;
                body = null;
            } else {
                result = null;
                next = null;
            }
        }
        return result;
    }

    @Override
    public int sendPeopleEmails(Context context, ArrayList<Person> selectedPeopleWithEmails, String subject, String body, int planId, String who, boolean sentExternally) {
        // The URL has no placeholders. Recipients, subject, body, plan id, who and the external
        // flag all go in the POST body. Returns the raw status code, or 0 on exception.
        int responseCode = 0;
        try {
            String url = PlansApiConstants.sendPeopleEmails();
            String bodySend = plansParser.buildPeopleRequest(selectedPeopleWithEmails, subject, body, planId, who, sentExternally);
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, bodySend, "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to send plan emails: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * @inheritDoc
     */
    @Override
    public PlanEmailers prepareTeamEmails(Context context, String who, ArrayList<PlanPersonCategory> categories, ArrayList<PlanTime> times, ArrayList<String> statuses, boolean includeNullTimes, int planId) {
        // Pages through plan email entries and sorts people into those with and without an email.
        // Repeated entries for the same person id are merged, so each person appears once per list
        // with all their plan person ids collected. A page without a body stops paging but keeps
        // what was gathered.
        PlanEmailers processedEmails = new PlanEmailers();
        BaseModelContainer container = new PlanEmails();
        String body = null;
        // The first link is the planEmails path followed directly by the text the parser builds
        // from the filters.
        container.setNextLink(PlansApiConstants.planEmails() + plansParser.buildPlanRequest(who, categories, times, statuses, includeNullTimes, planId));
        while (container != null && container.getNextLink() != null) {
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                body = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get plan emails: " + e.getMessage(), e);
            }
            if (body != null) {
                container = plansParser.parsePlanEmails(body);
                // The first person object seen for an id becomes the list entry. Later entries for
                // that id only add their plan person id to it. Example: entries (person 5, plan
                // person 80) and (person 5, plan person 81) give one person 5 whose plan person
                // ids include 80 and 81.
                if (container != null && container.getDataItemList().size() > 0) {
                    for (PlanEmail changedObj : ((List<PlanEmail>) container.getDataItemList())) {
                        if (changedObj.isHasEmail()) {
                            // indexOfPerson scans the list linearly, so the work grows with the
                            // square of the number of distinct people.
                            int index = indexOfPerson(processedEmails.getPeopleWithEmails(), changedObj.getPerson());
                            Person person;
                            if (index == -1) {
                                person = changedObj.getPerson();
                                processedEmails.getPeopleWithEmails().add(changedObj.getPerson());
                            } else {
                                person = processedEmails.getPeopleWithEmails().get(index);
                            }
                            if (changedObj.getPlanPerson() != null) {
                                // The plan person id of the first entry is added as well, not only
                                // those of later duplicates. The parsed person's
                                // getPlanPersonIds() list must be non-null.
                                person.getPlanPersonIds().add(changedObj.getPlanPerson().getId());
                            }
                        } else {
                            int index = indexOfPerson(processedEmails.getPeopleWithoutEmails(), changedObj.getPerson());
                            Person person;
                            if (index == -1) {
                                person = changedObj.getPerson();
                                processedEmails.getPeopleWithoutEmails().add(changedObj.getPerson());
                            } else {
                                person = processedEmails.getPeopleWithoutEmails().get(index);
                            }
                            if (changedObj.getPlanPerson() != null) {
                                person.getPlanPersonIds().add(changedObj.getPlanPerson().getId());
                            }
                        }
                    }
                }
                // Resetting body makes a later thrown request end the loop instead of reprocessing
                // the page.
                body = null;
            } else {
                container = null;
            }
        }
        return processedEmails;
    }

    /**
     * @inheritDoc
     */
    @Override
    public PlanTexters prepareTexters(Context context, String who, ArrayList<PlanPersonCategory> categories, ArrayList<PlanTime> times, ArrayList<String> statuses, boolean includeNullTimes, int planId) {
        // Same merge as prepareTeamEmails over plan phone number entries, split into people with
        // and without a number.
        PlanTexters processedTexters = new PlanTexters();
        BaseModelContainer container = new PlanPhoneNumbers();
        String body = null;
        container.setNextLink(PlansApiConstants.planPhoneNumbers() + plansParser.buildPlanRequest(who, categories, times, statuses, includeNullTimes, planId));
        while (container != null && container.getNextLink() != null) {
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                body = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get plan phone numbers: " + e.getMessage(), e);
            }
            if (body != null) {
                container = plansParser.parsePlanPhoneNumbers(body);
                if (container != null && container.getDataItemList().size() > 0) {
                    for (PlanPhoneNumber changedObj : ((List<PlanPhoneNumber>) container.getDataItemList())) {
                        if (changedObj.isHasPhoneNumber()) {
                            int index = indexOfPerson(processedTexters.getPeopleWithPhoneNumbers(), changedObj.getPerson());
                            Person person;
                            if (index == -1) {
                                person = changedObj.getPerson();
                                processedTexters.getPeopleWithPhoneNumbers().add(changedObj.getPerson());
                            } else {
                                person = processedTexters.getPeopleWithPhoneNumbers().get(index);
                            }
                            // Each entry with a number replaces the person's contact data with a
                            // single number labeled Mobile. If one person appears several times,
                            // only the last entry's number remains, while all their plan person
                            // ids are kept.
                            ContactData contactData = new ContactData();
                            PhoneNumber phoneNumber = new PhoneNumber();
                            phoneNumber.setNumber(changedObj.getPhoneNumber());
                            phoneNumber.setLocation("Mobile");
                            contactData.getPhoneNumbers().add(phoneNumber);
                            person.setContactData(contactData);
                            if (changedObj.getPlanPerson() != null) {
                                person.getPlanPersonIds().add(changedObj.getPlanPerson().getId());
                            }
                        } else {
                            int index = indexOfPerson(processedTexters.getPeopleWithoutPhoneNumbers(), changedObj.getPerson());
                            Person person;
                            if (index == -1) {
                                person = changedObj.getPerson();
                                processedTexters.getPeopleWithoutPhoneNumbers().add(changedObj.getPerson());
                            } else {
                                person = processedTexters.getPeopleWithoutPhoneNumbers().get(index);
                            }
                            if (changedObj.getPlanPerson() != null) {
                                person.getPlanPersonIds().add(changedObj.getPlanPerson().getId());
                            }
                        }
                    }
                }
                body = null;
            } else {
                container = null;
            }
        }
        return processedTexters;
    }

    /**
     * Returns the index of the first entry whose getId() matches item's under ==, or -1 when none
     * does, including for an empty list. item must be non-null.
     */
    private int indexOfPerson(List<Person> peopleList, Person item) {
        int result = -1;
        int position = 0;
        for (Person person : peopleList) {
            if (person.getId() == item.getId()) {
                return position;
            }
            position++;
        }
        return result;
    }

    /**
     * Called when a page has no body. It nulls the Plan list that matches the container's type, so
     * the public callers see a null list and return null. PlanTimes nulls all three time lists,
     * and other container types leave the plan untouched.
     */
    private void clearPlanContainer(ModelContainer container, Plan plan) {
        if (container instanceof PlanItems) {
            plan.setPlanItems(null);
        } else if (container instanceof PlanPeople) {
            plan.setPlanPeople(null);
        } else if (container instanceof PlanPositions) {
            plan.setPositions(null);
        } else if (container instanceof PlanTimes) {
            plan.setServiceTimes(null);
            plan.setRehearsalTimes(null);
            plan.setOtherTimes(null);
        } else if (container instanceof PlanNotes) {
            plan.setPlanNotes(null);
        }
    }

    /**
     * Shared pager for lists stored on a Plan. It seeds next with fetchUrl, then on each pass GETs
     * the next link, parses the page with the parser for the container's type, and appends its
     * items to currentPlan. A null plan or null URL makes the call do nothing.
     */
    private void fetchAllPages(Context context, Plan currentPlan, ModelContainer next, String fetchUrl) {
        String body = null;

        if (currentPlan != null && fetchUrl != null) {
            next.setNextLink(fetchUrl);
            while (next != null && next.getNextLink() != null) {
                try {
                    ApiResponseWithStatus apiResponse = apiClient.get(context, next.getNextLink());
                    body = apiResponse.responseData;
                } catch (Exception e) {
                    Log.e(logTag, "Error executing request to get " + fetchUrl + ":" + e.getMessage(), e);
                }
                if (body != null) {
                    // next is replaced by the parsed page, which carries the following link. A
                    // null parse ends the loop and keeps what was already appended, without
                    // clearing.
                    next = parseContainer(body, next);
                    if (next != null)
                        addContainerToPlan(next, currentPlan);
                    // Resetting body makes a later thrown request take the failure branch instead
                    // of appending the previous page again.
                    body = null;
                } else {
                    // next here is still the container from the last successful pass, or the seed
                    // on the first pass. Its type decides which Plan list is cleared.
                    clearPlanContainer(next, currentPlan);
                    next = null;
                }
            }
        }
    }

    /**
     * Appends each page's items to the matching Plan list and relies on that list being non-null.
     * Times are routed by time type, and any type other than service, rehearsal or other is logged
     * and dropped.
     */
    private void addContainerToPlan(ModelContainer container, Plan currentPlan) {
        if (container instanceof PlanItems) {
            for (PlanItem item : ((PlanItems) container).getDataItemList()) {
                currentPlan.getPlanItems().add(item);
            }
        } else if (container instanceof PlanPeople) {
            for (PlanPerson person : ((PlanPeople) container).getDataItemList()) {
                currentPlan.getPlanPeople().add(person);
            }
        } else if (container instanceof PlanPositions) {
            for (PlanPosition position : ((PlanPositions) container).getDataItemList()) {
                currentPlan.getPositions().add(position);
            }
        } else if (container instanceof PlanTimes) {
            for (PlanTime time : ((PlanTimes) container).getDataItemList()) {
                if ("service".equals(time.getTimeType())) {
                    currentPlan.getServiceTimes().add(time);
                } else if ("rehearsal".equals(time.getTimeType())) {
                    currentPlan.getRehearsalTimes().add(time);
                } else if ("other".equals(time.getTimeType())) {
                    currentPlan.getOtherTimes().add(time);
                } else {
                    Log.w(logTag, "Unrecognized time type: " + time.getTimeType());
                }
            }
        } else if (container instanceof PlanNotes) {
            for (PlanNote planNote : ((PlanNotes) container).getDataItemList()) {
                currentPlan.getPlanNotes().add(planNote);
            }
        }
    }

    /**
     * Chooses the parser by the container's runtime type. Any other type yields null, which ends
     * fetchAllPages' loop without clearing the plan.
     */
    private ModelContainer parseContainer(String body, ModelContainer next) {
        BaseModelContainer result = null;
        if (next instanceof PlanItems)
            result = plansParser.parsePlanItems(body);
        else if (next instanceof PlanPeople)
            result = plansParser.parsePlanPeople(body);
        else if (next instanceof PlanPositions)
            result = plansParser.parsePlanPositions(body);
        else if (next instanceof PlanTimes)
            result = plansParser.parsePlanTimes(body);
        else if (next instanceof PlanNotes)
            result = plansParser.parsePlanNotes(body);
        return result;
    }

    /**
     * Parses the buildPlan response twice, once for times and once for templates, and passes each
     * list through filterByType with a type name. Each parser must return a non-null container, or
     * the call throws and buildNewPlan logs it and returns null.
     */
    private NewPlan parseNewPlan(String body) {
        List<PlanTime> planTimes = filterByType(plansParser.parsePlanTimes(body).getDataItemList(), "PlanTime");
        List<PlanTemplate> planTemplates = filterByType(organizationParser.parsePlanTemplates(body).getDataItemList(), "PlanTemplate");
        NewPlan planFromTemplate = new NewPlan();
        // Only the name and start are copied into each NewPlanTime. A null time type throws here,
        // and types other than the three known ones are skipped without a log entry.
        for (PlanTime planTime : planTimes) {
            NewPlanTime newPlanTime = new NewPlanTime();
            newPlanTime.setName(planTime.getName());
            newPlanTime.setStartsAt(planTime.getStartsAt());
            if (planTime.getTimeType().equals("service")) {
                planFromTemplate.getServiceTimes().add(newPlanTime);
            } else if (planTime.getTimeType().equals("rehearsal")) {
                planFromTemplate.getRehearsalTimes().add(newPlanTime);
            } else if (planTime.getTimeType().equals("other")) {
                planFromTemplate.getOtherTimes().add(newPlanTime);
            }
        }
        for (PlanTemplate planTemplate : planTemplates) {
            NewPlanTemplate newPlanTemplate = new NewPlanTemplate();
            newPlanTemplate.setId(planTemplate.getId());
            newPlanTemplate.setName(planTemplate.getName());
            planFromTemplate.getTemplates().add(newPlanTemplate);
        }

        return planFromTemplate;
    }

    /**
     * Builds TeamInfo from one compound response. Teams are indexed by id, and team positions,
     * plan people and needed positions are each linked to their team through that map, which
     * copies the team name and, where used, sequence and schedule-to.
     */
    private TeamInfo parseTeamInfo(String body, int serviceTypeId) {
        TeamInfo teamInfo = new TeamInfo();

        List<PlanPersonCategory> categories = filterByType(organizationParser.parsePlanPersonCategories(body).getDataItemList(), "Team");

        Map<Integer, PlanPersonCategory> catMap = new HashMap<>();
        for (PlanPersonCategory category : categories) {
            // Keeps the first team seen for a repeated id. Later duplicates stay in the returned
            // categories list but never receive positions.
            if (!catMap.containsKey(category.getId())) {
                catMap.put(category.getId(), category);
            }
        }

        List<CategoryPosition> personCatPositions = filterByType(organizationParser.parseCategoryPositions(body).getDataItemList(), "TeamPosition");
        for (CategoryPosition position : personCatPositions) {
            PlanPersonCategory category = catMap.get(position.getCategoryId());
            // A position whose category id matches no team is attached nowhere, so it does not
            // appear in the result, because positions are only reachable through their team.
            if (category != null) {
                position.setCategoryName(category.getName());
                position.setServiceTypeId(serviceTypeId);
                category.getPositions().add(position);
            }
        }

        List<PlanPerson> planPeople = filterByType(plansParser.parsePlanPeople(body).getDataItemList(), "PlanPerson");
        for (PlanPerson person : planPeople) {
            PlanPersonCategory category = catMap.get(person.getCategoryId());
            // People and needed positions without a matching team are still returned, just without
            // team fields set.
            if (category != null) {
                person.setCategoryName(category.getName());
                person.setCategorySequence(category.getSequence());
                person.setCategoryScheduleTo(category.getScheduleTo());
            }
        }

        List<PlanPosition> planPositions = filterByType(plansParser.parsePlanPositions(body).getDataItemList(), "NeededPosition");
        for (PlanPosition neededPosition : planPositions) {
            PlanPersonCategory category = catMap.get(neededPosition.getCategoryId());
            if (category != null) {
                neededPosition.setCategoryName(category.getName());
                neededPosition.setCategorySequence(category.getSequence());
            }
        }
        teamInfo.setPlanPeople(planPeople);
        teamInfo.setPlanPositions(planPositions);
        teamInfo.setPlanPersonCategories(categories);

        return teamInfo;
    }

    /**
     * Assembles one PlanPerson from a compound conflicts response. The first conflict metadata
     * supplies the id, conflict type, message, preferred flag and last used plan. The first
     * background check supplies its message. Each plan person whose plan is included becomes a
     * plan conflict, and each blockout date becomes an availability conflict.
     */
    private PlanPerson parsePlanPersonConflicts(String body, int serviceTypeId, int planId, int categoryId) {
        PlanPerson planPerson = new PlanPerson();
        planPerson.setServiceTypeId(serviceTypeId);
        planPerson.setPlanId(planId);
        planPerson.setCategoryId(categoryId);

        // The metadata container is parsed once and filtered twice, by two type names, into
        // conflict metadata and background checks.
        BaseModelContainer mainResults = plansParser.parsePlanPersonConflictMetadata(body);

        List<PlanPersonConflictMetadata> personConflictMetadataList = filterByType(mainResults.getDataItemList(), "PlanPersonConflictMetadata");
        List<PlanPersonConflictMetadata> backgroundCheckList = filterByType(mainResults.getDataItemList(), "BackgroundCheck");
        List<PlanPerson> planPeople = filterByType(plansParser.parsePlanPeople(body).getDataItemList(), "PlanPerson");
        List<Plan> plans = filterByType(plansParser.parsePlans(body).getDataItemList(), "Plan");
        List<BlockoutDate> blockoutDates = filterByType(peopleParser.parseBlockoutDates(body).getDataItemList(), "BlockoutDate");
        List<ServiceType> serviceTypes = filterByType(organizationParser.parseServiceTypes(body).getDataItemList(), "ServiceType");
        List<PlanPersonCategory> planPersonCategories = filterByType(organizationParser.parsePlanPersonCategories(body).getDataItemList(), "Team");

        // Gives each included plan the name and object of its service type, matched by id.
        // setServiceTypeId writes back the same id.
        for (Plan plan : plans) {
            for (ServiceType serviceType : serviceTypes) {
                if (plan.getServiceTypeId() == serviceType.getId()) {
                    plan.setServiceTypeId(serviceType.getId());
                    plan.setServiceTypeName(serviceType.getName());
                    plan.setServiceType(serviceType);
                    break;
                }
            }
        }

        // Only the first background check is used; any others are ignored.
        if (backgroundCheckList.size() > 0) {
            planPerson.setBackgroundCheckConflict(backgroundCheckList.get(0).getMessage());
        }

        if (personConflictMetadataList.size() > 0) {
            // Only the first conflict metadata entry is read. With none, the plan person keeps the
            // service type, plan and category ids set above, and no conflict fields.
            PlanPersonConflictMetadata planConflictMetadata = personConflictMetadataList.get(0);
            planPerson.setId(planConflictMetadata.getPlanPersonId());
            planPerson.setSchedulingConflictType(planConflictMetadata.getConflictType());
            planPerson.setSchedulingConflicts(planConflictMetadata.getMessage());
            planPerson.setPreferred(planConflictMetadata.getPreferred());
            for (Plan plan : plans) {
                // Example: a metadata entry with last schedule plan id 42 picks the included plan
                // whose id is 42. If no such plan is included, the last used plan stays unset.
                if (plan.getId() == planConflictMetadata.getLastSchedulePlanId()) {
                    planPerson.setLastUsedPlan(plan);
                    break;
                }
            }
        }


        // Here the loop variable named plan is a PlanPerson. Its plan and team name are looked up
        // among the included plans and teams.
        for (PlanPerson plan : planPeople) {
            for (Plan matchedPlan : plans) {
                if (matchedPlan.getId() == plan.getPlanId()) {
                    plan.setPlan(matchedPlan);
                    break;
                }
            }
            for (PlanPersonCategory planPersonCategory : planPersonCategories) {
                if (planPersonCategory.getId() == plan.getCategoryId()) {
                    plan.setCategoryName(planPersonCategory.getName());
                    break;
                }
            }
            // Plan people whose plan was not included are left out of the conflicts, even if their
            // team matched.
            if (plan.getPlan() != null) {
                planPerson.getPlanConflicts().add(plan);
            }


        }

        for (BlockoutDate blockoutDate : blockoutDates) {
            AvailabilityConflict availabilityConflict = AvailabilityConflict.createFromBlockoutDate(blockoutDate);
            planPerson.getAvailabilityConflicts().add(availabilityConflict);
        }

        return planPerson;
    }

    /**
     * An id of 0 on the wrapped position routes to the POST; any other id goes to the PATCH at
     * that position's URL.
     */
    private ApiResponseWrapper addOrUpdateNeededPosition(Context context, int serviceTypeId, int planId, NeededPlanPositionToSave neededPlanPosition) {
        return neededPlanPosition.getPlanPosition().getId() == 0 ? addNeededPosition(context, serviceTypeId, planId, neededPlanPosition) : updateNeededPosition(context, serviceTypeId, planId, neededPlanPosition);
    }

    /**
     * Wrapper shape: parsed position on success, or null if no body came back; raw text on
     * failure; a null wrapper on exception.
     */
    private ApiResponseWrapper addNeededPosition(Context context, int serviceTypeId, int planId, NeededPlanPositionToSave neededPlanPosition) {
        ApiResponseWrapper wrapper = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.neededPositions(), serviceTypeId, planId);
            String body = plansParser.serializeNeededPlanPosition(neededPlanPosition);
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, body, "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                String data = apiResponse.responseData;
                PlanPosition positionResponse = null;
                if (data != null)
                    positionResponse = plansParser.parsePlanPosition(apiResponse.responseData);
                wrapper = new ApiResponseWrapper(apiResponse.responseCode, positionResponse);
            } else {
                wrapper = new ApiResponseWrapper(apiResponse.responseCode, apiResponse.responseData);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to add needed position: " + e.getMessage(), e);
        }
        return wrapper;
    }

    /**
     * PATCH counterpart of addNeededPosition, addressed by the wrapped position's id, with the
     * same wrapper shape.
     */
    private ApiResponseWrapper updateNeededPosition(Context context, int serviceTypeId, int planId, NeededPlanPositionToSave neededPlanPosition) {
        ApiResponseWrapper wrapper = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.neededPositionUpdate(), serviceTypeId, planId, neededPlanPosition.getPlanPosition().getId());
            String body = plansParser.serializeNeededPlanPosition(neededPlanPosition);
            ApiResponseWithStatus apiResponse = apiClient.patch(context, url, body, "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                String data = apiResponse.responseData;
                PlanPosition positionResponse = null;
                if (data != null)
                    positionResponse = plansParser.parsePlanPosition(apiResponse.responseData);
                wrapper = new ApiResponseWrapper(apiResponse.responseCode, positionResponse);
            } else {
                wrapper = new ApiResponseWrapper(apiResponse.responseCode, apiResponse.responseData);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to update needed position: " + e.getMessage(), e);
        }
        return wrapper;
    }

    /**
     * PATCHes one split assignment by its id. Any body is parsed regardless of status, and the
     * code is returned so callers judge success with isSuccessWrapper. The code is 0 if the
     * request throws.
     */
    private ApiResponseWrapper updateTimeSplitAttributes(Context context, int serviceTypeId, int planId, int planTimeId, MinistryTimeSplitTeamsAttributes timeSplitTeamsAttributes) {
        int responseCode = 0;
        MinistryTimeSplitTeamsAttributes updatedTimeSplit = null;
        try {
            String urlDetail = String.format(Locale.US, PlansApiConstants.splitRehearsalAssignmentById(), serviceTypeId, planId, planTimeId, timeSplitTeamsAttributes.getId());
            String body = plansParser.serializeMinistryTimeSplitTeamsAttributes(timeSplitTeamsAttributes);
            ApiResponseWithStatus apiResponse = apiClient.patch(context, urlDetail, body, "application/json", "application/json");
            responseCode = apiResponse.responseCode;
            if (apiResponse.responseData != null)
                updatedTimeSplit = plansParser.parseMinistryTimeSplitTeamsAttributes(apiResponse.responseData);
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to update plan time: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, updatedTimeSplit);
    }

    /**
     * POSTs one split assignment to the plan time's assignment collection. As with the PATCH, the
     * body is parsed regardless of status.
     */
    private ApiResponseWrapper addTimeSplitAttributes(Context context, int serviceTypeId, int planId, int planTimeId, MinistryTimeSplitTeamsAttributes timeSplitTeamsAttributes) {
        int responseCode = 0;
        MinistryTimeSplitTeamsAttributes updatedTimeSplit = null;
        try {
            String urlDetail = String.format(Locale.US, PlansApiConstants.splitRehearsalAssignments(), serviceTypeId, planId, planTimeId);
            String body = plansParser.serializeMinistryTimeSplitTeamsAttributes(timeSplitTeamsAttributes);
            ApiResponseWithStatus apiResponse = apiClient.post(context, urlDetail, body, "application/json", "application/json");
            responseCode = apiResponse.responseCode;
            if (apiResponse.responseData != null)
                updatedTimeSplit = plansParser.parseMinistryTimeSplitTeamsAttributes(apiResponse.responseData);
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to update plan time: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, updatedTimeSplit);
    }

    /**
     * Returns the raw status code, or 0 when the request throws.
     */
    private int deletePlanItem(Context context, int serviceTypeId, int planId, int planItemId) {
        int responseCode = 0;
        try {
            String url = String.format(Locale.US, PlansApiConstants.itemById(), serviceTypeId, planId, planItemId);
            ApiResponseWithStatus apiResponse = apiClient.delete(context, url);
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to delete plan item: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * PATCHes one item time using the ForSave serializer, while addPlanItemTime POSTs with the
     * plain serializer. Returns null on a non-success code or an exception.
     */
    private PlanItemTime updatePlanItemTime(Context context, int serviceTypeId, int planId, int planItemId, PlanItemTime planItemTime) {
        PlanItemTime result = null;
        try {
            String urlDetail = String.format(Locale.US, PlansApiConstants.itemTimeDetail(), serviceTypeId, planId, planItemId, planItemTime.getId());
            String body = plansParser.serializePlanItemTimeForSave(planItemTime);
            ApiResponseWithStatus apiResponse = apiClient.patch(context, urlDetail, body, "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                result = plansParser.parsePlanItemTime(apiResponse.responseData);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to update plan item time: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Returns the parsed item time only on a success code, otherwise null. Callers drop null
     * results.
     */
    private PlanItemTime addPlanItemTime(Context context, int serviceTypeId, int planId, int planItemId, PlanItemTime planItemTime) {
        PlanItemTime result = null;
        try {
            String urlDetail = String.format(Locale.US, PlansApiConstants.itemTimes(), serviceTypeId, planId, planItemId);
            String body = plansParser.serializePlanItemTime(planItemTime);
            ApiResponseWithStatus apiResponse = apiClient.post(context, urlDetail, body, "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                result = plansParser.parsePlanItemTime(apiResponse.responseData);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to add plan item time: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Result order: the added and changed times that saved successfully come first, then the
     * unchanged ones. Failed saves are dropped, and times removed locally are neither deleted on
     * the server nor kept in the result.
     */
    private List<PlanItemTime> syncPlanItemTimes(Context context, int serviceTypeId, int planId, int planItemId, List<PlanItemTime> planItemTimesOld, List<PlanItemTime> planItemTimesNew) {
        List<PlanItemTime> result = new ArrayList<>();
        // Added and changed times share one save loop, where the id, not the list an entry came
        // from, decides between POST and PATCH.
        List<PlanItemTime> added = selectAdded(planItemTimesOld, planItemTimesNew);
        List<PlanItemTime> changed = selectChanged(planItemTimesOld, planItemTimesNew);
        List<PlanItemTime> toSave = new ArrayList<>();
        toSave.addAll(added);
        toSave.addAll(changed);

        if (toSave.size() > 0) {
            for (PlanItemTime planItemTime : toSave) {
                // an id of -1 marks an item time that does not exist on the server yet
                if (planItemTime.getId() == -1) {
                    PlanItemTime updatedItem = addPlanItemTime(context, serviceTypeId, planId, planItemId, planItemTime);
                    if (updatedItem != null) {
                        result.add(updatedItem);
                    }
                } else {
                    PlanItemTime updatedItem = updatePlanItemTime(context, serviceTypeId, planId, planItemId, planItemTime);
                    if (updatedItem != null) {
                        result.add(updatedItem);
                    }
                }
            }
        }

        // Unchanged times are returned as the caller's objects, without any request.
        List<PlanItemTime> unchanged = selectUnchanged(planItemTimesOld, planItemTimesNew);
        if (unchanged.size() > 0) {
            result.addAll(unchanged);
        }

        return result;
    }

    /**
     * PATCH for one item note using the ForSave serializer. Returns null on failure.
     */
    private PlanItemNote updatePlanItemNote(Context context, int serviceTypeId, int planId, int planItemId, PlanItemNote planItemNote) {
        PlanItemNote result = null;
        try {
            String urlDetail = String.format(Locale.US, PlansApiConstants.itemNoteDetail(), serviceTypeId, planId, planItemId, planItemNote.getId());
            String body = plansParser.serializePlanItemNoteForSave(planItemNote);
            ApiResponseWithStatus apiResponse = apiClient.patch(context, urlDetail, body, "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                result = plansParser.parsePlanItemNote(apiResponse.responseData);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to update plan item note: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * POSTs one note under the given item id. Returns null on a non-success code or an exception.
     */
    private PlanItemNote addPlanItemNote(Context context, int serviceTypeId, int planId, int planItemId, PlanItemNote planItemNote) {
        PlanItemNote result = null;
        try {
            String urlDetail = String.format(Locale.US, PlansApiConstants.itemNotes(), serviceTypeId, planId, planItemId);
            String body = plansParser.serializePlanItemNote(planItemNote);
            ApiResponseWithStatus apiResponse = apiClient.post(context, urlDetail, body, "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                result = plansParser.parsePlanItemNote(apiResponse.responseData);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to add plan item note: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Works like syncPlanItemTimes but also deletes the notes that selectRemoved reports. Delete
     * outcomes are ignored, and deleted notes never appear in the result.
     */
    private List<PlanItemNote> syncPlanItemNotes(Context context, int serviceTypeId, int planId, int planItemId, List<PlanItemNote> planItemNotesOld, List<PlanItemNote> planItemNotesNew) {
        List<PlanItemNote> result = new ArrayList<>();
        List<PlanItemNote> added = selectAdded(planItemNotesOld, planItemNotesNew);
        List<PlanItemNote> changed = selectChanged(planItemNotesOld, planItemNotesNew);
        List<PlanItemNote> toSave = new ArrayList<>();
        toSave.addAll(added);
        toSave.addAll(changed);

        if (toSave.size() > 0) {
            for (PlanItemNote planItemNote : toSave) {
                // an id of -1 marks a note that does not exist on the server yet
                if (planItemNote.getId() == -1) {
                    PlanItemNote updatedItem = addPlanItemNote(context, serviceTypeId, planId, planItemId, planItemNote);
                    if (updatedItem != null) {
                        result.add(updatedItem);
                    }
                } else {
                    PlanItemNote updatedItem = updatePlanItemNote(context, serviceTypeId, planId, planItemId, planItemNote);
                    if (updatedItem != null) {
                        result.add(updatedItem);
                    }
                }
            }
        }

        // Deletes run after the saves, one request per removed note, identified by the id of each
        // removed note.
        List<PlanItemNote> removed = selectRemoved(planItemNotesOld, planItemNotesNew);
        if(removed.size() > 0) {
            for(PlanItemNote removedNote: removed){
                deletePlanItemNote(context, serviceTypeId, planId, planItemId, removedNote.getId());
            }
        }

        // Unchanged notes are appended last, as the caller's objects, without any request.
        List<PlanItemNote> unchanged = selectUnchanged(planItemNotesOld, planItemNotesNew);
        if (unchanged.size() > 0) {
            result.addAll(unchanged);
        }
        return result;
    }

    /**
     * The wrapper holds only the status code, and is null on exception. syncPlanItemNotes does not
     * read it.
     */
    private ApiResponseWrapper deletePlanItemNote(Context context, int serviceTypeId, int planId, int planItemId, int planItemNoteId) {
        ApiResponseWrapper wrapper = null;
        try {
            String url = String.format(Locale.US, PlansApiConstants.itemNoteEdit(), serviceTypeId, planId, planItemId, planItemNoteId);
            ApiResponseWithStatus apiResponse = apiClient.delete(context, url);
            wrapper = new ApiResponseWrapper(apiResponse.responseCode, null);
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to delete plan item note: " + e.getMessage(), e);
        }
        return wrapper;
    }
}
