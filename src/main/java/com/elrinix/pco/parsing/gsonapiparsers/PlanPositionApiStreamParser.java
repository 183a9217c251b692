/*
 * Maps plan positions between JSON:API and PlanPosition models. When reading, linkRelated stores
 * the team, team position and time ids. attachIncluded copies the matching team's name and
 * sequence, and parseAttribute reads the quantity, schedule target and position name. When
 * writing, addAttributes always sends quantity and adds relationships only when the id is 0.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.pco.models.organization.CategoryPositions;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.models.plans.PlanPositions;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanPositionApiStreamParser extends BaseApiStreamParser<PlanPosition, PlanPositions> {

    public PlanPositionApiStreamParser(ApiParser<PlanPersonCategory, PlanPersonCategories> categoryParser,
                                       ApiParser<CategoryPosition, CategoryPositions> categoryPositionParser,
                                       ApiParser<PlanTime, PlanTimes> planTimeParser) {
        super(PlanPosition.class, PlanPositions.class);
        registerParser("Team", "team", false, categoryParser);
        registerParser("TeamPosition", "team_position", false, categoryPositionParser);
        registerParser("PlanTime", "time", false, planTimeParser);
    }

    @Override
    protected void addAttributes(JsonObject builder, PlanPosition item) {
        JsonObject attributeBuilder = builder.getAsJsonObject("attributes");
        attributeBuilder.addProperty("quantity", item.getQuantity());
        if (item.getId() == 0) {
            addToOneRelationship(builder, "team", "Team", Integer.toString(item.getCategoryId()));
            addToOneRelationship(builder, "team_position", "TeamPosition", Integer.toString(item.getCategoryPositionId()));
            if ("time".equals(item.getCategoryScheduleTo())) {
                addToOneRelationship(builder, "time", "PlanTime", Integer.toString(item.getTimeId()));
            }
        }
    }

    @Override
    protected void attachIncluded(JsonApiDotOrgAware include, PlanPosition item) {
        if (include instanceof PlanPersonCategory) {
            if (item.getCategoryId() == ((PlanPersonCategory) include).getId()) {
                item.setCategoryName(((PlanPersonCategory) include).getName());
                item.setCategorySequence(((PlanPersonCategory) include).getSequence());
            }
        }
    }

    @Override
    protected void linkRelated(String key, JsonApiDotOrgAware parsed, PlanPosition container) {
        if ("team".equals(key)) {
            container.setCategoryId(((PlanPersonCategory) parsed).getId());
        } else if ("team_position".equals(key)) {
            container.setCategoryPositionId(((CategoryPosition) parsed).getId());
        } else if ("time".equals(key)) {
            container.setTimeId(((PlanTime) parsed).getId());
        }

    }

    @Override
    protected void parseAttribute(String key, JsonReader reader, PlanPosition target) throws IOException {
        if (key.equals("quantity")) {
            target.setQuantity(BaseStreamParser.readInt(reader));
        } else if (key.equals("scheduled_to")) {
            target.setCategoryScheduleTo(BaseStreamParser.readString(reader));
        } else if (key.equals("team_position_name")) {
            target.setPosition(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, key);
        }
    }
}
