/*
 * Declares the organization-level operations on service types and teams, tag-group custom fields,
 * linked accounts, push registration and notifications. OnlineOrganizationApi implements them over
 * HTTP and reports failure through null, empty lists or a status of 0 rather than exceptions.
 */
package com.elrinix.pco.api.organization;

import android.content.Context;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.models.organization.AccessToken;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.PlanTemplate;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.TeamLeader;
import com.elrinix.pco.models.organization.TeamOptions;
import com.elrinix.pco.models.properties.CustomField;

import java.util.ArrayList;
import java.util.List;

public interface OrganizationApi {
    /**
     * When includeServiceTypeTree is true, the returned organization also carries its folder and
     * service type tree.
     */
    Organization getOrganization(Context context, boolean includeServiceTypeTree);

    /**
     * Returns the identifier string already taken out of the JSON reply, or null.
     */
    String getZendeskEncryptedUserIdentifier(Context context, int userId);

    TeamOptions getTeamOptions(Context context);

    /**
     * Each true flag adds its own paged requests, so pass false for data the caller does not need.
     */
    ServiceType getServiceType(int serviceTypeId, boolean fetchAttachments, boolean fetchPersonCategories, boolean fetchPlanNoteCategories, Context context);

    /**
     * In the online implementation, this and the other custom-field getters return null, not an
     * empty list, when no matching tag groups exist.
     */
    List<CustomField> getMediaCustomFields(Context context);

    /**
     * Returns an HTTP status code, or 0 when no response was received.
     */
    int unregisterPushNotifications(Context context, String registrationToken, String accessToken, String tokenSecret, String refreshToken);

    AccessToken getLinkedAccountAccessToken(Context context, int personId);

    PlanPersonCategory getPlanPersonCategory(int serviceTypeId, int planPersonCategoryId, Context context);

    List<CustomField> getPersonCustomFields(Context context);

    List<PlanTemplate> getPlanTemplates(int serviceTypeId, Context context);

    List<CustomField> getArrangementCustomFields(Context context);

    /**
     * Teams that also appear in the extended-teams data come back marked archived.
     */
    List<PlanPersonCategory> getPlanPersonCategories(int serviceTypeId, Context context);

    List<PlanItemNoteCategory> getPlanItemNoteCategories(int serviceTypeId, Context context);

    /**
     * A null list means a request failed; an empty one means there are no connected people.
     */
    List<LinkedAccount> getLinkedAccounts(Context context, int personId);

    /**
     * A non-null wrapper does not mean success, so check its status code.
     */
    ApiResponseWrapper markNotificationRead(Context context, String notificationId);

    List<TeamLeader> getTeamLeaders(int serviceTypeId, int planPersonCategoryId, Context context);

    ApiResponseWrapper registerPushNotifications(Context context, String token);

    /**
     * Registers the device under the account whose tokens are given, which need not be the
     * signed-in one. Returns an HTTP status code, or 0 when no response was received.
     */
    int registerChatPushDevice(Context context, String token, String accessToken, String tokenSecret, String refreshToken);

    int sendPeopleEmail(Context context, ArrayList<Integer> personIds, String subject, String message);

    List<CustomField> getSongCustomFields(Context context);
}
