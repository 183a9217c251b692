/*
 * Converts plan notes between JSON:API documents and PlanNote objects. Output writes the note text
 * and links the note category whatever the id. Input reads the category name and text, linkRelated
 * takes the category id from the related category, and attachIncluded may copy a sequence from an
 * included category onto the note.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;
import com.elrinix.pco.models.organization.PlanNoteCategories;
import com.elrinix.pco.models.organization.PlanNoteCategory;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.pco.models.plans.PlanNotes;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanNoteApiStreamParser extends BaseApiStreamParser<PlanNote, PlanNotes> {

    public PlanNoteApiStreamParser(ApiParser<PlanNoteCategory, PlanNoteCategories> planNoteCategoryApiParser) {
        super(PlanNote.class, PlanNotes.class);
        registerParser("PlanNoteCategory", "plan_note_category",
                false, planNoteCategoryApiParser);
    }

    @Override
    protected void addAttributes(JsonObject data, PlanNote note) {
        JsonObject attributes = data.getAsJsonObject("attributes");
        attributes.addProperty("content", note.getNote());
        // Unlike item notes, the category link is sent for saved notes too, so a note with
        // category 3 carries plan_note_category pointing at PlanNoteCategory "3".
        addToOneRelationship(data, "plan_note_category",
                "PlanNoteCategory", Integer.toString(note.getCategoryId()));
    }


    @Override
    protected void attachIncluded(JsonApiDotOrgAware jsonApiDotOrgAware, PlanNote planNote) {
        // Only included objects of type PlanItemNoteCategory are considered; any other included
        // type leaves the note unchanged.
        if (jsonApiDotOrgAware instanceof PlanItemNoteCategory) {
            int categoryId = planNote.getCategoryId();
            PlanItemNoteCategory category = (PlanItemNoteCategory) jsonApiDotOrgAware;
            // The sequence is copied only when the ids match, so a category with id 3 updates a
            // note whose category id is 3 and leaves notes with other category ids alone.
            if (categoryId == category.getId()) {
                planNote.setCategorySequence(category.getSequence());
            }
        }
    }


    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware parsedObject, PlanNote result) {
        if ("plan_note_category".equals(relationshipName)) {
            result.setCategoryId(((PlanNoteCategory) parsedObject).getId());
        }
    }


    @Override
    protected void parseAttribute(String attributeName, JsonReader reader, PlanNote currentItem) throws IOException {
        if (attributeName.equals("category_name")) {
            currentItem.setCategoryName(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("content")) {
            currentItem.setNote(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
