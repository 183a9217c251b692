/*
 * Parses organization-related JSON responses into model objects and builds JSON request bodies for
 * emailing people, linking an app and registering a device. Each parse method hands its string to
 * the inherited parseSingle or parseList helper together with one of the injected ApiParser
 * instances, so the class holds no state beyond those parsers. The people-email body is produced
 * by serializing a PeopleEmails model with its parser. The app and device bodies are assembled by
 * hand as nested Gson JsonObject trees in a data / attributes / relationships layout, and they
 * come back as null when construction throws.
 */
package com.elrinix.pco.parsing.organization;

import com.google.gson.JsonObject;

import android.util.Log;

import com.elrinix.pco.models.organization.AccessToken;
import com.elrinix.pco.models.organization.AccessTokens;
import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.pco.models.organization.CategoryPositions;
import com.elrinix.pco.models.organization.ExtendedTeam;
import com.elrinix.pco.models.organization.ExtendedTeams;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.Organizations;
import com.elrinix.pco.models.organization.PlanItemNoteCategories;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;
import com.elrinix.pco.models.organization.PlanNoteCategories;
import com.elrinix.pco.models.organization.PlanNoteCategory;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.PlanTemplate;
import com.elrinix.pco.models.organization.PlanTemplates;
import com.elrinix.pco.models.organization.RegularServiceTime;
import com.elrinix.pco.models.organization.RegularServiceTimes;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.organization.TeamLeader;
import com.elrinix.pco.models.organization.TeamLeaders;
import com.elrinix.pco.models.organization.TeamOptions;
import com.elrinix.pco.models.organization.TeamOptionsContainer;
import com.elrinix.pco.models.people.ConnectedPeople;
import com.elrinix.pco.models.people.ConnectedPerson;
import com.elrinix.pco.models.people.PeopleEmails;
import com.elrinix.pco.models.people.PeopleEmailsContainer;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.parsing.BaseGsonApiParser;
import com.elrinix.pco.parsing.gsonapiparsers.ApiParser;

import java.util.ArrayList;

public class GsonOrganizationApiParser extends BaseGsonApiParser implements OrganizationParser {

    /**
     * getClass() names the runtime class, so a subclass logs under its own fully qualified name
     * rather than this one.
     */
    private String tag = getClass().getName();

    /**
     * Each field pairs a single-item model with its container type, so one parser can serve both
     * parseSingle and parseList, as serviceTypeParser and planPersonCategoryParser do.
     */
    private ApiParser<Organization, Organizations> organizationParser;
    private ApiParser<RegularServiceTime, RegularServiceTimes> regularServiceTimeParser;
    private ApiParser<ServiceType, ServiceTypes> serviceTypeParser;
    private ApiParser<PlanPersonCategory, PlanPersonCategories> planPersonCategoryParser;
    private ApiParser<CategoryPosition, CategoryPositions> categoryPositionParser;
    private ApiParser<PlanNoteCategory, PlanNoteCategories> planNoteCategoryParser;
    private ApiParser<PlanItemNoteCategory, PlanItemNoteCategories> planItemNoteCategoryParser;
    private ApiParser<ConnectedPerson, ConnectedPeople> connectedPersonParser;
    private ApiParser<AccessToken, AccessTokens> accessTokenParser;
    /**
     * In this class it is only used to serialize outgoing email requests, never to parse
     * responses.
     */
    private ApiParser<PeopleEmails, PeopleEmailsContainer> peopleEmailsParser;
    private ApiParser<TeamLeader, TeamLeaders> teamLeaderParser;
    private ApiParser<PlanTemplate, PlanTemplates> planTemplateParser;
    private ApiParser<ExtendedTeam, ExtendedTeams> extendedTeamParser;
    private ApiParser<TeamOptions, TeamOptionsContainer> teamOptionsParser;

