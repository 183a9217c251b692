/*
 * Parses category position resources into CategoryPosition models. The constructor registers one
 * related parser under type "Team" and relationship "team", and linkRelated stores that related
 * PlanPersonCategory's id as the category id. Only two attributes are read: name and sequence.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.pco.models.organization.CategoryPositions;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class CategoryPositionApiStreamParser extends BaseApiStreamParser<CategoryPosition, CategoryPositions> {

    public CategoryPositionApiStreamParser(ApiParser<PlanPersonCategory, PlanPersonCategories> teamParser) {
        super(CategoryPosition.class, CategoryPositions.class);
        registerParser("Team", "team", false, teamParser);
    }

    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware item, CategoryPosition categoryPosition) {
        // An item arriving under "team" must be a PlanPersonCategory, or the cast throws.
        if ("team".equals(relationshipName)) {
            categoryPosition.setCategoryId(((PlanPersonCategory) item).getId());
        }
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader jsonReader, CategoryPosition item) throws IOException {
        if (attributeName.equals("name")) {
            // The value is read once into a local because the reader yields each value only once;
            // the same string then fills both name and position.
            String position = BaseStreamParser.readString(jsonReader);
            item.setName(position);
            item.setPosition(position);
        } else if (attributeName.equals("sequence")) {
            item.setSequence(BaseStreamParser.readInt(jsonReader));
        } else {
            BaseStreamParser.skipValue(jsonReader, attributeName);
        }
    }
}
