package com.elrinix.pco.api.organization;

import com.elrinix.pco.api.ApiConstants;

public class OrganizationApiConstants extends ApiConstants {

    public final static String getTeamUrl() {
        return "https://" + getApiHost() + "/services/v2/service_types/%d/teams/%d?include=team_positions";
    }

    public final static String getNotDeletedTeamsUrl() {
        return "https://" + getApiHost() + "/services/v2/service_types/%d/not_deleted_teams?include=team_positions";
    }

    public final static String getTeamLeadersUrl() {
        return "https://" + getApiHost() + "/services/v2/service_types/%d/teams/%d/team_leaders?include=people";
    }

    public final static String getTeamOptionsUrl() {
        return "https://" + getApiHost() + "/services/v2/team_options";
    }

    public final static String getPushDeviceUrl() {
        // Takes a %s device id, unlike getPushDevicesUrl, which has no placeholder and names the
        // whole devices collection.
        return "https://" + getApiHost() + "/push-gateway/v2/devices/%s";
    }

    public final static String getGenerateIdentifierUrl() {
        return "https://" + getApiHost() + "/services/v2/people/%d/generate_identifier";
    }

    public final static String getConnectedPeopleUrl() {
        return "https://" + getApiHost() + "/people/v2/people/%d/connected_people";
    }

    public final static String getExtendedTeamsUrl() {
        return "https://" + getApiHost() + "/services/v2/service_types/%d/extended_teams?where[archived]=1";
    }

    public final static String getArrangementTagGroupsUrl() {
        return "https://" + getApiHost() + "/services/v2/tag_groups?filter=arrangement&include=tags";
    }

    public final static String getSwitchAccountUrl() {
        // Sits at the host root, not under a versioned API path; the %d takes an integer id.
        return "https://" + getApiHost() + "/switch_account/%d";
    }

    public final static String getMarkNotificationReadUrl() {
        return "https://" + getApiHost() + "/notifications/v2/me/notifications/%s/mark_read";
    }

    public final static String getMediaTagGroupsUrl() {
        return "https://" + getApiHost() + "/services/v2/tag_groups?filter=media&include=tags";
    }

    public final static String getServicesBaseUrl() {
        // Ends in a slash, as do the folders and service types URLs. Appending "plans" yields
        // .../services/v2/plans, while appending "/plans" would yield a double slash.
        return "https://" + getApiHost() + "/services/v2/";
    }

    public final static String getFoldersUrl() {
        return "https://" + getApiHost() + "/services/v2/folders/";
    }

    public final static String getServiceTypesUrl() {
        return "https://" + getApiHost() + "/services/v2/service_types/";
    }

    public final static String getPersonTagGroupsUrl() {
        return "https://" + getApiHost() + "/services/v2/tag_groups?filter=person&include=tags";
    }

    public final static String getItemNoteCategoriesUrl() {
        return "https://" + getApiHost() + "/services/v2/service_types/%d/item_note_categories/";
    }

    public final static String getPlanNoteCategoriesUrl() {
        return "https://" + getApiHost() + "/services/v2/service_types/%d/plan_note_categories/";
    }

    public final static String getPlanTemplatesUrl() {
        return "https://" + getApiHost() + "/services/v2/service_types/%d/plan_templates";
    }

    public final static String getPushDevicesUrl() {
        return "https://" + getApiHost() + "/push-gateway/v2/devices";
    }

    public final static String getSendPeopleEmailsUrl() {
        return "https://" + getApiHost() + "/services/v2/send_people_emails";
    }

    public final static String getServiceTypeTimePreferencesUrl() {
        return "https://" + getApiHost() + "/services/v2/service_types/%d?include=time_preference_options";
    }

    public final static String getAttachmentsUrl() {
        return "https://" + getApiHost() + "/services/v2/service_types/%d/attachments";
    }

    public final static String getSongTagGroupsUrl() {
        return "https://" + getApiHost() + "/services/v2/tag_groups?filter=song&include=tags";
    }

}
