/*
 * Declares the plan operations the app can call. They cover fetching, creating, updating and
 * deleting plans, plan times, items, notes, team members, attendances, signups and live state,
 * plus accepting or declining schedules for a person or a household member. Every method takes an
 * Android Context first, then the ids that scope the call, with serviceTypeId ahead of planId
 * wherever both appear. Results come back as model objects or lists, as an ApiResponseWrapper for
 * most writes, or as a bare int for a few calls. The interface has no fields, so no state is
 * shared between calls here.
 */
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

public interface PlansApi {

    /**
     * Both personId and schedulerId are Strings, unlike the int person ids that most other methods
     * take. The result is a bare int rather than a wrapper, so callers must read the number
     * itself.
     */
    int respondNoBlockouts(Context context, String personId, String schedulerId);

    /**
     * Scoped by both serviceTypeId and planId, whereas fetchPlanById below needs only the plan id.
     */
    Plan fetchPlan(Context context, int serviceTypeId, int planId);

    Plan fetchPlanById(Context context, int planId);

    List<Plan> fetchPlansWithFilter(Context context, int serviceTypeId, boolean noDates);

    List<Plan> fetchPlansForServiceType(Context context, int serviceTypeId);

    List<Attendance> fetchAttendances(Context context, int serviceTypeId, int planId);

    PlanItem fetchPlanItem(Context context, int serviceTypeId, int planId, int planItemId);

    /**
     * Scoped by serviceTypeId and songId with no plan id, so the caller cannot name which plan the
     * returned item belongs to.
     */
    PlanItem fetchLastScheduledSongItem(Context context, int serviceTypeId, int songId);

    PlanItem updatePlanItem(Context context, int serviceTypeId, PlanItem planItem);

    /**
     * Unlike the other time fetchers, which return flat lists, this one returns plan times grouped
     * in a map under String keys.
     */
    Map<String, List<PlanTime>> fetchPlanTimesByType(Context context, int serviceTypeId, int planId);

    /**
     * Has the same parameter list as fetchPlanTimesForDate below, so only the method name tells
     * the two calls apart.
     */
    List<PlanTime> fetchServicePlanTimes(Context context, int personId, String scheduleId);

    List<PlanTime> fetchPlanTimesForDate(Context context, int personId, String scheduleId);

    /**
     * scheduleId is a String here, while the person and household member ids are ints.
     */
    List<PlanTime> fetchPersonPlanTimes(Context context, int personId, int householdMemberId, String scheduleId);

    /**
     * Shares its full parameter list with createPlanTime. changeLaterTimes and
     * updateScheduledPeople are two adjacent booleans, so swapping them still compiles.
     */
    ApiResponseWrapper updatePlanTime(Context context, int serviceTypeId, int planId, PlanTime planTime, ArrayList<PlanPersonCategory> categories, boolean changeLaterTimes, boolean updateScheduledPeople);

    ApiResponseWrapper updatePlan(Context context, int serviceTypeId, int planId, Plan plan);

    PlanLiveInfo fetchLiveInfo(Context context, int planId);

    List<Attachment> fetchPlanAttachments(Context context, int serviceTypeId, int planId);

    ApiResponseWrapper deletePlanNote(Context context, int serviceTypeId, int planId, int noteId);

    ApiResponseWrapper acceptHouseholdSchedule(Context context, int personId, PlanPerson planPerson);

    Attachment fetchAttachment(Context context, int serviceTypeId, int planId, String attachmentId);

    ApiResponseWrapper acceptHouseholdSignupSheet(Context context, int personId, int householdMemberId, int availableSignupId, String signupSheetId);

    ApiResponseWrapper declineSchedule(Context context, int personId, PlanPerson planPerson, String reason);

    List<SignupSheet> fetchHouseholdSignupSheets(Context context, int personId, int householdMemberId, int availableSignupId);

    NewSignup fetchNewSignup(Context context, int personId, int availableSignupId, String signupSheetId);

