/*
 * Reads plan note categories from a JSON:API stream, taking the integer sequence and the name of
 * each category, the same two attributes the plan item note category parser reads.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.PlanNoteCategories;
import com.elrinix.pco.models.organization.PlanNoteCategory;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanNoteCategoryApiStreamParser extends BaseApiStreamParser<PlanNoteCategory, PlanNoteCategories> {

    public PlanNoteCategoryApiStreamParser() {
        super(PlanNoteCategory.class, PlanNoteCategories.class);
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader reader, PlanNoteCategory currentItem) throws IOException {
        if (attributeName.equals("sequence")) {
            currentItem.setSequence(BaseStreamParser.readInt(reader));
        } else if (attributeName.equals("name")) {
            currentItem.setName(BaseStreamParser.readString(reader));
        } else {
            // Any other attribute is consumed without being stored.
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
