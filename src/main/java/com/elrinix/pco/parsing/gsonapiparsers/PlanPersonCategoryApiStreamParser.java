/*
 * Reads team records from JSON:API into PlanPersonCategory models. parseAttribute reads the scalar
 * fields, and linkRelated turns the service type and default responder into ids. attachContainer
 * adds the team_positions entries to the category's positions list. attachIncluded then completes
 * those positions from included TeamPosition resources and stamps each one with this category's
 * id, name and service type.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.pco.models.organization.CategoryPositions;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanPersonCategoryApiStreamParser extends BaseApiStreamParser<PlanPersonCategory, PlanPersonCategories> {

    public PlanPersonCategoryApiStreamParser(ApiParser<CategoryPosition, CategoryPositions> categoryPositionParser,
                                             ApiParser<ServiceType, ServiceTypes> serviceTypeParser,
                                             ApiParser<Person, People> personParser) {
        super(PlanPersonCategory.class, PlanPersonCategories.class);
        // team_positions is the only list relationship, so it carries the true flag and is handled
        // in attachContainer.
        registerParser("TeamPosition", "team_positions", true, categoryPositionParser);
        registerParser("ServiceType", "service_type", false, serviceTypeParser);
        registerParser("Person", "default_responds_to", false, personParser);
    }

    @Override
    protected void attachIncluded(JsonApiDotOrgAware include, PlanPersonCategory item) {
        if (include instanceof CategoryPosition) {
            for (CategoryPosition position : item.getPositions()) {
                if (position.idMatches(include)) {
                    position.copyFrom(((CategoryPosition) include));
                    position.setCategoryId(item.getId());
                    position.setCategoryName(item.getName());
                    position.setServiceTypeId(item.getServiceTypeId());
                }
            }
        }
    }

    @Override
    protected void linkRelated(String key, JsonApiDotOrgAware parsed, PlanPersonCategory container) {
        if ("service_type".equals(key)) {
            container.setServiceTypeId((( ServiceType ) parsed).getId());
        } else if ("default_responds_to".equals(key)) {
            container.setDefaultRespondsTo((( Person ) parsed).getId());
        }
    }

    @Override
    protected void attachContainer(String key, ModelContainer parsed, PlanPersonCategory container) {
        if ("team_positions".equals(key)) {
            // Positions are appended, so two team_positions containers parsed into one category
            // both stay in the list.
            container.getPositions().addAll(parsed.getDataItemList());
        }
    }

    @Override
    protected void parseAttribute(String key, JsonReader reader, PlanPersonCategory target) throws IOException {
        // Keys are matched case-sensitively, and unknown keys are skipped so the reader reaches
        // the next key.
        if (key.equals("name")) {
            target.setName(BaseStreamParser.readString(reader));
        } else if (key.equals("sequence")) {
            target.setSequence(BaseStreamParser.readInt(reader));
        } else if (key.equals("schedule_to")) {
            target.setScheduleTo(BaseStreamParser.readString(reader));
        } else if (key.equals("assigned_directly")) {
            target.setAssignedDirectly(BaseStreamParser.readBoolean(reader));
        } else if (key.equals("default_prepare_notifications")) {
            target.setDefaultPrepareNotifications(BaseStreamParser.readBoolean(reader));
        } else if (key.equals("default_status")) {
            target.setDefaultStatus(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, key);
        }
    }
}