    NewSignup fetchHouseholdNewSignup(Context context, int personId, int householdMemberId, int availableSignupId, String signupSheetId);

    ApiResponseWrapper acceptSchedule(Context context, int personId, PlanPerson planPerson);

    /**
     * Takes the same filter arguments as prepareTeamEmails but has no serviceTypeId, and planId
     * comes last instead of second.
     */
    PlanTexters prepareTexters(Context context, String who, ArrayList<PlanPersonCategory> categories, ArrayList<PlanTime> times, ArrayList<String> statuses, boolean includeNullTimes, int planId);

    List<PlanPerson> fetchTeamMembers(Context context, int serviceTypeId, int planId);

    ApiResponseWrapper acceptHouseholdScheduleTimes(Context context, int personId, PlanPerson planPerson, String timesStrings, List<PlanTime> planTimes);

    /**
     * Takes timesStrings as one String alongside the planTimes list, so the caller supplies the
     * same times in two forms. The household variant above has the same shape.
     */
    ApiResponseWrapper acceptScheduleTimes(Context context, int personId, PlanPerson planPerson, String timesStrings, List<PlanTime> planTimes);

    /**
     * Takes the times as an ArrayList rather than the List used by the accept methods, so a plain
     * List must be copied before it is passed here.
     */
    ApiResponseWrapper sendPlanPersonAssignment(Context context, int serviceTypeId, int planId, PlanPerson planPerson, ArrayList<PlanTime> planTimes);

    ApiResponseWrapper savePlanPerson(Context context, int serviceTypeId, int planId, PlanPerson planPerson);

    List<EmailAddress> fetchPersonEmails(Context context, int serviceTypeId, int planId, int planPersonId);
    ApiResponseWrapper declineHouseholdSchedule(Context context, int personId, PlanPerson planPerson, String reason);

    PlanEmailers prepareTeamEmails(Context context, String who, ArrayList<PlanPersonCategory> categories, ArrayList<PlanTime> times, ArrayList<String> statuses, boolean includeNullTimes, int planId);

    List<PlanNote> fetchPlanNotes(Context context, int serviceTypeId, int planId);

    ApiResponseWrapper createPlanNote(Context context, int serviceTypeId, int planId, PlanNote planNote);

    ApiResponseWrapper createPlanTime(Context context, int serviceTypeId, int planId, PlanTime planTime, ArrayList<PlanPersonCategory> categories, boolean changeLaterTimes, boolean updateScheduledPeople);

    /**
     * signupSheetId is passed as a String here.
     */
    ApiResponseWrapper acceptSignupSheet(Context context, int personId, int availableSignupId, String signupSheetId);

    ApiResponseWrapper updatePlanNote(Context context, int serviceTypeId, int planId, PlanNote planNote);

    PlanItemTime fetchPlanItemTime(Context context, int serviceTypeId, int planId, int planItemId, int timeId);

    ApiResponseWrapper createAttendance(Context context, int serviceTypeId, int planId, int planPersonId, int planTimeId);

    PlanPerson fetchPlanPersonPermissions(Context context, int serviceTypeId, int planId, int planPersonId);

    List<SignupSheet> fetchAvailableSignupSheets(Context context, int personId, int availableSignupId);

    List<PlanItem> fetchPlanItems(Context context, int serviceTypeId, int planId);

    List<PhoneNumber> fetchPersonPhoneNumbers(Context context, int serviceTypeId, int planId, int planPersonId);

    /**
     * attendanceId is a String while the other ids are ints. createAttendance, by contrast, takes
     * a planTimeId and no attendance id.
     */
    ApiResponseWrapper deleteAttendance(Context context, int serviceTypeId, int planId, int planPersonId, String attendanceId);

    PlanPerson fetchPlanPerson(Context context, int serviceTypeId, int planId, int planPersonId);

    PlanItemRemoveResponse removePlanItem(Context context, int serviceTypeId, int planId, int planItemId);

