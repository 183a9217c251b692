/*
 * Turns a JSON:API response for NextUp resources into NextUp models and fills in eight kinds of
 * related resource through injected parsers. The constructor ties each relationship name to a type
 * name and a parser. attachContainer appends the to-many names to the NextUp's lists, three of
 * which sit inside its team info, and linkRelated sets the three to-one names. attachIncluded then
 * copies full included records onto the entries whose ids match, so for it to have any effect
 * those entries, and for the to-one branches the fields themselves, must already be in place.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.people.NextUp;
import com.elrinix.pco.models.people.NextUps;
import com.elrinix.pco.models.people.Schedule;
import com.elrinix.pco.models.people.Schedules;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItems;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.models.plans.PlanPositions;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.models.plans.Plans;

@SuppressWarnings("unchecked")
public class NextUpApiStreamParser extends BaseApiStreamParser<NextUp, NextUps> {

    public NextUpApiStreamParser(ApiParser<PlanItem, PlanItems> planItemParser,
                                 ApiParser<PlanPosition, PlanPositions> planPositionParser,
                                 ApiParser<PlanPerson, PlanPeople> planPersonParser,
                                 ApiParser<PlanPersonCategory, PlanPersonCategories> planPersonCategoryParser,
                                 ApiParser<Schedule, Schedules> scheduleParser,
                                 ApiParser<PlanTime, PlanTimes> planTimeParser,
                                 ApiParser<Plan, Plans> planParser,
                                 ApiParser<ServiceType, ServiceTypes> serviceTypeParser) {
        super(NextUp.class, NextUps.class);
        // The flag is true for the five relationships that attachContainer merges as lists and
        // false for the three that linkRelated sets as single models. When adding a relationship,
        // keep the flag, the name here and the string tested in those methods in step.
        registerParser("Item", "items", true, planItemParser);
        registerParser("NeededPosition", "needed_positions", true, planPositionParser);
        registerParser("PlanPerson", "plan_people", true, planPersonParser);
        // Relationship "teams" carries type name "Team" but goes to the PlanPersonCategory parser,
        // so attachIncluded matches these records under PlanPersonCategory.
        registerParser("Team", "teams", true, planPersonCategoryParser);
        registerParser("Schedule", "schedules", true, scheduleParser);
        registerParser("PlanTime", "time", false, planTimeParser);
        registerParser("Plan", "plan", false, planParser);
        registerParser("ServiceType", "service_type", false, serviceTypeParser);
    }

    @Override
    protected void attachIncluded(JsonApiDotOrgAware included, NextUp container) {
        if (included instanceof PlanItem) {
            for (PlanItem planItem : container.getPlanItems()) {
                if (planItem.idMatches(included)) {
                    planItem.copyFrom((PlanItem) included);
                }
            }
        } else if (included instanceof PlanPosition) {
            // Needed positions, plan people and teams are looked up in the team info object rather
            // than directly on the NextUp, mirroring where attachContainer put them.
            for (PlanPosition planPosition : container.getTeamInfo().getPlanPositions()) {
                if (planPosition.idMatches(included)) {
                    planPosition.copyFrom((PlanPosition) included);
                }
            }
        } else if (included instanceof PlanPerson) {
            for (PlanPerson planPerson : container.getTeamInfo().getPlanPeople()) {
                if (planPerson.idMatches(included)) {
                    planPerson.copyFrom((PlanPerson) included);
                }
            }
        } else if (included instanceof PlanPersonCategory) {
            for (PlanPersonCategory planPersonCategory : container.getTeamInfo().getPlanPersonCategories()) {
                if (planPersonCategory.idMatches(included)) {
                    planPersonCategory.copyFrom((PlanPersonCategory) included);
                }
            }
        } else if (included instanceof Schedule) {
            for (Schedule schedule : container.getSchedules()) {
                if (schedule.idMatches(included)) {
                    schedule.copyFrom((Schedule) included);
                }
            }
        } else if (included instanceof PlanTime) {
            // The to-one branches call idMatches on the current value directly, so getPlanTime,
            // getPlan and getServiceType must be non-null before an included model of that class
            // is handled.
            if (container.getPlanTime().idMatches(included)) {
                container.getPlanTime().copyFrom((PlanTime) included);
            }
        } else if (included instanceof Plan) {
            if (container.getPlan().idMatches(included)) {
                container.getPlan().copyFrom((Plan) included);
            }
        } else if (included instanceof ServiceType) {
            if (container.getServiceType().idMatches(included)) {
                container.getServiceType().copyFrom((ServiceType) included);
            }
        }
    }

    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware modelFromRelationship, NextUp container) {
        if ("time".equals(relationshipName)) {
            container.setPlanTime((PlanTime) modelFromRelationship);
        } else if ("plan".equals(relationshipName)) {
            container.setPlan((Plan) modelFromRelationship);
        } else if ("service_type".equals(relationshipName)) {
            container.setServiceType((ServiceType) modelFromRelationship);
        }
    }

    @Override
    protected void attachContainer(String containerName, ModelContainer sourceContainer, NextUp targetContainer) {
        if ("items".equals(containerName)) {
            targetContainer.getPlanItems().addAll(sourceContainer.getDataItemList());
        } else if ("needed_positions".equals(containerName)) {
            targetContainer.getTeamInfo().getPlanPositions().addAll(sourceContainer.getDataItemList());
        } else if ("plan_people".equals(containerName)) {
            targetContainer.getTeamInfo().getPlanPeople().addAll(sourceContainer.getDataItemList());
        } else if ("teams".equals(containerName)) {
            targetContainer.getTeamInfo().getPlanPersonCategories().addAll(sourceContainer.getDataItemList());
        } else if ("schedules".equals(containerName)) {
            targetContainer.getSchedules().addAll(sourceContainer.getDataItemList());
        }
    }
}
