/*
 * Declares the organization parsing contract: the parse methods turn a JSON response string into
 * an organization model or container, and the build methods return JSON request bodies as strings.
 * GsonOrganizationApiParser implements it by delegating parsing to injected ApiParser instances
 * and assembling the request bodies with Gson.
 */
package com.elrinix.pco.parsing.organization;

import com.elrinix.pco.models.organization.AccessToken;
import com.elrinix.pco.models.organization.CategoryPositions;
import com.elrinix.pco.models.organization.ExtendedTeams;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.PlanItemNoteCategories;
import com.elrinix.pco.models.organization.PlanNoteCategories;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.PlanTemplates;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.organization.TeamLeaders;
import com.elrinix.pco.models.organization.TeamOptions;
import com.elrinix.pco.models.people.ConnectedPeople;

import java.util.ArrayList;

public interface OrganizationParser {

	Organization parseOrganization(String jsonString);

	ServiceType parseServiceType(String jsonString);

	ServiceTypes parseServiceTypes(String jsonString);

	PlanPersonCategory parsePlanPersonCategory(String jsonString);

	PlanPersonCategories parsePlanPersonCategories(String jsonString);

	CategoryPositions parseCategoryPositions(String jsonString);

    PlanNoteCategories parsePlanNoteCategories(String jsonString);

    PlanItemNoteCategories parsePlanItemNoteCategories(String jsonString);

    ConnectedPeople parseConnectedPeople(String jsonString);

	/**
	 * The implementation returns a serialized PeopleEmails with subject, body and one id-only
	 * Person per recipient id.
	 */
	String buildPeopleEmailsRequest(ArrayList<Integer> recipientIds, String subjectText, String bodyText);

	AccessToken parseAccessToken(String jsonString);

	/**
	 * The implementation returns a Device request holding the token, platform and development flag
	 * plus an app relationship, or null if building it throws.
	 */
	String buildDeviceRegistrationRequest(String token, String appId);

    String buildAppRelationshipRequest(String appId);

    TeamLeaders parseTeamLeaders(String jsonString);

    ExtendedTeams parseExtendedTeams(String jsonString);

    TeamOptions parseTeamOptions(String jsonString);

    PlanTemplates parsePlanTemplates(String jsonString);
}