    /**
     * Stores the injected parsers as given; no null checks are made here.
     */
    public GsonOrganizationApiParser(
            ApiParser<Organization, Organizations> organizationParser,
            ApiParser<RegularServiceTime, RegularServiceTimes> regularServiceTimeParser,
            ApiParser<ServiceType, ServiceTypes> serviceTypeParser,
            ApiParser<PlanPersonCategory, PlanPersonCategories> planPersonCategoryParser,
            ApiParser<CategoryPosition, CategoryPositions> categoryPositionParser,
            ApiParser<PlanNoteCategory, PlanNoteCategories> planNoteCategoryParser,
            ApiParser<PlanItemNoteCategory, PlanItemNoteCategories> planItemNoteCategoryParser,
            ApiParser<ConnectedPerson, ConnectedPeople> connectedPersonParser,
            ApiParser<AccessToken, AccessTokens> accessTokenParser,
            ApiParser<PeopleEmails, PeopleEmailsContainer> peopleEmailsParser,
            ApiParser<TeamLeader, TeamLeaders> teamLeaderParser,
            ApiParser<PlanTemplate, PlanTemplates> planTemplateParser,
            ApiParser<ExtendedTeam, ExtendedTeams> extendedTeamParser,
            ApiParser<TeamOptions, TeamOptionsContainer> teamOptionsParser
    ) {
        this.organizationParser = organizationParser;
        this.regularServiceTimeParser = regularServiceTimeParser;
        this.serviceTypeParser = serviceTypeParser;
        this.planPersonCategoryParser = planPersonCategoryParser;
        this.categoryPositionParser = categoryPositionParser;
        this.planNoteCategoryParser = planNoteCategoryParser;
        this.planItemNoteCategoryParser = planItemNoteCategoryParser;
        this.connectedPersonParser = connectedPersonParser;
        this.accessTokenParser = accessTokenParser;
        this.peopleEmailsParser = peopleEmailsParser;
        this.teamLeaderParser = teamLeaderParser;
        this.planTemplateParser = planTemplateParser;
        this.extendedTeamParser = extendedTeamParser;
        this.teamOptionsParser = teamOptionsParser;
    }

    @Override
    public Organization parseOrganization(String jsonString) {
        // parseSingle is used for one object and parseList for a collection; which JSON shape each
        // expects is decided by the inherited helpers.
        return parseSingle(jsonString, organizationParser);
    }

    @Override
    public ServiceType parseServiceType(String jsonString) {
        return parseSingle(jsonString, serviceTypeParser);
    }

    @Override
    public ServiceTypes parseServiceTypes(String jsonString) {
        // Shares serviceTypeParser with parseServiceType; only the inherited helper differs.
        return parseList(jsonString, serviceTypeParser);
    }

    @Override
    public PlanPersonCategory parsePlanPersonCategory(String jsonString) {
        return parseSingle(jsonString, planPersonCategoryParser);
    }

    @Override
    public PlanPersonCategories parsePlanPersonCategories(String jsonString) {
        return parseList(jsonString, planPersonCategoryParser);
    }

    @Override
    public CategoryPositions parseCategoryPositions(String jsonString) {
        return parseList(jsonString, categoryPositionParser);
    }

    @Override
    public PlanNoteCategories parsePlanNoteCategories(String jsonString) {
        return parseList(jsonString, planNoteCategoryParser);
    }

    @Override
    public PlanItemNoteCategories parsePlanItemNoteCategories(String jsonString) {
        return parseList(jsonString, planItemNoteCategoryParser);
    }

    @Override
    public ConnectedPeople parseConnectedPeople(String jsonString) {
        return parseList(jsonString, connectedPersonParser);
    }

