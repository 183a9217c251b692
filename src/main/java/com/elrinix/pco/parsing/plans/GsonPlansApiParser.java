/*
 * Converts plan-related JSON into model objects and back, and builds request bodies for plan
 * endpoints. The parse methods pass the JSON string and the matching injected ApiParser to the
 * inherited parseSingle or parseContainer helpers. The serialize methods call that parser's toNode
 * with a type name and return its string form. Most build methods assemble a body directly with
 * Gson's JsonObject (org.json in one case): a top-level data object holding attributes and, in
 * most cases, relationships; buildPlanRequest builds a query string instead. Several serialize
 * methods first rewrite fields on the model passed in, so callers see those changes afterward.
 */
package com.elrinix.pco.parsing.plans;

import com.google.gson.JsonObject;

import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.models.organization.CategoryReminder;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.people.PeopleEmails;
import com.elrinix.pco.models.people.PeopleEmailsContainer;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.PhoneNumbers;
import com.elrinix.pco.models.plans.Attendance;
import com.elrinix.pco.models.plans.Attendances;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributes;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributesContainer;
import com.elrinix.pco.models.plans.NeededPlanPositionToSave;
import com.elrinix.pco.models.plans.NewSignup;
import com.elrinix.pco.models.plans.NewSignupConflict;
import com.elrinix.pco.models.plans.PersonTeamPositionAssignment;
import com.elrinix.pco.models.plans.PersonTeamPositionAssignments;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanEmail;
import com.elrinix.pco.models.plans.PlanEmails;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemNote;
import com.elrinix.pco.models.plans.PlanItemNotes;
import com.elrinix.pco.models.plans.PlanItemOrder;
import com.elrinix.pco.models.plans.PlanItemOrders;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanItemTimes;
import com.elrinix.pco.models.plans.PlanItems;
import com.elrinix.pco.models.plans.PlanLive;
import com.elrinix.pco.models.plans.PlanLives;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.pco.models.plans.PlanNotes;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPersonConflictMetadata;
import com.elrinix.pco.models.plans.PlanPersonConflictMetadataContainer;
import com.elrinix.pco.models.plans.PlanPhoneNumber;
import com.elrinix.pco.models.plans.PlanPhoneNumbers;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.models.plans.PlanPositions;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.models.plans.ScheduleAccept;
import com.elrinix.pco.models.plans.ScheduleAccepts;
import com.elrinix.pco.models.plans.ScheduleDecline;
import com.elrinix.pco.models.plans.ScheduleDeclines;
import com.elrinix.pco.models.plans.SignupSheet;
import com.elrinix.pco.models.plans.SignupSheetMetadata;
import com.elrinix.pco.models.plans.SignupSheetMetadatas;
import com.elrinix.pco.models.plans.SignupSheets;
import com.elrinix.pco.parsing.BaseGsonApiParser;
import com.elrinix.pco.parsing.gsonapiparsers.ApiParser;
import com.elrinix.pco.parsing.gsonapiparsers.CustomAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonPlansApiParser extends BaseGsonApiParser implements PlansParser {


    /**
     * Tag used by Log.e in each build method that catches an exception.
     */
    private static final String LOG_TAG = "GsonPlansApiParser";
    /**
     * Each ApiParser field pairs a model type with its container type; parse methods pick the one
     * whose types match, and serialize methods call its toNode. All are assigned only in the
     * constructor.
     */
    private ApiParser<Plan, Plans> planParser;
    private ApiParser<PlanItem, PlanItems> itemParser;
    private ApiParser<PlanItemNote, PlanItemNotes> itemNoteParser;
    private ApiParser<PlanNote, PlanNotes> planNoteParser;
    private ApiParser<PlanPerson, PlanPeople> planPersonParser;
    private ApiParser<MinistryTimeSplitTeamsAttributes, MinistryTimeSplitTeamsAttributesContainer> splitTeamsAttributesParser;
    private ApiParser<PlanTime, PlanTimes> planTimeParser;
    private ApiParser<PlanPosition, PlanPositions > planPositionParser;
    private ApiParser<PlanItemTime, PlanItemTimes> itemTimeParser;
    private ApiParser<PlanItemOrder, PlanItemOrders> itemOrderParser;
    private ApiParser<ScheduleAccept, ScheduleAccepts> scheduleAcceptParser;
    private ApiParser<ScheduleDecline, ScheduleDeclines> scheduleDeclineParser;
    private ApiParser<SignupSheet, SignupSheets> signupSheetParser;
    private ApiParser<SignupSheetMetadata, SignupSheetMetadatas> signupSheetMetadataParser;
    private ApiParser<PersonTeamPositionAssignment, PersonTeamPositionAssignments> teamPositionAssignmentParser;
    private ApiParser<PlanEmail, PlanEmails> planEmailParser;
    private ApiParser<PeopleEmails, PeopleEmailsContainer> peopleEmailsParser;
    private ApiParser<PlanPersonConflictMetadata, PlanPersonConflictMetadataContainer> conflictMetadataParser;

    /**
     * Used only by parsePlanPhoneNumbers; phoneNumberParser below serves parsePhoneNumbers for the
     * People model types.
     */
    private ApiParser<PlanPhoneNumber, PlanPhoneNumbers> planPhoneNumberParser;
    private ApiParser<Attendance, Attendances> attendanceParser;
    private ApiParser<PhoneNumber, PhoneNumbers> phoneNumberParser;

    /**
     * Used only by parsePlanLive.
     */
    private ApiParser<PlanLive, PlanLives> planLiveParser;


    /**
     * Takes one parser per model pair, in the same order as the fields, and stores each as given
     * with no null checks; the methods below use them without checking either.
     */
    public GsonPlansApiParser(ApiParser<Plan,Plans> planParser,
                              ApiParser<PlanItem,PlanItems> itemParser,
                              ApiParser<PlanItemNote,PlanItemNotes> itemNoteParser,
                              ApiParser<PlanNote,PlanNotes> planNoteParser,
                              ApiParser<PlanPerson,PlanPeople> planPersonParser,
                              ApiParser<MinistryTimeSplitTeamsAttributes,MinistryTimeSplitTeamsAttributesContainer> splitTeamsAttributesParser,
                              ApiParser<PlanTime,PlanTimes> planTimeParser,
                              ApiParser<PlanPosition,PlanPositions> planPositionParser,
                              ApiParser<PlanItemTime,PlanItemTimes> itemTimeParser,
                              ApiParser<PlanItemOrder,PlanItemOrders> itemOrderParser,
                              ApiParser<ScheduleAccept,ScheduleAccepts> scheduleAcceptParser,
                              ApiParser<ScheduleDecline,ScheduleDeclines> scheduleDeclineParser,
                              ApiParser<SignupSheet,SignupSheets> signupSheetParser,
                              ApiParser<SignupSheetMetadata,SignupSheetMetadatas> signupSheetMetadataParser,
                              ApiParser<PersonTeamPositionAssignment,PersonTeamPositionAssignments> teamPositionAssignmentParser,
                              ApiParser<PlanEmail,PlanEmails> planEmailParser,
                              ApiParser<PeopleEmails, PeopleEmailsContainer> peopleEmailsParser,
                              ApiParser<PlanPersonConflictMetadata, PlanPersonConflictMetadataContainer> conflictMetadataParser,
                              ApiParser<PlanPhoneNumber, PlanPhoneNumbers> planPhoneNumberParser,
                              ApiParser<Attendance, Attendances> attendanceParser,
                              ApiParser<PhoneNumber, PhoneNumbers> phoneNumberParser,
                              ApiParser<PlanLive, PlanLives> planLiveParser) {
        this.planParser = planParser;
        this.itemParser = itemParser;
        this.itemNoteParser = itemNoteParser;
        this.planNoteParser = planNoteParser;
        this.planPersonParser = planPersonParser;
        this.splitTeamsAttributesParser = splitTeamsAttributesParser;
        this.planTimeParser = planTimeParser;
        this.planPositionParser = planPositionParser;
        this.itemTimeParser = itemTimeParser;
        this.itemOrderParser = itemOrderParser;
        this.scheduleAcceptParser = scheduleAcceptParser;
        this.scheduleDeclineParser = scheduleDeclineParser;
        this.signupSheetParser = signupSheetParser;
        this.signupSheetMetadataParser = signupSheetMetadataParser;
        this.teamPositionAssignmentParser = teamPositionAssignmentParser;
        this.planEmailParser = planEmailParser;
        this.peopleEmailsParser = peopleEmailsParser;
        this.conflictMetadataParser = conflictMetadataParser;
        this.planPhoneNumberParser = planPhoneNumberParser;
        this.attendanceParser = attendanceParser;
        this.phoneNumberParser = phoneNumberParser;

        this.planLiveParser = planLiveParser;
    }

    @Override
    public Plan parsePlan(String jsonString) {
        // Delegates to the inherited parseSingle with the Plan parser; the behaviour on malformed
        // input is decided in that helper.
        return parseSingle(jsonString, planParser);
    }

    @Override
    public MinistryTimeSplitTeamsAttributes parseMinistryTimeSplitTeamsAttributes(String jsonString) {
        return parseSingle(jsonString, splitTeamsAttributesParser);
    }

    @Override
    public PlanLive parsePlanLive(String jsonString) {
        return parseSingle(jsonString, planLiveParser);
    }

    /**
     * Unlike most build methods here, this one has no try/catch. Example: a baseDate of null or ""
     * gives {"data":{"attributes":{}}}; otherwise base_date is the only attribute.
     */
    @Override
    public String buildNewPlanRequest(String baseDate) {
        JsonObject root = new JsonObject();
        JsonObject data = new JsonObject();
        JsonObject attributes = new JsonObject();
        // attributes is attached to data before it is filled; JsonObject holds the reference, so
        // properties added later still appear in the output.
        data.add("attributes", attributes);
        if (baseDate != null && !baseDate.equals("")) {
            attributes.addProperty("base_date", baseDate);
        }
        root.add("data", data);
        return root.toString();
    }

    @Override
    public PlanItemNote parsePlanItemNote(String jsonString) {
        return parseSingle(jsonString, itemNoteParser);
    }

    @Override
    public String serializePlanTimeWithCategories(PlanTime time, ArrayList<PlanPersonCategory> categories, boolean includeRemovedCategories, boolean changeLaterTimes, boolean updateScheduledPeople) {

        // Reset the Category and Reminders included in this Time
        time.getIncludedCategoryIds().clear();
        // Mutates the caller's time: both lists are cleared and rebuilt from categories, so
        // earlier contents are lost, and a null or empty categories list leaves them empty.
        time.getCategoryReminders().clear();
        if (categories != null && categories.size() > 0) {
            for(PlanPersonCategory category : categories) {
                // Exclusion only controls the included-id list; an excluded category can still get
                // a reminder below.
                if (!category.isExcluded()) {
                    time.getIncludedCategoryIds().add(category.getId());
                }
                // Any index of 0 or more counts as a reminder and -1 means none. Example:
                // categories id 3 (not excluded, index 2) and id 5 (excluded, index -1) yield
                // included ids [3] and one reminder with category 3, index 2.
                if (category.getReminderIndex() > -1) {
                    CategoryReminder reminder = new CategoryReminder();
                    reminder.setCategoryId(category.getId());
                    reminder.setIndex(category.getReminderIndex());
                    time.getCategoryReminders().add(reminder);
                }
            }
        }

        // When changeLaterTimes is false this stays an attribute with null name and value, and it
        // is still passed to toNode.
        CustomAttribute changeTimeOptionsAttribute = new CustomAttribute(null, null);
        if (changeLaterTimes) {
            // This is a create
            if (time.getId() == -1) {
                // An id of -1 marks a time that has not been saved yet, so create_in_next_plan is
                // sent; any other id sends change_in_later_times instead.
                changeTimeOptionsAttribute = new CustomAttribute("create_in_next_plan", true);
            }
            // This is an update
            else {
                changeTimeOptionsAttribute = new CustomAttribute("change_in_later_times", true);
            }
        }

        // The same null-named default is used when updateScheduledPeople is false.
        CustomAttribute updateScheduledMembersAttribute = new CustomAttribute(null,null);
        if (updateScheduledPeople) {
            updateScheduledMembersAttribute = new CustomAttribute("update_scheduled_people",true);
        }

        // The two custom attributes go to toNode after the type name "PlanTime", in this order.
        return planTimeParser.toNode(time,"PlanTime",changeTimeOptionsAttribute, updateScheduledMembersAttribute).toString();
    }

    @Override
    public PlanPhoneNumbers parsePlanPhoneNumbers(String jsonString) {
        // Uses parseContainer, which yields the PlanPhoneNumbers container type, whereas the
        // parseSingle methods yield one model.
        return parseContainer(jsonString, planPhoneNumberParser);
    }

    @Override
    public NewSignup parseNewSignup(String jsonString) {
        // Builds a NewSignup from one parsed SignupSheet. Precondition: the sheet, its metadata
        // list and each metadata's conflict list must be non-null, because they are iterated
        // without checks.
        SignupSheet sheet = parseSingle(jsonString, signupSheetParser);
        NewSignup signup = new NewSignup();
        Map<String, String> conflictMap = new HashMap<>();
        List<PlanTime> times = new ArrayList<>();
        for (SignupSheetMetadata meta : sheet.getSignupSheetMetadataList()) {
            for (NewSignupConflict conflict : meta.getConflicts()) {
                // Conflicts are de-duplicated by name, and the first text seen for a name wins.
                // Example: (A,"x"), (A,"y"), (B,"z") keep "x" and "z".
                if (!conflictMap.containsKey(conflict.getName())) {
                    conflictMap.put(conflict.getName(), conflict.getConflict());
                }
            }
            // Adds one time per metadata entry, in metadata order, with no de-duplication and no
            // null check.
            times.add(meta.getPlanTime());
        }
        List<String> conflicts = new ArrayList<>();
        // HashMap values come out in no defined order, so the conflict list can differ in order
        // from the response.
        conflicts.addAll(conflictMap.values());
        signup.setConflicts(conflicts);
        signup.setTimes(times);
        return signup;
    }

    @Override
    public SignupSheets parseSignupSheets(String jsonString) {
        return parseContainer(jsonString, signupSheetParser);
    }

    @Override
    public PlanPosition parsePlanPosition(String jsonString) {
        return parseSingle(jsonString, planPositionParser);
    }

    @Override
    public String buildNewPlanPersonConflictsRequest(int teamId, int teamPositionId, int timeId, int personId) {
        // Stays null if building throws; the catch logs the error, and null is then returned.
        String request = null;
        try {
            JsonObject root = new JsonObject();
            JsonObject data = new JsonObject();
            JsonObject attributes = new JsonObject();
            JsonObject relationships = new JsonObject();
            // team_position is added only for a positive id, but plan_time below is left out only
            // for exactly -1, so a timeId of 0 is still sent.
            if (teamPositionId > 0) {
                JsonObject teamPositionRef = new JsonObject();
                JsonObject teamPositionData = new JsonObject();
                teamPositionData.addProperty("type", "TeamPosition");
                // Ids are written as JSON strings; for example, a teamPositionId of 12 becomes
                // "id":"12".
                teamPositionData.addProperty("id", Integer.toString(teamPositionId));
                teamPositionRef.add("data", teamPositionData);
                relationships.add("team_position",teamPositionRef);
            }
            if (timeId != -1) {
                JsonObject timeRef = new JsonObject();
                JsonObject timeData = new JsonObject();
                timeData.addProperty("type", "PlanTime");
                timeData.addProperty("id", Integer.toString(timeId));
                timeRef.add("data", timeData);
                relationships.add("plan_time",timeRef);
            }
            // The team and person references are always included, whatever their ids.
            JsonObject teamRef = new JsonObject();
            JsonObject teamData = new JsonObject();
            teamData.addProperty("type", "Team");
            teamData.addProperty("id", Integer.toString(teamId));
            teamRef.add("data", teamData);
            relationships.add("team",teamRef);
            JsonObject personRef = new JsonObject();
            JsonObject personData = new JsonObject();
            personData.addProperty("type", "Person");
            personData.addProperty("id", Integer.toString(personId));
            personRef.add("data", personData);
            relationships.add("person",personRef);
            // data is attached to root before it is filled; because JsonObject keeps the
            // reference, the attributes and relationships added afterward still serialize, in
            // insertion order.
            root.add("data",data);
            data.add("attributes",attributes);
            data.add("relationships", relationships);
            request = root.toString();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error creating request to get plan person conflicts: " + e.getMessage(), e);
        }
        return request;
    }

    @Override
    public PersonTeamPositionAssignments parsePersonTeamPositionAssignments(String jsonString) {
        return parseContainer(jsonString, teamPositionAssignmentParser);
    }

    @Override
    public Attendance parseAttendance(String jsonString) {
        return parseSingle(jsonString, attendanceParser);
    }

    /**
     * This method uses org.json, whose put declares
     * JSONException, and it returns null when one is thrown.
     */
    @Override
    public String buildImportPlanRequest(int sourcePlanId, boolean includePeople, boolean includeItems, boolean includeNotes) {
        String request = null;
        try {
            JSONObject root = new JSONObject();
            JSONObject data = new JSONObject();
            JSONObject attributes = new JSONObject();
            // Example: sourcePlanId 7 with all three flags true gives data.attributes with
            // source_id 7 and copy_people, copy_items and copy_notes all true. source_id is a JSON
            // number here, while the JsonObject builders write ids as strings.
            attributes.put("source_id", sourcePlanId);
            attributes.put("copy_people", includePeople);
            attributes.put("copy_items", includeItems);
            attributes.put("copy_notes", includeNotes);
            data.put("attributes", attributes);
            root.put("data", data);
            request = root.toString();
        } catch (JSONException ex) {
            Log.e(LOG_TAG, "Error creating request to import a plan template: " + ex.getMessage(), ex);
        }
        return request;
    }

    @Override
    public String serializePlan(Plan plan) {
        // Each serialize method passes its own type name to toNode; this one uses "Plan".
        return planParser.toNode(plan,"Plan").toString();
    }

    @Override
    public PlanNotes parsePlanNotes(String jsonString) {
        return parseContainer(jsonString, planNoteParser);
    }

    @Override
    public String buildSchedulerRequest(String who) {
        String request = null;
        try {
            JsonObject root = new JsonObject();
            JsonObject data = new JsonObject();
            JsonObject attributes = new JsonObject();
            JsonObject relationships = new JsonObject();
            // With who null or empty, relationships is sent as an empty object. Otherwise who is
            // used verbatim as the Person id; for example, "15" gives scheduler.data
            // {"id":"15","type":"Person"}.
            if (who != null && !who.equals("")) {
                JsonObject relRoot = new JsonObject();
                JsonObject relData = new JsonObject();
                relData.addProperty("id", who);
                relData.addProperty("type", "Person");
                relRoot.add("data", relData);
                relationships.add("scheduler",relRoot);
            }
            root.add("data",data);
            data.add("attributes",attributes);
            data.add("relationships", relationships);
            request = root.toString();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error creating request to get plan person conflicts: " + e.getMessage(), e);
        }
        return request;
    }

    @Override
    public String serializePlanItemOrder(PlanItemOrder planItemOrder) {
        return itemOrderParser.toNode(planItemOrder,"PlanItemOrder").toString();
    }

    @Override
    public PlanTimes parsePlanTimes(String jsonString) {
        return parseContainer(jsonString, planTimeParser);
    }

    @Override
    public PlanPeople parsePlanPeople(String jsonString) {
        return parseContainer(jsonString, planPersonParser);
    }

    @Override
    public String buildPeopleRequest(List<Person> people, String subject, String message, int planId, String who, boolean sentExternally) {
        // Copies the scalar fields, then appends each person to the container's own list; a null
        // or empty people list leaves that list as a new PeopleEmails has it.
        PeopleEmails container = new PeopleEmails();
        container.setMessage(message);
        container.setSubject(subject);
        container.setPlanId(planId);
        container.setWho(who);
        container.setSentExternally(sentExternally);
        if (people != null && people.size() > 0) {
            for (Person person : people) {
                container.getPeople().add(person);
            }
        }
        return peopleEmailsParser.toNode(container,"PeopleEmails").toString();
    }

    @Override
    public PlanItemTime parsePlanItemTime(String jsonString) {
        return parseSingle(jsonString, itemTimeParser);
    }

    @Override
    public String serializePlanPerson(PlanPerson person) {
        return planPersonParser.toNode(person,"PlanPerson").toString();
    }

    @Override
    public String buildPlanPersonConflictsRequest(int categoryId, int timeId) {
        String request = null;
        try {
            JsonObject root = new JsonObject();
            JsonObject data = new JsonObject();
            JsonObject attributes = new JsonObject();
            JsonObject relationships = new JsonObject();
            // plan_time is skipped only when timeId is -1.
            if (timeId != -1) {
                JsonObject timeRef = new JsonObject();
                JsonObject timeData = new JsonObject();
                timeData.addProperty("type", "PlanTime");
                timeData.addProperty("id", Integer.toString(timeId));
                timeRef.add("data", timeData);
                relationships.add("plan_time",timeRef);
            }
            // The categoryId is sent under the "team" relationship with type "Team".
            JsonObject catRef = new JsonObject();
            JsonObject catData = new JsonObject();
            catData.addProperty("type", "Team");
            catData.addProperty("id", Integer.toString(categoryId));
            catRef.add("data", catData);
            relationships.add("team",catRef);
            root.add("data",data);
            data.add("attributes",attributes);
            data.add("relationships", relationships);
            request = root.toString();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error creating request to get plan person conflicts: " + e.getMessage(), e);
        }
        return request;
    }

    @Override
    public String serializePlanItemNote(PlanItemNote itemNote) {
        return itemNoteParser.toNode(itemNote,"ItemNote").toString();
    }

    @Override
    public Attendances parseAttendances(String jsonString) {
        return parseContainer(jsonString, attendanceParser);
    }

    @Override
    public PlanPositions parsePlanPositions(String jsonString) {
        return parseContainer(jsonString, planPositionParser);
    }

    @Override
    public PhoneNumbers parsePhoneNumbers(String jsonString) {
        return parseContainer(jsonString, phoneNumberParser);
    }

    @Override
    public PlanPersonConflictMetadataContainer parsePlanPersonConflictMetadata(String jsonString) {
        return parseContainer(jsonString, conflictMetadataParser);
    }

    @Override
    public String serializePlanItemTime(PlanItemTime time) {
        return itemTimeParser.toNode(time,"ItemTime").toString();
    }

    @Override
    public PlanEmails parsePlanEmails(String jsonString) {
        return parseContainer(jsonString, planEmailParser);
    }

    @Override
    public PlanPerson parsePlanPerson(String jsonString) {
        return parseSingle(jsonString,planPersonParser);
    }

    @Override
    public String serializePlanPersonWithTimes(PlanPerson person, ArrayList<PlanTime> times) {

        // Reset the Times included in this PlanPerson
        person.setTimes("");
        // Mutates the caller's person: times becomes a comma-separated list of included time ids.
        // It was reset to "" first, so a null or empty list, or one with nothing included, sends
        // "". Example: ids 10 (included), 11 (not), 12 (included) give "10,12".
        if (times != null && times.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for(PlanTime time : times) {
                if (time.isIncluded()) {
                    // A comma goes only before the second and later ids, so there is never a
                    // leading or trailing comma.
                    if (builder.length() != 0) {
                        builder.append(",");
                    }
                    builder.append(time.getId());
                }
            }
            person.setTimes(builder.toString());
        }
        // Clear the service times of this PlanPerson
        person.getServiceTimes().clear();

        // The service time list was emptied on the caller's object just before this call, and it
        // stays empty afterward.
        return planPersonParser.toNode(person,"PlanPerson").toString();
    }

    @Override
    public String serializePlanItem(PlanItem planItem) {
        return itemParser.toNode(planItem,"Item").toString();
    }

    @Override
    public PlanItems parsePlanItems(String jsonString) {
        return parseContainer(jsonString, itemParser);
    }

    @Override
    public String serializeScheduleDecline(ScheduleDecline decline) {
        return scheduleDeclineParser.toNode(decline,"ScheduleDecline").toString();
    }

    @Override
    public Plans parsePlans(String jsonString) {
        return parseContainer(jsonString, planParser);
    }

    @Override
    public String buildCreatePlansRequest(String baseDate, int count, int planId) {
        String request = null;
        try {
            JsonObject root = new JsonObject();
            JsonObject data = new JsonObject();
            JsonObject attributes = new JsonObject();
            JsonObject relationships = new JsonObject();
            // The type is set on data itself ahead of attributes, so it serializes first.
            data.addProperty("type", "CreatePlan");
            // count is always sent, even when it is 0 or negative; there is no range check here.
            attributes.addProperty("count", count);
            if (baseDate != null && !baseDate.equals("")) {
                attributes.addProperty("base_date", baseDate);
            }
            // Any planId other than -1 turns on all three copy flags and links that plan. Example:
            // baseDate null, count 3 and planId 42 give attributes
            // {"count":3,"copy_items":true,"copy_people":true,"copy_notes":true} and plan.data
            // {"type":"Plan","id":"42"}.
            if (planId != -1) {
                attributes.addProperty("copy_items", true);
                attributes.addProperty("copy_people", true);
                attributes.addProperty("copy_notes", true);
                JsonObject relRoot = new JsonObject();
                JsonObject relData = new JsonObject();
                relData.addProperty("type", "Plan");
                relData.addProperty("id", Integer.toString(planId));
                relRoot.add("data", relData);
                relationships.add("plan", relRoot);
            }
            root.add("data",data);
            data.add("attributes",attributes);
            data.add("relationships", relationships);
            request = root.toString();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error creating request to add plans: " + e.getMessage(), e);
        }
        return request;
    }

    @Override
    public String serializeMinistryTimeSplitTeamsAttributes(MinistryTimeSplitTeamsAttributes attributes) {
        // Serialized under the type name "SplitTeamRehearsalAssignment" rather than the model
        // class name.
        return splitTeamsAttributesParser.toNode(attributes,"SplitTeamRehearsalAssignment").toString();
    }

    /**
     * Builds a query string, not JSON. Example: planId 7, statuses ["C"], one category with id 3,
     * times [10] and includeNullTimes true give
     * "where[plan_ids][]=7&where[status][]=C&where[team_ids][]=3&where[filter_by_times]=true&where[plan_time_ids][]=10&where[plan_time_ids][]=none&where[who]="
     * followed by who. Values are appended as given.
     */
    @Override
    public String buildPlanRequest(String who, ArrayList<PlanPersonCategory> categories, ArrayList<PlanTime> times, ArrayList<String> statuses, boolean includeNullTimes, int planId) {
        StringBuilder request = new StringBuilder();
        request.append("where[plan_ids][]=");
        request.append(Integer.toString(planId));
        if (statuses != null && statuses.size() > 0) {
            for(String status : statuses) {
                request.append("&where[status][]=");
                request.append(status);
            }
        }
        if (categories != null && categories.size() > 0) {
            for(PlanPersonCategory cat : categories) {
                request.append("&where[team_ids][]=");
                request.append(Integer.toString(cat.getId()));
            }
        }
        // The filter block runs when times is non-null (even if empty) or when null times are
        // requested. A non-null empty list still sends filter_by_times=true with no time ids.
        if (times != null || includeNullTimes) {
            // Needed positions are not filtered by times
            if (!TextUtils.equals(who, "NeededPositions")) {
                request.append("&where[filter_by_times]=true");
                if (times != null && times.size() > 0) {
                    for (PlanTime time : times) {
                        request.append("&where[plan_time_ids][]=");
                        request.append(Integer.toString(time.getId()));
                    }
                }
                if (includeNullTimes) {
                    request.append("&where[plan_time_ids][]=");
                    request.append("none");
                }
            }
        }
        request.append("&where[who]=");
        // A null who appends the text "null", as StringBuilder.append does for a null String.
        request.append(who);
        return request.toString();
    }

    @Override
    public String buildAttendanceRequest(int timeId) {
        String request = null;
        try {
            JsonObject root = new JsonObject();
            JsonObject data = new JsonObject();
            JsonObject attributes = new JsonObject();
            JsonObject relationships = new JsonObject();
            // plan_time is added only when timeId is not -1; otherwise relationships is an empty
            // object.
            if (timeId != -1) {
                JsonObject timeRef = new JsonObject();
                JsonObject timeData = new JsonObject();
                timeData.addProperty("type", "PlanTime");
                timeData.addProperty("id", Integer.toString(timeId));
                timeRef.add("data", timeData);
                relationships.add("plan_time",timeRef);
            }
            root.add("data",data);
            data.add("attributes",attributes);
            data.add("relationships", relationships);
            request = root.toString();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error creating request to add attendance: " + e.getMessage(), e);
        }
        return request;
    }

    @Override
    public String serializePlanItemUpdate(PlanItem planItem) {
        // Produces the same output as serializePlanItem, since both call toNode with "Item".
        return itemParser.toNode(planItem,"Item").toString();
    }

    @Override
    public String serializePlanItemTimeForSave(PlanItemTime itemTime) {
        // Makes the same call as serializePlanItemTime.
        return itemTimeParser.toNode(itemTime,"ItemTime").toString();
    }

    @Override
    public String serializeScheduleAccept(ScheduleAccept accept) {
        return scheduleAcceptParser.toNode(accept,"ScheduleAccept").toString();
    }

    @Override
    public PlanItem parsePlanItem(String jsonString) {
        return parseSingle(jsonString, itemParser);
    }

    @Override
    public String serializePlanItemNoteForSave(PlanItemNote itemNote) {
        // Makes the same call as serializePlanItemNote.
        return itemNoteParser.toNode(itemNote,"ItemNote").toString();
    }

    @Override
    public String serializePlanNote(PlanNote note) {
        return planNoteParser.toNode(note,"PlanNote").toString();
    }

    @Override
    public PlanTime parsePlanTime(String jsonString) {
        return parseSingle(jsonString, planTimeParser);
    }

    @Override
    public PlanNote parsePlanNote(String jsonString) {
        return parseSingle(jsonString, planNoteParser);
    }

    @Override
    public String serializeNeededPlanPosition(NeededPlanPositionToSave neededPlanPositionToSave) {
        // Copies the category position id onto the plan position before serializing, which changes
        // the caller's object; getPlanPosition and getCategoryPosition must both return non-null.
        neededPlanPositionToSave.getPlanPosition().setCategoryPositionId(neededPlanPositionToSave.getCategoryPosition().getId());
        return planPositionParser.toNode(neededPlanPositionToSave.getPlanPosition(),"NeededPosition").toString();
    }
}
