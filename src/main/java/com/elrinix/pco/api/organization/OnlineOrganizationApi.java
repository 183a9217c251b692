/*
 * Fetches and updates organization-level data through the HTTP client and turns the JSON replies
 * into models with the two injected parsers. Most list reads share one paging loop. A typed
 * container is seeded with the first URL as its next link, and each reply is parsed into a fresh
 * container whose next link drives the following request. The loop stops when that link or the
 * parsed container is null, or when a request fails. Request errors are caught and logged rather
 * than thrown, so callers see null, an empty or partial list, or a status code of 0.
 * getServiceType builds on the category and attachment fetches, and getPlanPersonCategories merges
 * two paged reads.
 */
package com.elrinix.pco.api.organization;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.ApiResponseWithStatus;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.BaseApi;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.BaseModelContainer;
import com.elrinix.pco.models.organization.AccessToken;
import com.elrinix.pco.models.organization.ExtendedTeam;
import com.elrinix.pco.models.organization.ExtendedTeams;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.PlanItemNoteCategories;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;
import com.elrinix.pco.models.organization.PlanNoteCategories;
import com.elrinix.pco.models.organization.PlanNoteCategory;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.PlanTemplate;
import com.elrinix.pco.models.organization.PlanTemplates;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.organization.TeamLeader;
import com.elrinix.pco.models.organization.TeamLeaders;
import com.elrinix.pco.models.organization.TeamOptions;
import com.elrinix.pco.models.people.ConnectedPeople;
import com.elrinix.pco.models.people.ConnectedPerson;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;
import com.elrinix.pco.models.properties.Tag;
import com.elrinix.pco.models.properties.TagGroup;
import com.elrinix.pco.models.properties.TagGroups;
import com.elrinix.pco.parsing.SharedParser;
import com.elrinix.pco.parsing.organization.OrganizationParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only its client, its parsers and a log tag. None of these is reassigned after
 * construction, so no method carries state from one call to the next.
 */
public class OnlineOrganizationApi extends BaseApi implements OrganizationApi {

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private String logTag = getClass().getName();

    private ApiClient apiClient;

    private OrganizationParser organizationParser;

    private SharedParser sharedParser;

    /**
     * The constructor checks none of the arguments for null; a null one only fails when a method
     * first uses it.
     */
    public OnlineOrganizationApi(ApiClient apiClient, OrganizationParser organizationParser, SharedParser sharedParser) {
        this.apiClient = apiClient;
        this.organizationParser = organizationParser;
        this.sharedParser = sharedParser;
    }

