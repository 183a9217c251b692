/*
 * Reads plan item note categories from a JSON:API stream, taking the integer sequence and the name
 * of each category and skipping every other attribute.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.PlanItemNoteCategories;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanItemNoteCategoryApiStreamParser extends BaseApiStreamParser<PlanItemNoteCategory, PlanItemNoteCategories> {

    public PlanItemNoteCategoryApiStreamParser() {
        super(PlanItemNoteCategory.class, PlanItemNoteCategories.class);
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader reader, PlanItemNoteCategory currentItem) throws IOException {
        // Each branch consumes exactly one value, because the base parser continues with the next
        // attribute name after this returns.
        if (attributeName.equals("sequence")) {
            currentItem.setSequence(BaseStreamParser.readInt(reader));
        } else if (attributeName.equals("name")) {
            currentItem.setName(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
