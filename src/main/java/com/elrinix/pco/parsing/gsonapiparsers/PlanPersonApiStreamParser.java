/*
 * Maps plan-person records between JSON:API payloads and PlanPerson models in both directions.
 * When reading, parseAttribute fills scalar fields and linkRelated stores ids, or the whole
 * permissions object, from to-one relationships. attachContainer flattens the times and
 * declined_plan_times lists, and attachIncluded copies team details and permissions from included
 * resources. When writing, addAttributes builds attributes and relationships and picks fields by
 * whether the id is 0. The times field holds a comma-separated id string: attachContainer joins it
 * and addAttributes splits it again.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import android.text.TextUtils;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPersonPermissions;
import com.elrinix.pco.models.plans.PlanPersonPermissionsContainer;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlanPersonApiStreamParser extends BaseApiStreamParser<PlanPerson, PlanPeople> {

    /**
     * Each injected parser is registered under a JSON:API type name and the relationship key it
     * serves. The person parser serves both person and responds_to, and the plan-time parser
     * serves both times and declined_plan_times.
     */
    public PlanPersonApiStreamParser(ApiParser<PlanPersonCategory, PlanPersonCategories> planPersonCategoryParser,
                                     ApiParser<Person, People> personParser,
                                     ApiParser<PlanTime, PlanTimes> planTimeParser,
                                     ApiParser<Plan, Plans> planParser,
                                     ApiParser<ServiceType, ServiceTypes> serviceTypeParser,
                                     ApiParser<PlanPersonPermissions, PlanPersonPermissionsContainer> permissionsParser) {
        super(PlanPerson.class, PlanPeople.class);
        registerParser("Team", "team", false, planPersonCategoryParser);
        registerParser("Person", "person", false, personParser);
        registerParser("Person", "responds_to", false, personParser);
        // The true flag goes with the two list relationships, times and declined_plan_times, and
        // both are handled in attachContainer rather than linkRelated.
        registerParser("PlanTime", "times", true, planTimeParser);
        registerParser("Plan", "plan", false, planParser);
        registerParser("PlanTime", "declined_plan_times", true, planTimeParser);
        registerParser("ServiceType", "service_type", false, serviceTypeParser);
        registerParser("PlanPersonPermissions", "permissions", false, permissionsParser);
    }

    @Override
    protected void addAttributes(JsonObject builder, PlanPerson item) {
        JsonObject attributeBuilder = builder.getAsJsonObject("attributes");
        attributeBuilder.addProperty("team_position_name", item.getPosition());
        attributeBuilder.addProperty("notes", item.getNotes());
        // With id 0 only the person relationship is added. Any other id sends status,
        // prepare_notification and responds_to instead, so those never appear together with
        // person.
        if (item.getId() == 0) {
            addToOneRelationship(builder, "person", "Person", Integer.toString(item.getPersonId()));
        } else {
            attributeBuilder.addProperty("status", item.getStatus());
            attributeBuilder.addProperty("prepare_notification", item.isPrepareNotification());
            addRelationship(builder, "responds_to", "Person", Integer.toString(item.getRespondsToId()), true);
        }
        addToOneRelationship(builder, "team", "Team", Integer.toString(item.getCategoryId()));
        // TextUtils.isEmpty is true for both null and "", so neither writes a times relationship.
        // split drops trailing empties, so "12,34," yields ids 12 and 34.
        if (!TextUtils.isEmpty(item.getTimes())) {
            List<String> timeIds = new ArrayList<>();
            String[] timeSplit = item.getTimes().split(",");
            if (timeSplit.length > 0) {
                timeIds.addAll(Arrays.asList(timeSplit));
            }
            addToManyRelationship(builder, "times", "PlanTime", timeIds);
        }
        // Service times are taken from the PlanTime objects rather than the id string; a null or
        // empty list writes nothing.
        if (item.getServiceTimes() != null && item.getServiceTimes().size() > 0) {
            List<String> serviceTimeIds = new ArrayList<>();
            for (PlanTime time : item.getServiceTimes()) {
                serviceTimeIds.add(String.valueOf(time.getId()));
            }
            addToManyRelationship(builder, "service_times", "PlanTime", serviceTimeIds);
        }
    }

    @Override
    protected void attachIncluded(JsonApiDotOrgAware include, PlanPerson item) {
        if (include instanceof PlanPersonCategory) {
            if (item.getCategoryId() == ((PlanPersonCategory) include).getId()) {
                item.setCategoryName(((PlanPersonCategory) include).getName());
                item.setCategorySequence(((PlanPersonCategory) include).getSequence());
                item.setCategoryScheduleTo(((PlanPersonCategory) include).getScheduleTo());
            }
        } else if (include instanceof PlanPersonPermissions && item.getPlanPersonPermissions() != null) {
            if (TextUtils.equals(item.getPlanPersonPermissions().getId(), ((PlanPersonPermissions) include).getId())) {
                item.getPlanPersonPermissions().copyFrom((PlanPersonPermissions) include);
            }
        }
    }

    @Override
    protected void linkRelated(String key, JsonApiDotOrgAware parsed, PlanPerson container) {
        if ("team".equals(key)) {
            container.setCategoryId(((PlanPersonCategory) parsed).getId());
        } else if ("person".equals(key)) {
            container.setPersonId(((Person) parsed).getId());
        } else if ("responds_to".equals(key)) {
            container.setRespondsToId(((Person) parsed).getId());
        } else if ("plan".equals(key)) {
            container.setPlanId(((Plan) parsed).getId());
        } else if ("service_type".equals(key)) {
            container.setServiceTypeId(((ServiceType) parsed).getId());
        } else if ("permissions".equals(key)) {
            container.setPlanPersonPermissions(((PlanPersonPermissions) parsed));
        }
    }

    @Override
    protected void attachContainer(String key, ModelContainer parsed, PlanPerson container) {
        if ("times".equals(key)) {
            List<String> timeIds = new ArrayList<>();
            for (PlanTime time : (List<PlanTime>) parsed.getDataItemList()) {
                timeIds.add(Integer.toString(time.getId()));
            }
            StringBuilder sb = new StringBuilder();
            for (String timeId : timeIds) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(timeId);
            }
            container.setTimes(sb.toString());
        } else if ("declined_plan_times".equals(key)) {
            // Declined ids are appended to the existing list without clearing it first.
            for (PlanTime time : (List<PlanTime>) parsed.getDataItemList()) {
                container.getDeclinedTimeIds().add(time.getId());
            }
        }
    }

    @Override
    protected void parseAttribute(String key, JsonReader reader, PlanPerson target) throws IOException {
        if (key.equalsIgnoreCase("team_position_name")) {
            target.setPosition(BaseStreamParser.readString(reader));
        } else if (key.equalsIgnoreCase("prepare_notification")) {
            target.setPrepareNotification(BaseStreamParser.readBoolean(reader));
        } else if (key.equalsIgnoreCase("notes")) {
            target.setNotes(BaseStreamParser.readString(reader));
        } else if (key.equalsIgnoreCase("name")) {
            target.setPersonName(BaseStreamParser.readString(reader));
        } else if (key.equalsIgnoreCase("status")) {
            target.setStatus(BaseStreamParser.readString(reader));
        } else if (key.equalsIgnoreCase("photo_thumbnail")) {
            target.setPersonPhotoThumbnail(BaseStreamParser.readString(reader));
        } else if (key.equalsIgnoreCase("can_accept_partial")) {
            target.setCanAcceptPartial(BaseStreamParser.readBoolean(reader));
        } else if (key.equalsIgnoreCase("decline_reason")) {
            target.setDeclineReason(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, key);
        }
    }
}
