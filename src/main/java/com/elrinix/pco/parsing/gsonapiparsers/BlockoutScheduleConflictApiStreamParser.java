/*
 * Turns JSON:API resources for blockout schedule conflicts into BlockoutScheduleConflict models,
 * on top of BaseApiStreamParser. The constructor registers five parsers for related resources,
 * each under a type name and a relationship name. linkRelated then receives a related item by that
 * relationship name and copies only its id into the matching id field. parseAttribute reads one
 * attribute value per call from the shared JsonReader into the model, covering twelve known
 * attribute names.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.Organizations;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.people.BlockoutScheduleConflict;
import com.elrinix.pco.models.people.BlockoutScheduleConflicts;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class BlockoutScheduleConflictApiStreamParser extends BaseApiStreamParser<BlockoutScheduleConflict, BlockoutScheduleConflicts> {
    public BlockoutScheduleConflictApiStreamParser(ApiParser<Person, People> personParser,
                                                   ApiParser<ServiceType, ServiceTypes> serviceTypeParser,
                                                   ApiParser<Organization, Organizations> organizationParser,
                                                   ApiParser<PlanPerson, PlanPeople> planPersonParser,
                                                   ApiParser<Plan, Plans> planParser) {
        // Passes the model class and its collection class to the base parser, matching the two
        // type arguments of the class.
        super(BlockoutScheduleConflict.class, BlockoutScheduleConflicts.class);
        // The relationship name given here must match a string tested in linkRelated; a name that
        // matches no branch there leaves the model's id field unset.
        registerParser("Person", "person", false, personParser);
        registerParser("ServiceType", "service_type", false, serviceTypeParser);
        registerParser("Organization", "organization", false, organizationParser);
        registerParser("PlanPerson", "plan_person", false, planPersonParser);
        registerParser("Plan", "plan", false, planParser);
    }

    /**
     * The constant is compared first, so a null relationship name falls through every branch and
     * nothing is set. Each branch casts the item to the class registered for that name, so a
     * mismatched item throws ClassCastException. Only the related item's getId() value is kept,
     * for example a related Person's id becomes the conflict's personId.
     */
    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware item, BlockoutScheduleConflict blockoutScheduleConflict) {
        if ("person".equals(relationshipName)) {
            blockoutScheduleConflict.setPersonId(((Person) item).getId());
        } else if ("service_type".equals(relationshipName)) {
            blockoutScheduleConflict.setServiceTypeId(((ServiceType) item).getId());
        } else if ("organization".equals(relationshipName)) {
            blockoutScheduleConflict.setOrganizationId(((Organization) item).getId());
        } else if ("plan_person".equals(relationshipName)) {
            blockoutScheduleConflict.setPlanPersonId(((PlanPerson) item).getId());
        } else if ("plan".equals(relationshipName)) {
            blockoutScheduleConflict.setPlanId(((Plan) item).getId());
        }

    }

    /**
     * Called with the reader at the value of attributeName, and each branch must consume exactly
     * that one value so the reader is in step for the next name. Unknown names are handed, with
     * their name, to skipValue instead of being ignored. attributeName must not be null, because
     * equals is called on it.
     */
    @Override
    protected void parseAttribute(String attributeName, JsonReader jsonReader, BlockoutScheduleConflict item) throws IOException {
        if (attributeName.equals("can_accept_partial")) {
            // can_accept_partial is the only boolean here; every other attribute, dates and
            // sort_date included, is kept as a raw string.
            item.setCanAcceptPartial(BaseStreamParser.readBoolean(jsonReader));
        } else if (attributeName.equals("dates")) {
            item.setDates(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("organization_name")) {
            item.setOrganizationName(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("person_avatar")) {
            item.setPersonAvatar(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("person_name")) {
            item.setPersonName(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("position_display_times")) {
            item.setPositionDisplayTimes(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("service_type_name")) {
            item.setServiceTypeName(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("short_dates")) {
            item.setShortDates(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("sort_date")) {
            item.setSortDate(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("status")) {
            item.setStatus(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("team_name")) {
            item.setTeamName(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("team_position_name")) {
            item.setTeamPositionName(BaseStreamParser.readString(jsonReader));
        } else {
            BaseStreamParser.skipValue(jsonReader, attributeName);
        }
    }

}
