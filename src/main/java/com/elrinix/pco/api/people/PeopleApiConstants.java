package com.elrinix.pco.api.people;

import com.elrinix.pco.api.ApiConstants;

public class PeopleApiConstants extends ApiConstants {

    public final static String getMeUrl() {
        return "https://" + getApiHost() + "/services/v2/me";
    }

    public final static String getPersonWithPhoneFieldsUrl() {
        // Same include list as getPersonWithContactsUrl, but fields[PhoneNumber] limits each phone
        // number to formatted_number, location and primary.
        return "https://" + getApiHost() + "/people/v2/people/%d?include=addresses,emails,phone_numbers&fields[PhoneNumber]=formatted_number,location,primary";
    }

    public final static String getPersonUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d";
    }

    public final static String getPeopleUrl() {
        // Page size then sort order: String.format(getPeopleUrl(), 25, "last_name") gives
        // .../services/v2/people?per_page=25&order=last_name.
        return "https://" + getApiHost() + "/services/v2/people?per_page=%d&order=%s";
    }

    public final static String getPersonPhoneNumbersUrl() {
        return "https://" + getApiHost() + "/services/v2/person_phone_numbers?per_page=%d";
    }

    public final static String getHouseholdMembersUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/household_members?filter=not_archived";
    }

    public final static String getHouseholdMemberPermissionUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/household_members/%d/request_schedule_permission";
    }

    public final static String getPersonEmailsUrl() {
        return "https://" + getApiHost() + "/services/v2/person_emails?per_page=%d";
    }

    public final static String getCarriersUrl() {
        return "https://" + getApiHost() + "/people/v2/carriers";
    }

    public final static String getEmailTemplatesUrl() {
        return "https://" + getApiHost() + "/services/v2/email_templates";
    }

    public final static String getMessagesUrl() {
        // The %s fills the filter parameter. Results are limited to app_name Services, include the
        // to and message_group relations, run newest first and cap at 100 per page.
        return "https://" + getApiHost() + "/people/v2/people/%d/messages?where[app_name]=Services&filter=%s&include=to,message_group&order=-created_at&per_page=100";
    }

    public final static String getMessagesCountUrl() {
        // Same person and filter placeholders as getMessagesUrl, but with no include or order and
        // per_page=0, so it requests zero records.
        return "https://" + getApiHost() + "/people/v2/people/%d/messages?where[app_name]=Services&filter=%s&per_page=0";
    }

    public final static String getMessageHtmlUrl() {
        return "https://" + getApiHost() + "/people/v2/messages/%s/view_html";
    }

    public final static String getMessageUrl() {
        // Person id is %d but the message id is %s, matching the String messageId parameters in
        // PeopleApi.
        return "https://" + getApiHost() + "/people/v2/people/%d/messages/%s";
    }

    public final static String getTeamsUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/teams";
    }

    public final static String getFilteredTeamsUrl() {
        // Unlike getTeamsUrl, adds three filters and per_page=0.
        return "https://" + getApiHost() + "/services/v2/people/%d/teams?filter=exclude_related_teams,not_archived,not_deleted&per_page=0";
    }

    public final static String getTeamLeadersUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/team_leaders";
    }

    public final static String getBlockoutsUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/blockouts";
    }

    public final static String getFutureBlockoutsUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/blockouts?filter=future";
    }

    public final static String getBlockoutScheduleConflictsUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/blockout_schedule_conflicts";
    }

    public final static String getBlockoutDeleteUrl() {
        // The action is part of the path: person id, then blockout id, then /delete.
        // getBlockoutUpdateUrl has the same shape ending in /update.
        return "https://" + getApiHost() + "/services/v2/people/%d/blockouts/%d/delete";
    }

    public final static String getPlanPeopleUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/plan_people?include=team,declined_plan_times";
    }

    public final static String getUnscopedSchedulesUrl() {
        // The schedule id is a %s, so non-numeric ids format without error.
        return "https://" + getApiHost() + "/services/v2/people/%d/unscoped_schedules/%s";
    }

    public final static String getAvailableSignupUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/available_signups/%d";
    }

    public final static String getMarkAllReadUrl() {
        return "https://" + getApiHost() + "/people/v2/people/%d/mark_all_read";
    }

    public final static String getTextSettingsUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/text_settings";
    }

    public final static String getTextSettingUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/text_settings/%d";
    }

    public final static String getTeamPositionAssignmentsUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/person_team_position_assignments?filter=not_archived,not_deleted&per_page=0";
    }

    public final static String getAssignedTeamLeadersUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/assigned_team_leaders?filter=not_archived,not_deleted&include=people&order=first_name,last_name";
    }

    public final static String getPeopleSearchUrl() {
        // Page size comes first, then the search name, which String.format inserts as given, so
        // any URL encoding of spaces or symbols must happen before formatting. Example:
        // format(url, 20, "Ann") ends in per_page=20&where[search_name]=Ann&order=first_name.
        return "https://" + getApiHost() + "/people/v2/people?include=person_apps,person_apps.app,emails&per_page=%d&where[search_name]=%s&order=first_name";
    }

    public final static String getAvailableSignupsUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/available_signups";
    }

    public final static String getHouseholdMemberAvailableSignupsUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/household_members/%d/available_signups";
    }

    public final static String getHouseholdMemberAvailableSignupUrl() {
        // Three %d ids in path order: person, household member, available signup.
        return "https://" + getApiHost() + "/services/v2/people/%d/household_members/%d/available_signups/%d";
    }

    public final static String getHouseholdMemberConflictsUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/household_members/%d/blockout_schedule_conflicts";
    }

    public final static String getHouseholdMemberBlockoutsUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/household_members/%d/blockouts";
    }

    public final static String getHouseholdMemberFutureBlockoutsUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/household_members/%d/blockouts?filter=future";
    }

    public final static String getPeopleV2Url() {
        return "https://" + getApiHost() + "/people/v2/people";
    }

    public final static String getPersonWithContactsUrl() {
        return "https://" + getApiHost() + "/people/v2/people/%d?include=addresses,emails,phone_numbers";
    }

    public final static String getPersonAppsUrl() {
        return "https://" + getApiHost() + "/people/v2/people/%d/person_apps";
    }

    public final static String getPhoneNumbersUrl() {
        return "https://" + getApiHost() + "/people/v2/people/%d/phone_numbers";
    }

    public final static String getEmailsUrl() {
        return "https://" + getApiHost() + "/people/v2/people/%d/emails";
    }

    public final static String getAddressesUrl() {
        return "https://" + getApiHost() + "/people/v2/people/%d/addresses";
    }

    public final static String getPersonByIdUrl() {
        return "https://" + getApiHost() + "/people/v2/people/%d";
    }

    public final static String getAddressByIdUrl() {
        // Produces the same string as getAddressUrl, and the email and phone number by-id methods
        // likewise match getEmailUrl and getPhoneNumberUrl. Each is a separate literal, so editing
        // one leaves its twin unchanged.
        return "https://" + getApiHost() + "/people/v2/people/%d/addresses/%d";
    }

    public final static String getEmailByIdUrl() {
        return "https://" + getApiHost() + "/people/v2/people/%d/emails/%d";
    }

    public final static String getPhoneNumberByIdUrl() {
        return "https://" + getApiHost() + "/people/v2/people/%d/phone_numbers/%d";
    }

    public final static String getSchedulesUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/schedules";
    }

    public final static String getPlanMySchedulesUrl() {
        // Service type id first, then plan id.
        return "https://" + getApiHost() + "/services/v2/service_types/%d/plans/%d/my_schedules";
    }

    public final static String getAddressUrl() {
        return "https://" + getApiHost() + "/people/v2/people/%d/addresses/%d";
    }

    public final static String getEmailUrl() {
        return "https://" + getApiHost() + "/people/v2/people/%d/emails/%d";
    }

    public final static String getPhoneNumberUrl() {
        return "https://" + getApiHost() + "/people/v2/people/%d/phone_numbers/%d";
    }

    public final static String getStreamUserUrl() {
        // No placeholders; the fields filter limits StreamUser to api_key, token and unread_count.
        return "https://" + getApiHost() + "/chat/v2/me/stream_user?context=linked_accounts&fields[StreamUser]=api_key,token,unread_count";
    }

    public final static String getBlockoutUpdateUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/blockouts/%d/update";
    }

    public final static String getHouseholdMemberBlockoutUpdateUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/household_members/%d/blockouts/%d/update";
    }

    public final static String getMultiTracksUrl() {
        return "https://" + getApiHost() + "/services/v2/multi_tracks";
    }

    public final static String getAssignTagsUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/assign_tags";
    }

    public final static String getHouseholdMemberFutureSchedulesUrlV1() {
        return "https://" + getApiHost() + "/services/v2/people/%d/household_members/%d/schedules?filter=future";
    }

    public final static String getHouseholdMemberScheduleUrlV1() {
        // Person and household member ids are %d and the schedule id is %s.
        return "https://" + getApiHost() + "/services/v2/people/%d/household_members/%d/schedules/%s";
    }

    public final static String getHouseholdMemberBlockoutDeleteUrlV1() {
        return "https://" + getApiHost() + "/services/v2/people/%d/household_members/%d/blockouts/%d/delete";
    }

    public final static String getScheduleForAccessCodeUrl() {
        // No placeholder, so the access code does not appear in this URL.
        return "https://" + getApiHost() + "/services/v2/schedule_for_access_code";
    }

    public final static String getServiceTypeNextUpUrl() {
        // Like getNextUpUrl, but takes a service type id, also includes time.plan and
        // time.service_type, and adds field lists for Plan and ServiceType. The %d is its only
        // format specifier.
        return "https://" + getApiHost() + "/services/v2/service_types/%d/next_up?include=items,needed_positions,plan_people,teams,schedules,time,time.plan,time.service_type&fields[Item]=title,key_name,sequence,item_type&fields[NeededPosition]=quantity,team&fields[PlanPerson]=status,team&fields[Team]=name&fields[Schedule]=service_type_name,status,team_name,short_dates,can_accept_partial,organization,service_type,plan,team,person,plan_person,organization_time_zone,organization_twenty_four_hour_time&fields[PlanTime]=starts_at,name,time_type&fields[Plan]=service_type,short_dates&fields[ServiceType]=name";
    }

    public final static String getDeliveryPreferencesUrl() {
        // Two %s values, app id then notifiable key, in the same order as the
        // getDeliveryPreferences parameters.
        return "https://" + getApiHost() + "/notifications/v2/me/delivery_preferences?where[app_id]=%s&where[notifiable_key]=%s";
    }

    public final static String getFeaturesUrl() {
        // The %s fills where[name] with the feature name.
        return "https://" + getApiHost() + "/services/v2/me/features?where[name]=%s";
    }

    public final static String getNextUpUrl() {
        return "https://" + getApiHost() + "/services/v2/me/next_up?include=items,needed_positions,plan_people,teams,schedules,time&fields[Item]=title,key_name,sequence,item_type&fields[NeededPosition]=quantity,team&fields[PlanPerson]=status,team&fields[Team]=name&fields[Schedule]=service_type_name,status,team_name,short_dates,can_accept_partial,organization,service_type,plan,team,person,plan_person,organization_time_zone,organization_twenty_four_hour_time&fields[PlanTime]=starts_at,name,time_type";
    }

    public final static String getNotifiablesUrl() {
        // The %s fills app; preferences are included, up to 100 per page.
        return "https://" + getApiHost() + "/services/v2/me/notifiables?app=%s&include=preferences&per_page=100";
    }

    public final static String getMySchedulesUrl() {
        return "https://" + getApiHost() + "/services/v2/me/schedules";
    }

    public final static String getSetDeliveryPreferenceUrl() {
        // No placeholder; sits under /notifications/v2/me, like getDeliveryPreferencesUrl.
        return "https://" + getApiHost() + "/notifications/v2/me/set_delivery_preference";
    }

}
