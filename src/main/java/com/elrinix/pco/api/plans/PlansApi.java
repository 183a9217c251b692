package com.elrinix.pco.api.plans;

import android.content.Context;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.plans.Attendance;
import com.elrinix.pco.models.plans.NeededPlanPositionToSave;
import com.elrinix.pco.models.plans.NewPlan;
import com.elrinix.pco.models.plans.NewSignup;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanEmailers;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemRemoveResponse;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanLiveInfo;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.models.plans.PlanTexters;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.SignupSheet;
import com.elrinix.pco.models.plans.TeamInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every method takes the Context first. Most ids are plain ints and their order differs between
 * methods, so swapped arguments compile silently. Match each call against its own signature.
 */
public interface PlansApi {

    int fetchPlanCount(Context context, String startDate, String endDate);

    Plan fetchPlan(Context context, int planId, int fullId);

    Plan fetchLatestPlan(Context context, int serviceTypeId);

    List<Plan> fetchPlansWithFilter(Context context, int serviceTypeId, boolean pastPlan);

    List<Plan> fetchPlansForServiceType(Context context, int planId);

    /**
     * planId comes before serviceTypeId here, as in fetchPlanItem and fetchPlanAttachments.
     * createPlanItem and most later methods take serviceTypeId first.
     */
    List<Attendance> fetchAttendances(Context context, int planId, int serviceTypeId);

    PlanItem fetchPlanItem(Context context, int planId, int serviceTypeId, int itemId);

    /**
     * serviceTypeId precedes planId here, the reverse of fetchPlanItem just above.
     */
    PlanItem createPlanItem(Context context, int serviceTypeId, int planId);

    PlanItem updatePlanItem(Context context, int serviceTypeId, PlanItem planItem);

    Map<String, List<PlanTime>> fetchPlanTimesByType(Context context, int serviceTypeId, int planId);

    List<PlanTime> fetchServicePlanTimes(Context context, int serviceTypeId, String filter);

    /**
     * personId is an int but scheduleId a String, matching the %d and %s slots of the unscoped
     * schedule URL templates.
     */
    List<PlanTime> fetchPlanTimesForDate(Context context, int personId, String scheduleId);

    /**
     * personId is a String here, while most other person ids in this interface are ints.
     */
    List<PlanTime> fetchPersonPlanTimes(Context context, int serviceTypeId, int planId, String personId);

    /**
     * includeConfirmed comes before includePending here; createPlanTime takes the same two flags
     * in the opposite order, and a swap still compiles.
     */
    ApiResponseWrapper updatePlanTime(Context context, int serviceTypeId, int planId, PlanTime planTime, ArrayList<PlanPersonCategory> categories, boolean includeConfirmed, boolean includePending);

    ApiResponseWrapper updatePlan(Context context, int serviceTypeId, int planId, Plan plan);

    PlanLiveInfo fetchLiveInfo(Context context, int planId);

    List<Attachment> fetchPlanAttachments(Context context, int planId, int serviceTypeId);

    ApiResponseWrapper updateTeamMemberAttendance(Context context, int planId, int serviceTypeId, int teamMemberId);

    ApiResponseWrapper confirmTeamMember(Context context, int personId, PlanPerson pp);

    Attachment fetchAttachment(Context context, int serviceTypeId, int planId, String attachmentId);

    ApiResponseWrapper createPlanItemNote(Context context, int planId, int serviceTypeId, int itemId, String note);

    ApiResponseWrapper updatePlanPersonNote(Context context, int serviceTypeId, PlanPerson person, String note);

    List<SignupSheet> fetchSignupSheetsForTeam(Context context, int signupSheet, int serviceTypeId, int personId);

    NewSignup fetchNewSignup(Context context, int serviceTypeId, int signupSheetId, String personId);

    NewSignup fetchNewSignupForSheet(Context context, int serviceTypeId, int signupSheetId, int teamId, String personId);

    ApiResponseWrapper removeTeamMember(Context context, int serviceTypeId, PlanPerson planPerson);

    PlanTexters prepareTexters(Context context, String subject, ArrayList<PlanPersonCategory> teams, ArrayList<PlanTime> planTimes, ArrayList<String> personIds, boolean includeConfirmed, int serviceTypeId);

    List<PlanPerson> fetchTeamMembers(Context context, int planId, int serviceTypeId);

    ApiResponseWrapper assignPlanPersonTimes(Context context, int serviceTypeId, PlanPerson person, String note, List<PlanTime> times);

    ApiResponseWrapper sendPlanPersonTimes(Context context, int serviceTypeId, PlanPerson person, String note, List<PlanTime> times);

    ApiResponseWrapper sendPlanPersonAssignment(Context context, int serviceTypeId, int planId, PlanPerson person, ArrayList<PlanTime> planTimes);

    ApiResponseWrapper savePlanPerson(Context context, int serviceTypeId, int planId, PlanPerson planPerson);

    /**
     * The id order matches the teamMemberEmails template: service type, plan, team member.
     */
    List<EmailAddress> fetchPersonEmails(Context context, int serviceTypeId, int planId, int teamMemberId);
    ApiResponseWrapper sendPlanPersonEmail(Context context, int serviceTypeId, PlanPerson person, String note);

    PlanEmailers prepareTeamEmails(Context context, String subject, ArrayList<PlanPersonCategory> details, ArrayList<PlanTime> times, ArrayList<String> personIds, boolean includeConfirmed, int serviceTypeId);

