/*
 * Declares the plans-side contract between raw server text and the plan models. The methods fall
 * into three families. Parse methods take one String and return either a single model or its
 * collection wrapper, such as Plan and Plans or PlanNote and PlanNotes. Build methods assemble
 * request strings from plain ids, flags and lists. Serialize methods turn one model, sometimes
 * with extra options, into a String. The body shapes, and what happens on malformed input, belong
 * entirely to the implementing class.
 */
package com.elrinix.pco.parsing.plans;

import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PhoneNumbers;
import com.elrinix.pco.models.plans.Attendance;
import com.elrinix.pco.models.plans.Attendances;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributes;
import com.elrinix.pco.models.plans.NeededPlanPositionToSave;
import com.elrinix.pco.models.plans.NewSignup;
import com.elrinix.pco.models.plans.PersonTeamPositionAssignments;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanEmails;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemNote;
import com.elrinix.pco.models.plans.PlanItemOrder;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanItems;
import com.elrinix.pco.models.plans.PlanLive;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.pco.models.plans.PlanNotes;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPersonConflictMetadataContainer;
import com.elrinix.pco.models.plans.PlanPhoneNumbers;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.models.plans.PlanPositions;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.models.plans.ScheduleAccept;
import com.elrinix.pco.models.plans.ScheduleDecline;
import com.elrinix.pco.models.plans.SignupSheets;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method here is abstract with no default body, so adding a method breaks each implementing
 * class until it supplies one too.
 */
public interface PlansParser {

    NewSignup parseNewSignup(String serverResponse);

    Attendance parseAttendance(String serverResponse);

    Attendances parseAttendances(String serverResponse);

    Plan parsePlan(String serverResponse);

    Plans parsePlans(String serverResponse);

    PlanTimes parsePlanTimes(String serverResponse);

    PlanPositions parsePlanPositions(String serverResponse);

    PlanPerson parsePlanPerson(String serverResponse);

    PlanPeople parsePlanPeople(String serverResponse);

    PlanLive parsePlanLive(String serverResponse);

    PlanTime parsePlanTime(String serverResponse);

    PersonTeamPositionAssignments parsePersonTeamPositionAssignments(String serverResponse);

    /**
     * Categories, times and statuses are typed as ArrayList rather than List, so a caller holding
     * another List type must copy into an ArrayList first; includeNullTimes and planId are
     * primitives and cannot be null.
     */
    String buildPlanRequest(String who, ArrayList<PlanPersonCategory> categories, ArrayList<PlanTime> times, ArrayList<String> statuses, boolean includeNullTimes, int planId);

    /**
     * Unlike buildPlanRequest, people is typed as List, so any List implementation is accepted
     * here.
     */
    String buildPeopleRequest(List<Person> people, String subject, String message, int planId, String who, boolean sentExternally);

    String buildNewPlanRequest(String baseDate);

    String buildSchedulerRequest(String who);

    String buildNewPlanPersonConflictsRequest(int teamId, int teamPositionId, int timeId, int personId);

    String buildAttendanceRequest(int timeId);

    PlanItems parsePlanItems(String json);

    PlanItem parsePlanItem(String json);

    String serializePlanItem(PlanItem itemToSave);

    PlanItemTime parsePlanItemTime(String serverResponse);

    String serializePlanItemTime(PlanItemTime planItemTimeToUpdate);

    /**
     * This method takes the same PlanItemTime type as serializePlanItemTime, and the interface
     * gives no other way to tell the two apart, so check the implementation before swapping one
     * for the other.
     */
    String serializePlanItemTimeForSave(PlanItemTime planItemTimeToSave);

    String serializePlanPerson(PlanPerson person);

    PlanPersonConflictMetadataContainer parsePlanPersonConflictMetadata(String serverResponse);

    PlanEmails parsePlanEmails(String json);

    SignupSheets parseSignupSheets(String json);

    String buildCreatePlansRequest(String baseDate, int count, int planId);

    String serializeMinistryTimeSplitTeamsAttributes(MinistryTimeSplitTeamsAttributes attributes);

    MinistryTimeSplitTeamsAttributes parseMinistryTimeSplitTeamsAttributes(String json);

    String serializeScheduleDecline(ScheduleDecline scheduleDecline);

    String serializeScheduleAccept(ScheduleAccept scheduleAccept);

    PlanNote parsePlanNote(String serverResponse);

    String serializePlanNote(PlanNote noteToSave);

    PlanNotes parsePlanNotes(String serverResponse);

    PlanItemNote parsePlanItemNote(String serverResponse);

    String serializePlanItemNote(PlanItemNote noteToSave);

    /**
     * This takes the same input type as serializePlanItemNote; as with the PlanItemTime pair, only
     * the implementation decides how the two results differ.
     */
    String serializePlanItemNoteForSave(PlanItemNote noteToSave);

    /**
     * The requested times must again arrive as an ArrayList, not any List.
     */
    String serializePlanPersonWithTimes(PlanPerson planPerson, ArrayList<PlanTime> requestedTimes);

    String serializePlanItemOrder(PlanItemOrder planItemOrder);

    String serializeNeededPlanPosition(NeededPlanPositionToSave neededPlanPosition);

    String serializePlanItemUpdate(PlanItem itemToSave);

    String buildPlanPersonConflictsRequest(int categoryId, int timeId);

    String buildImportPlanRequest(int sourcePlanId, boolean includePeople, boolean includeItems, boolean includeNotes);

    /**
     * The three trailing booleans are positional and easy to transpose at call sites, so keep
     * their order (includeRemovedCategories, changeLaterTimes, updateScheduledPeople) in step with
     * every implementation.
     */
    String serializePlanTimeWithCategories(PlanTime planTime, ArrayList<PlanPersonCategory> categories, boolean includeRemovedCategories, boolean changeLaterTimes, boolean updateScheduledPeople);

    String serializePlan(Plan plan);

    PlanPosition parsePlanPosition(String json);

    PlanPhoneNumbers parsePlanPhoneNumbers(String json);

    /**
     * This returns the people-model PhoneNumbers type, while parsePlanPhoneNumbers above returns
     * the plans-model PlanPhoneNumbers.
     */
    PhoneNumbers parsePhoneNumbers(String json);
}
