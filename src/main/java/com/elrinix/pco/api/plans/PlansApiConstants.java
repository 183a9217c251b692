/*
 * Builds the URL templates for the plans endpoints. Each method reads the host from the inherited
 * ApiConstants getters at call time and appends a fixed path, so a host change is reflected on the
 * next call. Most paths sit under the API host's /services/v2 tree, while a few web and live pages
 * use the services host. The %d and %s slots are filled positionally. For example,
 * String.format(plansById(), 12, 34) yields the API host followed by
 * /services/v2/service_types/12/plans/34. A String argument in a %d slot throws
 * IllegalFormatConversionException, so argument types must match the slot order.
 */
package com.elrinix.pco.api.plans;

import com.elrinix.pco.api.ApiConstants;

/**
 * Every member is static, so the templates are used through the class without creating an
 * instance.
 */
public class PlansApiConstants extends ApiConstants {

    /**
     * Uses the services host rather than the API host, takes one %d, and fixes version=3 in the
     * query.
     */
    public static final String liveVersion3() {
        return "https://" + ApiConstants.getServicesHost() + "/live/%d?version=3";
    }

    /**
     * Takes a service type id and a plan id, and its query asks only for the can_control field of
     * the live resource.
     */
    public static final String liveControl() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/live?fields[Live]=can_control";
    }

    /**
     * Takes four %d slots: service type, plan, plan time, then assignment id. For example,
     * String.format(template, 1, 2, 3, 4) ends in
     * /plan_times/3/split_team_rehearsal_assignments/4.
     */
    public static final String splitRehearsalAssignmentById() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/plan_times/%d/split_team_rehearsal_assignments/%d";
    }

    public static final String splitRehearsalAssignments() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/plan_times/%d/split_team_rehearsal_assignments";
    }

    /**
     * Needs only the plan id, unlike plansById, which also requires the service type id first.
     */
    public static final String planV2ById() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/plans/%d";
    }

    public static final String plansById() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d";
    }

    /**
     * Uses the services host, and its query already starts with mobile_view=false.
     */
    public static final String planDetailViaWeb() {
        return "https://" + ApiConstants.getServicesHost() + "/plans/%d?mobile_view=false";
    }

    /**
     * The filter query is already attached, so any further parameters must be appended with &
     * rather than ?.
     */
    public static final String planCreateNoDates() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans?filter=no_dates";
    }

    public static final String planNotes() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/notes";
    }

    /**
     * Returns the same template as planNotes.
     */
    public static final String planNotesList() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/notes";
    }

    public static final String noteDetail() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/notes/%d";
    }

    /**
     * Returns the same template as noteDetail.
     */
    public static final String noteById() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/notes/%d";
    }

    public static final String teamMemberEmails() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/team_members/%d/emails";
    }

    public static final String teamMemberById() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/team_members/%d";
    }

    /**
     * Returns the same template as teamMemberById and teamMemberUpdate.
     */
    public static final String teamMemberDetail() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/team_members/%d";
    }

    public static final String teamMemberUpdate() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/team_members/%d";
    }

    public static final String teamMemberPhoneNumbers() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/team_members/%d/phone_numbers";
    }

    public static final String teamMembersCollection() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/team_members";
    }

    /**
     * Returns the same template as teamMembersCollection.
     */
    public static final String teamMembers() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/team_members";
    }

    /**
     * Returns the team member path with include=permissions already in the query.
     */
    public static final String teamMemberPermissions() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/team_members/%d?include=permissions";
    }

    public static final String teamMemberConflicts() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/team_members/%d/conflicts";
    }

    public static final String planPersonConflicts() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/plan_person_conflicts";
    }

    public static final String teamMemberAttendances() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/team_members/%d/attendances";
    }

    public static final String teamMemberAttendanceCollection() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/team_members/%d/attendances";
    }

    /**
     * Its fourth slot is %s, so the attendance id must be passed as a String, for example
     * String.format(attendanceDetail(), 1, 2, 3, "abc"). The first three slots stay %d.
     */
    public static final String attendanceDetail() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/team_members/%d/attendances/%s";
    }

    public static final String planTimes() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/plan_times";
    }

    public static final String planTimeById() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/plan_times/%d";
    }

    /**
     * Returns the same template as planTimeById and planTimeUpdate.
     */
    public static final String timeDetail() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/plan_times/%d";
    }

    public static final String planTimeUpdate() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/plan_times/%d";
    }

    public static final String timeCollection() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/plan_times";
    }

    public static final String planUpdate() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d";
    }

    public static final String itemDetail() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/items/%d";
    }

    /**
     * Returns the same template as itemDetail and itemUpdate. planItems and itemsCollection
     * likewise share one template.
     */
    public static final String itemById() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/items/%d";
    }

    public static final String itemUpdate() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/items/%d";
    }

    public static final String planItems() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/items";
    }

    public static final String itemsCollection() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/items";
    }

    public static final String itemReorder() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/item_reorder";
    }

    public static final String itemTimes() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/items/%d/item_times";
    }

    /**
     * Returns the same template as itemTimeUpdate. itemNoteDetail and itemNoteEdit also match each
     * other.
     */
    public static final String itemTimeDetail() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/items/%d/item_times/%d";
    }

    public static final String itemTimeUpdate() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/items/%d/item_times/%d";
    }

    public static final String itemNotes() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/items/%d/item_notes";
    }

    public static final String itemNoteDetail() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/items/%d/item_notes/%d";
    }

    public static final String itemNoteEdit() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/items/%d/item_notes/%d";
    }

    /**
     * Lists future plans in ascending sort_date order and includes each plan's series.
     */
    public static final String futurePlans() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans?include=series&order=sort_date&filter=future";
    }

    /**
     * In JSON:API sort syntax the leading minus means descending. With per_page=1, this asks for
     * at most one plan, the most recent past one.
     */
    public static final String pastPlanLatest() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans?filter=past&order=-sort_date&per_page=1";
    }

    public static final String liveNotificationRegister() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/live_notification_register";
    }

    public static final String liveNotificationUnregister() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/live_notification_unregister";
    }

    public static final String planAttendances() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/attendances";
    }

    public static final String teamInfo() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/team_info";
    }

    /**
     * Takes the person as %d and the schedule id as %s, so a call passes an int followed by a
     * String.
     */
    public static final String unscopedScheduleAccept() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/people/%d/unscoped_schedules/%s/accept";
    }

    /**
     * Takes two %d slots, for the person and the available signup, followed by the sheet id as %s.
     */
    public static final String signupSheetAccept() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/people/%d/available_signups/%d/signup_sheets/%s/accept";
    }

    public static final String unscopedScheduleDecline() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/people/%d/unscoped_schedules/%s/decline";
    }

    /**
     * Differs from unscopedPlanTimes only in using schedules and scheduled_plan_times instead of
     * unscoped_schedules and plan_times.
     */
    public static final String scheduledPlanTimes() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/people/%d/schedules/%s/scheduled_plan_times";
    }

    public static final String unscopedPlanTimes() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/people/%d/unscoped_schedules/%s/plan_times";
    }

    public static final String signupTeams() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/signup_teams";
    }

    /**
     * Takes three %d slots in the order service type, team, team position, and includes person in
     * the response.
     */
    public static final String personTeamPositionAssignments() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/not_deleted_teams/%d/team_positions/%d/person_team_position_assignments?include=person";
    }

    /**
     * Takes three %d slots, for person, household member and available signup, then the sheet id
     * as %s.
     */
    public static final String householdSignupSheetById() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/people/%d/household_members/%d/available_signups/%d/signup_sheets/%s?include=signup_sheet_metadata";
    }

    /**
     * Uses the services host and takes a single ministry id.
     */
    public static final String ministrySignupSheet() {
        return "https://" + ApiConstants.getServicesHost() + "/ministries/%d/signup_sheet?mobile_view=false";
    }

    /**
     * Has no slots, so it can be used as is without formatting.
     */
    public static final String loginUrl() {
        return "https://" + ApiConstants.getApiHost() + "/login";
    }

    /**
     * Takes the person and household member as %d and the schedule id as %s.
     */
    public static final String householdScheduleAccept() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/people/%d/household_members/%d/schedules/%s/accept";
    }

    public static final String householdScheduleDecline() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/people/%d/household_members/%d/schedules/%s/decline";
    }

    public static final String householdSignupsWithMetadata() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/people/%d/household_members/%d/available_signups/%d/signup_sheets?include=signup_sheet_metadata";
    }

    public static final String householdSignupAccept() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/people/%d/household_members/%d/available_signups/%d/signup_sheets/%s/accept";
    }

    public static final String householdScheduledPlanTimes() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/people/%d/household_members/%d/schedules/%s/scheduled_plan_times";
    }

    public static final String householdPlanTimes() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/people/%d/household_members/%d/schedules/%s/plan_times";
    }

    /**
     * Ends in ?, so query parameters are appended directly after it. It has no slots.
     */
    public static final String planEmails() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/plan_emails?";
    }

    public static final String planPhoneNumbers() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/plan_phone_numbers?";
    }

    /**
     * Has no slots, so the whole path is fixed.
     */
    public static final String sendPeopleEmails() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/send_people_emails";
    }

    public static final String availableSignupSheetsWithMetadata() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/people/%d/available_signups/%d/signup_sheets?include=signup_sheet_metadata";
    }

    public static final String createPlans() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/create_plans";
    }

    public static final String availableSignupSheetById() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/people/%d/available_signups/%d/signup_sheets/%s?include=signup_sheet_metadata";
    }

    public static final String importPlan() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/import";
    }

    /**
     * The song id fills the path slot and the service type id fills the query slot. For example,
     * String.format(lastScheduledSongItem(), 7, 3) ends in
     * /songs/7/last_scheduled_item?service_type=3 followed by the include list.
     */
    public static final String lastScheduledSongItem() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/songs/%d/last_scheduled_item?service_type=%d&include=item_notes,media";
    }

    public static final String neededPositions() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/needed_positions";
    }

    public static final String neededPositionUpdate() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/needed_positions/%d";
    }

    public static final String neededPositionById() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/needed_positions/%d";
    }

    /**
     * Takes only the service type id, as createPlans does.
     */
    public static final String buildPlan() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/build_plan";
    }

    /**
     * The third %d is the page size, placed in the per_page query value.
     */
    public static final String allAttachmentsPerPage() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/all_attachments?per_page=%d";
    }

    /**
     * The final slot is %s, so the attachment id is passed as a String.
     */
    public static final String allAttachmentsByName() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/service_types/%d/plans/%d/all_attachments/%s";
    }

    /**
     * The person slot is %s here, unlike the %d used by the other people paths, so it takes a
     * String id.
     */
    public static final String householdSchedulesWithRelativeResponses() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/people/%s/respond_no_blockouts";
    }
}