    ApiResponseWrapper deletePlanTime(Context context, int serviceTypeId, int planId, int planTimeId);

    /**
     * includePeople, includeItems and includeNotes are three booleans in a row, so a call with
     * them misordered still compiles. sourcePlanId sits next to planId, and both are ints.
     */
    ApiResponseWrapper importPlanTemplate(Context context, int serviceTypeId, int planId, int sourcePlanId, boolean includePeople, boolean includeItems, boolean includeNotes);

    /**
     * sortedIds is an ArrayList<Integer>, so each id is boxed, and a null element would fail on
     * unboxing wherever an int is needed.
     */
    PlanItem saveItemWithNotes(Context context, int serviceTypeId, int planId, PlanItem planItem, ArrayList<Integer> sortedIds);

    List<PlanItem> fetchPlanItemsWithNotes(Context context, int serviceTypeId, int planId, boolean includeNotes);

    ApiResponseWrapper fetchPlanLive(Context context, int serviceTypeId, int planId);

    /**
     * baseDate is a String, and count and sourcePlanId are ints.
     */
    ApiResponseWrapper buildPlan(Context context, int serviceTypeId, String baseDate, int count, int sourcePlanId);

    NewPlan buildNewPlan(Context context, int serviceTypeId, String baseDate);

    ApiResponseWrapper reorderPlanItems(Context context, int serviceTypeId, int planId, ArrayList<Integer> reorderedItemIds);

    /**
     * This is the only method here whose result is a plain String. It is built from the caller's
     * baseUrl, serviceTypeName and planDate.
     */
    String buildPlanUrl(Context context, int serviceTypeId, String baseUrl, String serviceTypeName, String planDate);

    /**
     * Has the same signature and int result as registerLiveNotifications below.
     */
    int unregisterLiveNotifications(Context context, int serviceTypeId, int planId);

    int registerLiveNotifications(Context context, int serviceTypeId, int planId);

    List<PlanPersonCategory> fetchPlanPersonCategories(Context context, int serviceTypeId, int planId);

    /**
     * Six ints in a row: serviceTypeId, planId, personId, categoryId, teamPositionId, planTimeId.
     * Nothing catches a misordered call.
     */
    PlanPerson fetchPlanPersonAssignment(Context context, int serviceTypeId, int planId, int personId, int categoryId, int teamPositionId, int planTimeId);

    List<PlanTime> fetchScheduledPlanTimes(Context context, int personId, int householdMemberId, String scheduleId);

    PlanPosition fetchNeededPosition(Context context, int serviceTypeId, int planId, int neededPositionId);

    ApiResponseWrapper deletePlanPerson(Context context, int serviceTypeId, int planId, int planPersonId);

    ApiResponseWrapper saveNeededPosition(Context context, int serviceTypeId, int planId, NeededPlanPositionToSave neededPlanPosition);

    PlanTime fetchPlanTime(Context context, int serviceTypeId, int planId, int planTimeId);

    TeamInfo fetchTeamInfo(Context context, int serviceTypeId, int planId);

    /**
     * Scoped by teamId and teamPositionId rather than by planId, so the people it returns are not
     * limited to one plan.
     */
    List<PlanPerson> fetchTeamPlanPeople(Context context, int serviceTypeId, int teamId, int teamPositionId);

    /**
     * The result is an int, not a wrapper.
     */
    int sendPeopleEmails(Context context, ArrayList<Person> people, String subject, String body, int planId, String who, boolean sentExternally);

    /**
     * Takes five ints after the context, ordered serviceTypeId, planId, planPersonId, categoryId,
     * planTimeId. A misordered call compiles.
     */
    PlanPerson fetchPlanPersonWithAssignment(Context context, int serviceTypeId, int planId, int planPersonId, int categoryId, int planTimeId);

    /**
     * Returns attendances for one team member, whereas fetchAttendances covers the whole plan.
     */
    List<Attendance> fetchPersonAttendances(Context context, int serviceTypeId, int planId, int planPersonId);
}