    @Override
    public String buildPeopleEmailsRequest(ArrayList<Integer> recipientIds, String subjectText, String bodyText) {
        PeopleEmails peopleEmails = new PeopleEmails();
        peopleEmails.setMessage(bodyText);
        peopleEmails.setSubject(subjectText);
        if (recipientIds != null && recipientIds.size() > 0) {
            for (Integer recipientId : recipientIds) {
                Person person = new Person();
                person.setId(recipientId);
                // Relies on a new PeopleEmails already holding a people list to add to.
                peopleEmails.getPeople().add(person);
            }
        }
        // The email parser's toNode serializes the model with the type name "PeopleEmails", and
        // the node's string form becomes the request body.
        return peopleEmailsParser.toNode(peopleEmails, "PeopleEmails").toString();
    }

    @Override
    public AccessToken parseAccessToken(String jsonString) {
        return parseSingle(jsonString, accessTokenParser);
    }

    @Override
    public String buildAppRelationshipRequest(String appId) {
        String json = null;
        try {
            JsonObject rootNode = new JsonObject();
            JsonObject dataNode = new JsonObject();
            JsonObject attributesNode = new JsonObject();
            JsonObject relationshipsNode = new JsonObject();

            JsonObject appRelNode = new JsonObject();
            JsonObject appDetailsNode = new JsonObject();
            appDetailsNode.addProperty("id", appId);
            appDetailsNode.addProperty("type", "App");
            appRelNode.add("data", appDetailsNode);
            relationshipsNode.add("app", appRelNode);

            // dataNode is attached to the root before its children are added. This works because
            // JsonObject stores references, so later additions still appear in the output.
            rootNode.add("data", dataNode);
            dataNode.add("attributes", attributesNode);
            dataNode.add("relationships", relationshipsNode);

            // If anything above throws, the error is logged and json stays null, so callers must
            // handle a null body.
            json = rootNode.toString();
        } catch (Exception e) {
            Log.e(tag, "Error creating push notification registration request: " + e.getMessage(), e);
        }
        return json;
    }

    @Override
    public String buildDeviceRegistrationRequest(String token, String appId) {
        String json = null;
        try {
            JsonObject rootNode = new JsonObject();
            JsonObject dataNode = new JsonObject();
            JsonObject attributesNode = new JsonObject();
            JsonObject relationshipsNode = new JsonObject();

            // data
            dataNode.addProperty("type", "Device");

            // attributes
            attributesNode.addProperty("token", token);
            attributesNode.addProperty("platform", "firebase");
            // Boolean.FALSE is written as the JSON literal false rather than a string.
            attributesNode.addProperty("development", Boolean.FALSE);

            JsonObject appRelNode = new JsonObject();
            JsonObject appDetailsNode = new JsonObject();
            // The app id is added as a string property, so it is quoted in the JSON even when it
            // holds only digits.
            appDetailsNode.addProperty("id", appId);
            appDetailsNode.addProperty("type", "App");
            appRelNode.add("data", appDetailsNode);
            relationshipsNode.add("app", appRelNode);

            rootNode.add("data", dataNode);
            dataNode.add("attributes", attributesNode);
            dataNode.add("relationships", relationshipsNode);

            json = rootNode.toString();
        } catch (Exception e) {
            Log.e(tag, "Error creating push notification registration request: " + e.getMessage(), e);
        }
        // Returns null when building fails, as in buildAppRelationshipRequest.
        return json;
    }

    @Override
    public TeamOptions parseTeamOptions(String jsonString) {
        // Team options arrive as one object and are parsed with parseSingle, although the parser's
        // container type is TeamOptionsContainer.
        return parseSingle(jsonString, teamOptionsParser);
    }

    @Override
    public PlanTemplates parsePlanTemplates(String jsonString) {
        return parseList(jsonString, planTemplateParser);
    }

    @Override
    public TeamLeaders parseTeamLeaders(String jsonString) {
        return parseList(jsonString, teamLeaderParser);
    }

    @Override
    public ExtendedTeams parseExtendedTeams(String jsonString) {
        return parseList(jsonString, extendedTeamParser);
    }
}
