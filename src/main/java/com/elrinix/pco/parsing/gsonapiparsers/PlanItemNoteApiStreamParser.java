/*
 * Converts plan item notes between JSON:API documents and PlanItemNote objects in both directions.
 * On output, addAttributes writes the note text and, for unsaved notes, a to-one category link. On
 * input, parseAttribute reads the category name and the text, while linkRelated takes the category
 * id from the related category object that the injected category parser produced.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.PlanItemNoteCategories;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;
import com.elrinix.pco.models.plans.PlanItemNote;
import com.elrinix.pco.models.plans.PlanItemNotes;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanItemNoteApiStreamParser extends BaseApiStreamParser<PlanItemNote, PlanItemNotes> {

    public PlanItemNoteApiStreamParser(ApiParser<PlanItemNoteCategory, PlanItemNoteCategories> planItemNoteCategoryApiParser) {
        super(PlanItemNote.class, PlanItemNotes.class);
        // The relationship name registered here is the same string linkRelated compares against,
        // so both must change together.
        registerParser("ItemNoteCategory", "item_note_category",
                false, planItemNoteCategoryApiParser);
    }

    @Override
    protected void addAttributes(JsonObject data, PlanItemNote note) {
        JsonObject attributes = data.getAsJsonObject("attributes");
        attributes.addProperty("content", note.getNote());
        // The category relationship is only sent for notes that have not been created yet
        if (note.getId() == -1) {
            // A note with id -1 and category 12 gets relationship item_note_category pointing at
            // type ItemNoteCategory with id "12"; a note with any other id sends only its content.
            addToOneRelationship(data, "item_note_category",
                    "ItemNoteCategory", Integer.toString(note.getCategoryId()));
        }
    }

    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware parsedObject, PlanItemNote result) {
        if ("item_note_category".equals(relationshipName)) {
            // The cast relies on the parser registered for this relationship producing
            // PlanItemNoteCategory objects; any other type would throw ClassCastException here.
            result.setCategoryId(((PlanItemNoteCategory) parsedObject).getId());
        }
    }


    @Override
    protected void parseAttribute(String attributeName, JsonReader reader, PlanItemNote currentItem) throws IOException {
        if (attributeName.equals("category_name")) {
            currentItem.setCategoryName(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("content")) {
            currentItem.setNote(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
