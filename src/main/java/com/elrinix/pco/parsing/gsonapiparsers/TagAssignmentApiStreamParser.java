/*
 * Serializes tag assignments for outgoing requests. No attributes are parsed, and the assigned
 * tags are written as a to-many relationship named "tags" of type "Tag" rather than as attributes.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.properties.Tag;
import com.elrinix.pco.models.properties.TagAssignment;
import com.elrinix.pco.models.properties.TagAssignments;

import java.util.ArrayList;
import java.util.List;

public class TagAssignmentApiStreamParser extends BaseApiStreamParser<TagAssignment, TagAssignments>  {
    public TagAssignmentApiStreamParser()  {
        super(TagAssignment.class, TagAssignments.class);
    }

    @Override
    protected void addAttributes(JsonObject writer, TagAssignment obj) {
        // Ids are converted to strings. A null or empty tag list still reaches
        // addToManyRelationship, with an empty id list.
        List<String> tagIds = new ArrayList<>();
        if (obj.getTags() != null && obj.getTags().size() > 0) {
            for (Tag tag : obj.getTags()) {
                tagIds.add(String.valueOf(tag.getId()));
            }
        }
        addToManyRelationship(writer, "tags", "Tag", tagIds);
    }
}
