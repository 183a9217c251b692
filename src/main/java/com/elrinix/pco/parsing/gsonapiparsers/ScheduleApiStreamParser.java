/*
 * Reads Schedule resources from a JSON API stream, putting each known attribute onto the Schedule
 * and turning related resources into id fields. The constructor registers one parser per
 * relationship. Single relationships arrive in linkRelated and are reduced to ids, while the times
 * list arrives in attachContainer. Unrecognized attributes are skipped so the reader stays
 * positioned on the next name.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.Organizations;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.Schedule;
import com.elrinix.pco.models.people.Schedules;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses Schedule objects so that the the singular Schedule
 * goes into Schedules
 */

public class ScheduleApiStreamParser extends BaseApiStreamParser<Schedule, Schedules> {

    /**
     * Takes one parser per related type. The person parser serves both the person and the
     * responds_to_person relationships, and the Team type is parsed as a PlanPersonCategory.
     */
    public ScheduleApiStreamParser(ApiParser<Person, People> personApiDotOrgParser,
                                   ApiParser<ServiceType, ServiceTypes> serviceTypeApiDotOrgParser,
                                   ApiParser<Organization, Organizations> organizationApiDotOrgParser,
                                   ApiParser<PlanPerson, PlanPeople> planPersonApiDotOrgParser,
                                   ApiParser<Plan, Plans> planApiDotOrgParser,
                                   ApiParser<PlanTime, PlanTimes> planTimeApiDotOrgParser,
                                   ApiParser<PlanPersonCategory, PlanPersonCategories> teamApiDotOrgParser) {

        super(Schedule.class, Schedules.class);
        registerParser("Person", "person", false, personApiDotOrgParser);
        registerParser("ServiceType", "service_type", false, serviceTypeApiDotOrgParser);
        registerParser("Organization", "organization", false, organizationApiDotOrgParser);
        registerParser("PlanPerson", "plan_person", false, planPersonApiDotOrgParser);
        registerParser("Plan", "plan", false, planApiDotOrgParser);
        // This is the same Person parser as above under another relationship name, and that name
        // is what lets linkRelated store the id in respondsToId instead of personId.
        registerParser("Person", "responds_to_person", false, personApiDotOrgParser);
        // times is the only relationship registered with the true flag, and the only one handled
        // in attachContainer rather than linkRelated.
        registerParser("PlanTime", "times", true, planTimeApiDotOrgParser);
        registerParser("Team", "team", false, teamApiDotOrgParser);
    }

    /**
     * Chooses the id field by relationship name, not by object type, since person and
     * responds_to_person both carry a Person. Each cast assumes the parser registered for that
     * name produced the matching type, and throws ClassCastException otherwise. Names not listed
     * are ignored.
     */
    @Override
    protected void linkRelated(String relName, JsonApiDotOrgAware included, Schedule schedule) {

        if ("person".equals(relName)) {
            schedule.setPersonId(((Person)included).getId());
        } else if ("service_type".equals(relName)) {
            schedule.setServiceTypeId(((ServiceType)included).getId());
        } else if ("organization".equals(relName)) {
            schedule.setOrganizationId(((Organization)included).getId());
        } else if ("plan_person".equals(relName)) {
            schedule.setPlanPersonId(((PlanPerson)included).getId());
        } else if ("plan".equals(relName)) {
            schedule.setPlanId(((Plan)included).getId());
        } else if ("responds_to_person".equals(relName)) {
            schedule.setRespondsToId(((Person)included).getId());
        } else if ("team".equals(relName)) {
            schedule.setTeamId(((PlanPersonCategory)included).getId());
        }
    }

    /**
     * Replaces the schedule's time ids with the ids of every PlanTime in the container, so a
     * container with no items sets an empty list. The unchecked cast assumes the times parser
     * filled it with PlanTime objects.
     */
    @Override
    protected void attachContainer(String relName, ModelContainer models, Schedule schedule) {
        // times...
        if ("times".equals(relName)) {
            List<Integer> ids = new ArrayList<Integer>();
            for (PlanTime item : (List<PlanTime>) models.getDataItemList()) {
                ids.add(item.getId());
            }
            schedule.setTimeIds(ids);
        }
    }

    /**
     * Reads strings and booleans with the BaseStreamParser helpers according to the attribute
     * name, and names must match exactly, including case.
     */
    @Override
    protected void parseAttribute(String attrName, JsonReader reader, Schedule schedule) throws IOException {

        if (attrName.equals("status")) {
            schedule.setStatus(BaseStreamParser.readString(reader));
        } else if (attrName.equals("sort_date")) {
            // sort_date, dates and short_dates are kept as raw strings, with no date parsing.
            schedule.setSortDate(BaseStreamParser.readString(reader));
        } else if (attrName.equals("service_type_name")) {
            schedule.setServiceTypeName(BaseStreamParser.readString(reader));
        } else if (attrName.equals("person_name")) {
            schedule.setPersonName(BaseStreamParser.readString(reader));
        } else if (attrName.equals("team_name")) {
            schedule.setTeamName(BaseStreamParser.readString(reader));
        } else if (attrName.equals("team_position_name")) {
            schedule.setTeamPositionName(BaseStreamParser.readString(reader));
        } else if (attrName.equals("dates")) {
            schedule.setDates(BaseStreamParser.readString(reader));
        } else if (attrName.equals("short_dates")) {
            schedule.setShortDates(BaseStreamParser.readString(reader));
        } else if (attrName.equals("organization_name")) {
            schedule.setOrganizationName(BaseStreamParser.readString(reader));
        } else if (attrName.equals("organization_time_zone")) {
            schedule.setOrganizationTimeZone(BaseStreamParser.readString(reader));
        } else if (attrName.equals("organization_twenty_four_hour_time")) {
            // This is the first boolean attribute. The two plan visibility flags,
            // can_accept_partial and can_rehearse are also booleans, and every other attribute
            // here is read as a string.
            schedule.setOrganizationTwentyFourHourTime(BaseStreamParser.readBoolean(reader));
        } else if (attrName.equals("can_accept_partial")) {
            schedule.setCanAcceptPartial(BaseStreamParser.readBoolean(reader));
        } else if (attrName.equals("position_display_times")) {
            schedule.setPositionDisplayTimes(BaseStreamParser.readString(reader));
        } else if (attrName.equals("decline_reason")) {
            schedule.setDeclineReason(BaseStreamParser.readString(reader));
        } else if (attrName.equals("plan_visible")) {
            schedule.setPlanVisible(BaseStreamParser.readBoolean(reader));
        } else if (attrName.equals("plan_visible_to_me")) {
            schedule.setPlanVisibleToMe(BaseStreamParser.readBoolean(reader));
        } else if (attrName.equals("can_rehearse")) {
            schedule.setCanRehearse(BaseStreamParser.readBoolean(reader));
        } else {
            // Any other attribute value must still be consumed, or the reader would be left on the
            // value when the caller expects the next name.
            BaseStreamParser.skipValue(reader, attrName);
        }
    }
}