    List<PlanNote> fetchPlanNotes(Context context, int planId, int serviceTypeId);

    ApiResponseWrapper createPlanNote(Context context, int planId, int serviceTypeId, PlanNote note);

    /**
     * includePending precedes includeConfirmed here, the reverse of updatePlanTime. Check the
     * order at every call site.
     */
    ApiResponseWrapper createPlanTime(Context context, int planId, int serviceTypeId, PlanTime time, ArrayList<PlanPersonCategory> details, boolean includePending, boolean includeConfirmed);

    /**
     * personId is passed as a String here.
     */
    ApiResponseWrapper respondToSchedule(Context context, int serviceTypeId, int planId, String personId);

    ApiResponseWrapper updatePlanNote(Context context, int serviceTypeId, int planId, PlanNote planNote);

    PlanItemTime fetchPlanItemTime(Context context, int serviceTypeId, int planId, int planItemId, int timeId);

    ApiResponseWrapper updateItemTime(Context context, int serviceTypeId, int planId, int planItemId, int itemTimeId);

    PlanPerson fetchPersonPlanSchedule(Context context, int serviceTypeId, int planId, int teamMemberId);

    List<SignupSheet> fetchAvailableSignupSheets(Context context, int serviceTypeId, int personId);

    List<PlanItem> fetchPlanItems(Context context, int planId, int serviceTypeId);

    List<PhoneNumber> fetchPersonPhoneNumbers(Context context, int planId, int serviceTypeId, int personId);

    ApiResponseWrapper declineScheduleWithReason(Context context, int serviceTypeId, int planId, int personId, String reason);

    PlanPerson fetchPlanPerson(Context context, int serviceTypeId, int planId, int personId);

    /**
     * Same arguments as deletePlanItem below, but this one returns a PlanItemRemoveResponse
     * instead of an ApiResponseWrapper.
     */
    PlanItemRemoveResponse removePlanItem(Context context, int serviceTypeId, int planId, int itemId);

    ApiResponseWrapper deletePlanItem(Context context, int serviceTypeId, int planId, int itemId);

    /**
     * The three display flags run pending, confirmed, declined; any permutation still compiles.
     */
    ApiResponseWrapper updatePlanTeamMember(Context context, int planId, int serviceTypeId, int relativeId, boolean displayPending, boolean displayConfirmed, boolean displayDeclined);

    PlanItem saveItemWithNotes(Context context, int serviceTypeId, int planId, PlanItem planItem, ArrayList<Integer> noteIds);

    List<PlanItem> fetchPlanItemsWithNotes(Context context, int serviceTypeId, int planId, boolean includeNotes);

    ApiResponseWrapper deletePlan(Context context, int serviceTypeId, int planId);

    /**
     * planDate is a String, and both copy arguments are ints.
     */
    ApiResponseWrapper buildPlan(Context context, int serviceTypeId, String planDate, int copyPlanId, int typeCopy);

    NewPlan buildNewPlan(Context context, int serviceTypeId, String emptyDate);

    ApiResponseWrapper reorderPlanItems(Context context, int serviceTypeId, int planId, ArrayList<Integer> reorderedItemIds);

    String buildPlanUrl(Context context, int serviceTypeId, String baseUrl, String serviceTypeName, String planDate);

    int fetchPlanItemCount(Context context, int serviceTypeId, int planId);

    int fetchPlanPersonCount(Context context, int serviceTypeId, int planId);

    List<PlanPersonCategory> fetchPlanPersonCategories(Context context, int serviceTypeId, int planId);

    /**
     * Seven ints in a row: serviceTypeId, planId, userId, relativeId, teamId, teamPositionId.
     * Nothing catches a misordered call.
     */
    PlanPerson fetchPlanPersonAssignment(Context context, int serviceTypeId, int planId, int userId, int relativeId, int teamId, int teamPositionId);

    List<PlanTime> fetchScheduledPlanTimes(Context context, int id, int relativeId, String timestamp);

    PlanPosition fetchNeededPosition(Context context, int serviceTypeId, int planId, int neededPositionId);

    ApiResponseWrapper deleteNeededPosition(Context context, int serviceTypeId, int planId, int neededPositionId);

    ApiResponseWrapper saveNeededPosition(Context context, int serviceTypeId, int planId, NeededPlanPositionToSave neededPlanPositionToSave);

    PlanTime fetchPlanTime(Context context, int serviceTypeId, int planId, int planTimeId);

    TeamInfo fetchTeamInfo(Context context, int planId, int serviceTypeId);

    List<PlanPerson> fetchTeamPlanPeople(Context context, int userId, int planId, int id);

    /**
     * teamName and emailSubject are adjacent Strings and can be swapped unnoticed. The result is
     * an int, not a wrapper.
     */
    int addPeopleToPlan(Context context, ArrayList<Person> people, String teamName, String emailSubject, int userId, String emailBody, boolean sendEmail);

    /**
     * teamId precedes teamMemberId, and userId comes before positionId.
     */
    PlanPerson fetchPlanPersonWithAssignment(Context context, int serviceTypeId, int teamId, int teamMemberId, int userId, int positionId);

    List<Attendance> fetchPersonAttendances(Context context, int serviceTypeId, int planId, int personId);
}