    /**
     * Pages through tag groups starting at initialUrl and turns each group into a CustomField
     * whose options are the group's tags. The result list is created only when a page holds at
     * least one group, so no groups at all yields null rather than an empty list. A failed request
     * also yields null and drops the pages already read. A null parse ends the loop but keeps what
     * was collected.
     */
    private List<CustomField> fetchTagGroupCustomFields(Context context, String initialUrl) {
        BaseModelContainer<TagGroup> tagGroups = new TagGroups();
        tagGroups.setNextLink(initialUrl);
        List<CustomField> tagGroupCustomFields = null;
        while (tagGroups != null && tagGroups.getNextLink() != null) {
            String response = null;
            try {
                response = apiClient.get(context, tagGroups.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get tag groups: " + e.getMessage(), e);
            }
            if (response != null) {
                tagGroups = sharedParser.parseTagGroups(response);
                if (tagGroups != null && tagGroups.getDataItemList().size() > 0) {
                    if (tagGroupCustomFields == null) {
                        tagGroupCustomFields = new ArrayList<>();
                    }
                    for (TagGroup tagGroup : tagGroups.getDataItemList()) {
                        CustomField tagCustomField = new CustomField();
                        tagCustomField.setId(tagGroup.getId());
                        tagCustomField.setName(tagGroup.getName());
                        tagCustomField.setAllowMultipleSelections(tagGroup.isAllowMultipleSelections());
                        // The group's folder name becomes the field's ministry group name, and its
                        // parent id becomes the organization id.
                        tagCustomField.setMinistryGroupName(tagGroup.getServiceTypeFolderName());
                        tagCustomField.setItemType(tagGroup.getTagsFor());
                        tagCustomField.setRequired(tagGroup.isRequired());
                        tagCustomField.setOrganizationId(tagGroup.getParentId());
                        tagGroupCustomFields.add(tagCustomField);
                        // Each tag becomes an option carrying both the group id and the group's
                        // item type, so an option can be matched to its field on its own. For
                        // example, group 12 with tags 40 and 41 yields field 12 with options 40
                        // and 41, each pointing at field 12.
                        for (Tag tagGroupTag: tagGroup.getTags()) {
                            Option tagCustomFieldOption = new Option();
                            tagCustomFieldOption.setId(tagGroupTag.getId());
                            tagCustomFieldOption.setName(tagGroupTag.getName());
                            tagCustomFieldOption.setItemType(tagGroup.getTagsFor());
                            tagCustomFieldOption.setCustomFieldId(tagGroup.getId());
                            tagCustomField.getOptions().add(tagCustomFieldOption);
                        }
                    }
                }
            } else {
                // the request failed
                tagGroupCustomFields = null;
                // Clearing the container as well as the list is what stops the while loop;
                // otherwise the old next link would be requested again on every pass.
                tagGroups = null;
            }
        }
        return tagGroupCustomFields;
    }

    /**
     * POSTs an empty JSON body to the identifier URL built from userId. Returns the raw reply
     * body, or null when the request throws; the caller does the parsing.
     */
    private String fetchZendeskEncryptedIdentifier(Context context, int userId) {
        String response = null;
        try {
            String url = String.format(Locale.US, OrganizationApiConstants.getGenerateIdentifierUrl(), userId);
            response = apiClient.post(context, url, ApiUtils.getInstance().getEmptyJson(), "application/json", "application/json").responseData;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get Zendesk encrypted user identifier: " + e.getMessage(), e);
        }
        return response;
    }

    /**
     * Collects every attachment page for the service type. Unlike the category loops below, a
     * failed request keeps the pages already read, and the list is never reassigned, so the method
     * returns a possibly empty list and never null. getServiceType relies on this when it adds the
     * result without a null check.
     */
    private List<Attachment> getServiceTypeAttachments(int serviceTypeId, Context context) {
        List<Attachment> attachments = new ArrayList<>();
        BaseModelContainer<Attachment> planAttachments = new Attachments();
        String initialUrl = String.format(Locale.US, OrganizationApiConstants.getAttachmentsUrl(), serviceTypeId);
        planAttachments.setNextLink(initialUrl);
        while (planAttachments != null && planAttachments.getNextLink() != null) {
            String response = null;
            try {
                response = apiClient.get(context, planAttachments.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get service type attachments: " + e.getMessage(), e);
            }
            if (response != null) {
                planAttachments = sharedParser.parseAttachments(response);
                if (planAttachments != null) {
                    for (Attachment attachment : planAttachments.getDataItemList()) {
                        attachments.add(attachment);
                    }
                }
            } else {
                planAttachments = null;
            }
        }
        return attachments;
    }

    /**
     * Pages through either folders or service types, depending on initialUrl, and returns every
     * item read. A failed request ends the loop but keeps earlier pages, so the list is never
     * null, only possibly partial or empty.
     */
    private List<ServiceType> fetchServiceTypes(Context context, String initialUrl) {
        List<ServiceType> serviceTypeList = new ArrayList<>();
        BaseModelContainer<ServiceType> serviceTypes = new ServiceTypes();
        serviceTypes.setNextLink(initialUrl);
        while (serviceTypes != null && serviceTypes.getNextLink() != null) {
            String response = null;
            try {
                response = apiClient.get(context, serviceTypes.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get service types: " + e.getMessage(), e);
            }
            if (response != null) {
                serviceTypes = organizationParser.parseServiceTypes(response);
                if (serviceTypes != null) {
                    serviceTypeList.addAll(serviceTypes.getDataItemList());
                    // The container's next link goes through ApiUtils.fixNextLink before the loop
                    // condition reads it as the next URL.
                    ApiUtils.getInstance().fixNextLink(serviceTypes);
                }
            } else {
                serviceTypes = null;
            }
        }
        return serviceTypeList;
    }

    /**
     * Reads the organization from the services base URL. When asked, it also builds the
     * organization's tree from two flat lists, folders and service types, each fetched through
     * fetchServiceTypes. Returns null if the first request fails or the parse yields null.
     * Failures while fetching the tree only leave it partial.
     */
    @Override
    public Organization getOrganization(Context context, boolean includeServiceTypeTree) {
        Organization organization = null;
        String response = null;
        try {
            response = apiClient.get(context, OrganizationApiConstants.getServicesBaseUrl()).responseData;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get organization: " + e.getMessage(), e);
        }
        if (response != null) {
            organization = organizationParser.parseOrganization(response);
            if (organization != null && includeServiceTypeTree) {
                List<ServiceType> folders = fetchServiceTypes(context, OrganizationApiConstants.getFoldersUrl());
                List<ServiceType> serviceTypes = fetchServiceTypes(context, OrganizationApiConstants.getServiceTypesUrl());

                // Each service type goes under the first folder whose id equals its parent id. A
                // type whose parent id matches no folder and is not 0 appears nowhere in the tree.
                for (ServiceType serviceType : serviceTypes) {
                    for (ServiceType folder : folders) {
                        if (folder.getId() == serviceType.getParentId()) {
                            folder.getServiceTypes().add(serviceType);
                            break;
                        }
                    }
                }
                // Folders nest by the same id-to-parent match, in folder-list order, and every
                // matching folder gets the child rather than only the first. Example: folder 5
                // (parent 0), folder 7 (parent 5) and service type 9 (parent 7) put 9 under 7 and
                // 7 under 5.
                for (ServiceType folder1 : folders) {
                    for (ServiceType folder2 : folders) {
                        if (folder1.getId() == folder2.getParentId()) {
                            folder1.getServiceTypes().add(folder2);
                        }
                    }
                }
                // Only items with parent id 0 become top-level, folders first and then service
                // types. In the example only folder 5 is added to the organization, and 7 and 9
                // are reached through it.
                for (ServiceType folder : folders) {
                    if (folder.getParentId() == 0) {
                        organization.getServiceTypes().add(folder);
                    }
                }
                for (ServiceType serviceType : serviceTypes) {
                    if (serviceType.getParentId() == 0) {
                        organization.getServiceTypes().add(serviceType);
                    }
                }
            }
        }
        return organization;
    }

    /**
     * Reads data.attributes.encrypted_identifier from the reply. Returns null when the request
     * failed, or when the body is not JSON or lacks that path; in that case the JSONException is
     * logged.
     */
    @Override
    public String getZendeskEncryptedUserIdentifier(Context context, int userId) {
        String json = fetchZendeskEncryptedIdentifier(context, userId);
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                JSONObject attributesObject = dataObject.getJSONObject("attributes");
                return attributesObject.getString("encrypted_identifier");
            } catch (JSONException e) {
                Log.e(logTag, "Error executing request to get Zendesk encrypted user identifier: " + e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * POSTs an empty JSON body and parses the reply only when ApiUtils counts the status as a
     * success. Otherwise, or if anything in the call throws, the result is null.
     */
    @Override
    public TeamOptions getTeamOptions(Context context) {
        TeamOptions teamOptions = null;
        try {
            String url = String.format(Locale.US, OrganizationApiConstants.getTeamOptionsUrl());
            ApiResponseWithStatus response = apiClient.post(context, url, ApiUtils.getInstance().getEmptyJson(), "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(response.responseCode)) {
                teamOptions = organizationParser.parseTeamOptions(response.responseData);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error getting team options: " + e.getMessage(), e);
        }
        return teamOptions;
    }


    /**
     * Fetches one service type from its time preferences URL, then optionally fills three child
     * lists, each from its own paged requests. A category list that comes back null after a failed
     * request is skipped, and the service type is still returned. Returns null only when the first
     * request fails or its parse yields null.
     */
    @Override
    public ServiceType getServiceType(int serviceTypeId, boolean fetchAttachments, boolean fetchPersonCategories, boolean fetchPlanNoteCategories, Context context) {
        ServiceType serviceType = null;
        String response = null;
        try {
            String url = String.format(Locale.US, OrganizationApiConstants.getServiceTypeTimePreferencesUrl(), serviceTypeId);
            response = apiClient.get(context, url).responseData;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get service type: " + e.getMessage(), e);
        }
        if (response != null) {
            serviceType = organizationParser.parseServiceType(response);
            if (serviceType != null) {
                if (fetchPersonCategories) {
                    List<PlanPersonCategory> planPersonCategories = getPlanPersonCategories(serviceTypeId, context);
                    if (planPersonCategories != null) {
                        serviceType.getPlanPersonCategories().addAll(planPersonCategories);
                    }
                }

                if (fetchPlanNoteCategories) {
                    List<PlanNoteCategory> planNoteCategories = getPlanNoteCategories(serviceTypeId, context);
                    if (planNoteCategories != null) {
                        serviceType.getPlanNoteCategories().addAll(planNoteCategories);
                    }
                }

                // No null check is needed here because getServiceTypeAttachments always returns a
                // list, at worst empty.
                if (fetchAttachments) {
                    List<Attachment> attachments = getServiceTypeAttachments(serviceTypeId, context);
                    serviceType.getAttachments().addAll(attachments);
                }
            }
        }
        return serviceType;
    }

    /**
     * Media tag groups as custom fields. As with the person, arrangement and song getters, the
     * result is null when there are no groups or a request fails.
     */
    @Override
    public List<CustomField> getMediaCustomFields(Context context) {
        return fetchTagGroupCustomFields(
                context,
                OrganizationApiConstants.getMediaTagGroupsUrl()
        );
    }

    /**
     * Removes the push registration named by registrationToken, sending the request with the
     * supplied token set instead of the client's default. Returns the HTTP status, or 0 if
     * encoding, building or sending the request throws.
     */
    @Override
    public int unregisterPushNotifications(Context context, String registrationToken, String accessToken, String tokenSecret, String refreshToken) {
        int responseCode = 0;
        try {
            // The registration token is URL-encoded as UTF-8 because it is inserted into the URL
            // itself.
            String url = String.format(Locale.US, OrganizationApiConstants.getPushDeviceUrl(), URLEncoder.encode(registrationToken, "UTF-8"));
            String json = organizationParser.buildAppRelationshipRequest("YOUR_APP_ID");
            responseCode = apiClient.deleteWithBody(context, url, json, "application/json", "application/json", accessToken, tokenSecret, refreshToken).responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to unregister for push notifications: " + e.getMessage(), e);
        }

        return responseCode;
    }

    /**
     * POSTs an empty body to the switch-account URL for personId. It parses an access token only
     * when the status counts as a success and a body came back.
     */
    @Override
    public AccessToken getLinkedAccountAccessToken(Context context, int personId) {
        AccessToken accessToken = null;
        String response = null;
        int responseCode = 0;
        try {
            String url = String.format(Locale.US, OrganizationApiConstants.getSwitchAccountUrl(), personId);
            ApiResponseWithStatus responseWithStatus = apiClient.post(context, url, ApiUtils.getInstance().getEmptyJson(), "application/json", "application/json");
            response = responseWithStatus.responseData;
            responseCode = responseWithStatus.responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get linked account access token: " + e.getMessage(), e);
        }
        // A thrown request leaves the body null, so parsing is skipped on that path whatever
        // isSuccessCode says about 0.
        if (ApiUtils.getInstance().isSuccessCode(responseCode) && response != null) {
            accessToken = organizationParser.parseAccessToken(response);
        }

        return accessToken;
    }


    /**
     * Reads a single team by service type id and team id. Returns null when the request throws or
     * the body is null; otherwise it returns whatever the parser gives.
     */
    @Override
    public PlanPersonCategory getPlanPersonCategory(int serviceTypeId, int planPersonCategoryId, Context context) {
        PlanPersonCategory planPersonCategory = null;
        String response = null;
        try {
            String url = String.format(Locale.US, OrganizationApiConstants.getTeamUrl(), serviceTypeId, planPersonCategoryId);
            response = apiClient.get(context, url).responseData;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get team: " + e.getMessage(), e);
        }
        if (response != null) {
            planPersonCategory = organizationParser.parsePlanPersonCategory(response);
        }
        return planPersonCategory;
    }

    /**
     * Person tag groups as custom fields, with the same null-on-none-or-failure result as
     * fetchTagGroupCustomFields.
     */
    @Override
    public List<CustomField> getPersonCustomFields(Context context) {
        return fetchTagGroupCustomFields(
                context,
                OrganizationApiConstants.getPersonTagGroupsUrl()
        );
    }

    /**
     * Pages through the plan note categories of a service type. Returns an empty list when there
     * are none, but null when any request fails, and the pages already read are discarded.
     * getServiceType checks for that null before merging.
     */
    public List<PlanNoteCategory> getPlanNoteCategories(int serviceTypeId, Context context) {
        List<PlanNoteCategory> planNoteCategories = new ArrayList<>();
        BaseModelContainer<PlanNoteCategory> planNoteCategoryContainer = new PlanNoteCategories();
        String initialUrl = String.format(Locale.US, OrganizationApiConstants.getPlanNoteCategoriesUrl(), serviceTypeId);
        planNoteCategoryContainer.setNextLink(initialUrl);
        while (planNoteCategoryContainer != null && planNoteCategoryContainer.getNextLink() != null) {
            String response = null;
            try {
                response = apiClient.get(context, planNoteCategoryContainer.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get plan note categories: " + e.getMessage(), e);
            }
            if (response != null) {
                planNoteCategoryContainer = organizationParser.parsePlanNoteCategories(response);
                if (planNoteCategoryContainer != null) {
                    for (PlanNoteCategory planNoteCategory : planNoteCategoryContainer.getDataItemList()) {
                        planNoteCategories.add(planNoteCategory);
                    }
                }
            } else {
                // Nulling the container ends the loop. Nulling the list lets the caller tell a
                // failure from an empty result.
                planNoteCategories = null;
                planNoteCategoryContainer = null;
            }
        }
        return planNoteCategories;
    }

    /**
     * Reads the leaders of one team page by page. Returns an empty list when there are none and
     * null when any request fails.
     */
    @Override
    public List<TeamLeader> getTeamLeaders(int serviceTypeId, int planPersonCategoryId, Context context) {
        List<TeamLeader> planPersonCategoryTeamLeaders = new ArrayList<>();
        BaseModelContainer<TeamLeader> teamLeaderContainer = new TeamLeaders();
        String initialUrl = String.format(Locale.US, OrganizationApiConstants.getTeamLeadersUrl(), serviceTypeId, planPersonCategoryId);
        teamLeaderContainer.setNextLink(initialUrl);
        while (teamLeaderContainer != null && teamLeaderContainer.getNextLink() != null) {
            String response = null;
            try {
                response = apiClient.get(context, teamLeaderContainer.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get team leaders: " + e.getMessage(), e);
            }
            if (response != null) {
                teamLeaderContainer = organizationParser.parseTeamLeaders(response);
                if (teamLeaderContainer != null) {
                    for (TeamLeader teamLeader : teamLeaderContainer.getDataItemList()) {
                        planPersonCategoryTeamLeaders.add(teamLeader);
                    }
                }
            } else {
                planPersonCategoryTeamLeaders = null;
                teamLeaderContainer = null;
            }
        }
        return planPersonCategoryTeamLeaders;
    }

    /**
     * Reads a service type's plan templates page by page. Returns an empty list when there are
     * none and null on any failed request.
     */
    @Override
    public List<PlanTemplate> getPlanTemplates(int serviceTypeId, Context context) {
        List<PlanTemplate> planTemplates = new ArrayList<>();
        BaseModelContainer<PlanTemplate> planTemplateContainer = new PlanTemplates();
        String initialUrl = String.format(Locale.US, OrganizationApiConstants.getPlanTemplatesUrl(), serviceTypeId);
        planTemplateContainer.setNextLink(initialUrl);
        while (planTemplateContainer != null && planTemplateContainer.getNextLink() != null) {
            String response = null;
            try {
                response = apiClient.get(context, planTemplateContainer.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get plan templates: " + e.getMessage(), e);
            }
            if (response != null) {
                planTemplateContainer = organizationParser.parsePlanTemplates(response);
                if (planTemplateContainer != null) {
                    for (PlanTemplate planTemplate : planTemplateContainer.getDataItemList()) {
                        planTemplates.add(planTemplate);
                    }
                }
            } else {
                planTemplates = null;
                planTemplateContainer = null;
            }
        }
        return planTemplates;
    }

    /**
     * Arrangement tag groups as custom fields. The result is null when there are none or a request
     * fails.
     */
    @Override
    public List<CustomField> getArrangementCustomFields(Context context) {

        return fetchTagGroupCustomFields(
                context,
                OrganizationApiConstants.getArrangementTagGroupsUrl()
        );
    }

    /**
     * Reads the service type's non-deleted teams, then reads its extended teams and marks every
     * team whose id appears there as archived. The second pass runs only when the first returned
     * at least one team. Example: teams 1, 2 and 3 with extended teams 2 and 8 leave team 2
     * archived; 8 matches no team and is ignored.
     */
    @Override
    public List<PlanPersonCategory> getPlanPersonCategories(int serviceTypeId, Context context) {
        List<PlanPersonCategory> planPersonCategories = new ArrayList<>();
        BaseModelContainer<PlanPersonCategory> planPersonCategoryContainer = new PlanPersonCategories();
        String initialUrl = String.format(Locale.US, OrganizationApiConstants.getNotDeletedTeamsUrl(), serviceTypeId);
        planPersonCategoryContainer.setNextLink(initialUrl);
        while (planPersonCategoryContainer != null && planPersonCategoryContainer.getNextLink() != null) {
            String response = null;
            try {
                response = apiClient.get(context, planPersonCategoryContainer.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get teams: " + e.getMessage(), e);
            }
            if (response != null) {
                planPersonCategoryContainer = organizationParser.parsePlanPersonCategories(response);
                if (planPersonCategoryContainer != null) {
                    for (PlanPersonCategory planPersonCategory : planPersonCategoryContainer.getDataItemList()) {
                        planPersonCategories.add(planPersonCategory);
                    }
                }
            } else {
                // A failure here returns null and skips the archive pass entirely.
                planPersonCategories = null;
                planPersonCategoryContainer = null;
            }
        }

        if (planPersonCategories != null && planPersonCategories.size() > 0) {
            List<ExtendedTeam> extendedTeams = new ArrayList<>();
            BaseModelContainer<ExtendedTeam> extendedTeamContainer = new ExtendedTeams();
            String initialArchivedUrl = String.format(Locale.US, OrganizationApiConstants.getExtendedTeamsUrl(), serviceTypeId);
            extendedTeamContainer.setNextLink(initialArchivedUrl);
            while (extendedTeamContainer != null && extendedTeamContainer.getNextLink() != null) {
                String response = null;
                try {
                    response = apiClient.get(context, extendedTeamContainer.getNextLink()).responseData;
                } catch (Exception e) {
                    Log.e(logTag, "Error executing request to get archived teams: " + e.getMessage(), e);
                }
                if (response != null) {
                    extendedTeamContainer = organizationParser.parseExtendedTeams(response);
                    if (extendedTeamContainer != null) {
                        for (ExtendedTeam extendedTeam : extendedTeamContainer.getDataItemList()) {
                            extendedTeams.add(extendedTeam);
                        }
                    }
                } else {
                    // If the extended teams cannot be read, every team is left unarchived, but the
                    // full team list is still returned.
                    extendedTeams = null;
                    extendedTeamContainer = null;
                }
            }
            // if there are archived extended teams, mark the corresponding plan person categories as archived
            if (extendedTeams != null && extendedTeams.size() > 0) {
                for (ExtendedTeam extendedTeam : extendedTeams) {
                    for (PlanPersonCategory planPersonCategory : planPersonCategories) {
                        // The break stops at the first team with a matching id, so a later team
                        // with the same id keeps its flag.
                        if (planPersonCategory.getId() == extendedTeam.getId()) {
                            planPersonCategory.setArchived(true);
                            break;
                        }
                    }
                }
            }
        }

        return planPersonCategories;
    }

    /**
     * Reads a service type's plan item note categories page by page. Returns an empty list when
     * there are none and null when any request fails.
     */
    @Override
    public List<PlanItemNoteCategory> getPlanItemNoteCategories(int serviceTypeId, Context context) {
        List<PlanItemNoteCategory> planItemNoteCategories = new ArrayList<>();
        BaseModelContainer<PlanItemNoteCategory> planItemNoteCategoryContainer = new PlanItemNoteCategories();
        String initialUrl = String.format(Locale.US, OrganizationApiConstants.getItemNoteCategoriesUrl(), serviceTypeId);
        planItemNoteCategoryContainer.setNextLink(initialUrl);
        while (planItemNoteCategoryContainer != null && planItemNoteCategoryContainer.getNextLink() != null) {
            String response = null;
            try {
                response = apiClient.get(context, planItemNoteCategoryContainer.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get plan item note categories: " + e.getMessage(), e);
            }
            if (response != null) {
                planItemNoteCategoryContainer = organizationParser.parsePlanItemNoteCategories(response);
                if (planItemNoteCategoryContainer != null) {
                    for (PlanItemNoteCategory planItemNoteCategory : planItemNoteCategoryContainer.getDataItemList()) {
                        planItemNoteCategories.add(planItemNoteCategory);
                    }
                }
            } else {
                planItemNoteCategories = null;
                planItemNoteCategoryContainer = null;
            }
        }
        return planItemNoteCategories;
    }


    /**
     * Reads the people connected to personId and maps each one to a LinkedAccount holding an id, a
     * display name and organization details. Returns null on any failed request and an empty list
     * when there are none.
     */
    @Override
    public List<LinkedAccount> getLinkedAccounts(Context context, int personId) {
        List<LinkedAccount> linkedAccounts = new ArrayList<>();
        BaseModelContainer<ConnectedPerson> peopleContainer = new ConnectedPeople();
        String initialUrl = String.format(Locale.US, OrganizationApiConstants.getConnectedPeopleUrl(), personId);
        peopleContainer.setNextLink(initialUrl);
        while (peopleContainer != null && peopleContainer.getNextLink() != null) {
            String response = null;
            try {
                response = apiClient.get(context, peopleContainer.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get connected people: " + e.getMessage(), e);
            }
            if (response != null) {
                peopleContainer = organizationParser.parseConnectedPeople(response);
                if (peopleContainer != null) {
                    for (ConnectedPerson connectedPerson : peopleContainer.getDataItemList()) {
                        LinkedAccount linkedAccount = new LinkedAccount();
                        linkedAccount.setId(connectedPerson.getId());
                        // Joins first and last name with a single space, but only when both are
                        // non-empty. Ann and Lee give "Ann Lee", Ann alone gives "Ann", Lee alone
                        // gives "Lee", and neither gives an empty string.
                        StringBuilder name = new StringBuilder();
                        if (!TextUtils.isEmpty(connectedPerson.getFirstName())) {
                            name.append(connectedPerson.getFirstName());
                        }
                        if (!TextUtils.isEmpty(connectedPerson.getLastName())) {
                            if (name.length() > 0) {
                                name.append(" ");
                            }
                            name.append(connectedPerson.getLastName());
                        }
                        linkedAccount.setName(name.toString());
                        linkedAccount.setOrganizationId(connectedPerson.getOrganizationId());
                        linkedAccount.setOrganizationName(connectedPerson.getOrganizationName());
                        linkedAccounts.add(linkedAccount);
                    }
                }
            } else {
                linkedAccounts = null;
                peopleContainer = null;
            }
        }
        return linkedAccounts;
    }

    /**
     * Returns the status and body exactly as received, whatever the status; the wrapper is null
     * only when encoding or the request throws. The id is URL-encoded because it is inserted into
     * the URL.
     */
    @Override
    public ApiResponseWrapper markNotificationRead(Context context, String notificationId) {
        ApiResponseWrapper responseWrapper = null;
        try {
            String url = String.format(Locale.US, OrganizationApiConstants.getMarkNotificationReadUrl(), URLEncoder.encode(notificationId, "UTF-8"));
            ApiResponseWithStatus responseWithStatus = apiClient.post(context, url, ApiUtils.getInstance().getEmptyJson(), "application/json", "application/json");
            responseWrapper = new ApiResponseWrapper(responseWithStatus.responseCode, responseWithStatus.responseData);
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to mark notification read: " + e.getMessage(), e);
        }
        return responseWrapper;
    }

    /**
     * Registers the device token with the client's default credentials and returns the status and
     * body. The result is null if building the body or sending the request throws.
     */
    @Override
    public ApiResponseWrapper registerPushNotifications(Context context, String token) {
        ApiResponseWrapper responseWrapper = null;
        try {
            String url = OrganizationApiConstants.getPushDevicesUrl();
            String json = organizationParser.buildDeviceRegistrationRequest(token, "YOUR_APP_ID");
            ApiResponseWithStatus responseWithStatus = apiClient.post(context, url, json, "application/json", "application/json");
            responseWrapper = new ApiResponseWrapper(responseWithStatus.responseCode, responseWithStatus.responseData);
        } catch (Exception e) {
            Log.e(logTag, "Error executing request register for push notifications: " + e.getMessage(), e);
        }
        return responseWrapper;
    }

    /**
     * Sends the same registration body as registerPushNotifications, but through postWithToken
     * with the given token set, and keeps only the status code.
     */
    @Override
    public int registerChatPushDevice(Context context, String token, String accessToken, String tokenSecret, String refreshToken) {
        int responseCode = 0;
        try {
            String url = OrganizationApiConstants.getPushDevicesUrl();
            String json = organizationParser.buildDeviceRegistrationRequest(token, "YOUR_APP_ID");
            responseCode = apiClient.postWithToken(context, url, json, "application/json", "application/json", accessToken, tokenSecret, refreshToken).responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to register a chat account for push notifications: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * Sends one request covering all personIds with the subject and message, and returns the
     * status code, or 0 if anything throws. An empty id list is sent as given.
     */
    @Override
    public int sendPeopleEmail(Context context, ArrayList<Integer> personIds, String subject, String message) {
        int responseCode = 0;
        try {
            String url = OrganizationApiConstants.getSendPeopleEmailsUrl();
            String json = organizationParser.buildPeopleEmailsRequest(personIds, subject, message);
            responseCode = apiClient.post(context, url, json, "application/json", "application/json").responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to send people email: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * Song tag groups as custom fields. The result is null when there are none or a request fails.
     */
    @Override
    public List<CustomField> getSongCustomFields(Context context) {
        return fetchTagGroupCustomFields(
                context,
                OrganizationApiConstants.getSongTagGroupsUrl()
        );
    }

}
