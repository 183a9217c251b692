/*
 * Serializes a Skip with no attributes and two relationships. attachment holds the model's
 * attachment ids, or an empty list when there are none. plan is sent as a one-element to-many list
 * with the plan id as text, so 42 becomes "42".
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.Skip;
import com.elrinix.pco.models.Skips;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses Skip objects so that the singular Skip goes into Skips
 */

public class SkipApiStreamParser extends BaseApiStreamParser<Skip, Skips> {

    public SkipApiStreamParser() {
        super(Skip.class, Skips.class);
    }

    @Override
    protected void addAttributes(JsonObject writer, Skip modelInstance) {
        // There are no attributes on Skip

        // Relationships
        // Attachments
        List<String> attachmentIds = new ArrayList<String>();
        if (modelInstance.getAttachmentIds() != null && modelInstance.getAttachmentIds().size() > 0) {
            attachmentIds.addAll(modelInstance.getAttachmentIds());
        }
        // This relationship is written even when the list is empty.
        addToManyRelationship(writer, "attachment", "Attachment", attachmentIds);

        // Plan
        List<String> planIds = new ArrayList<String>();
        planIds.add(Integer.toString(modelInstance.getPlanId()));
        addToManyRelationship(writer, "plan", "Plan", planIds);
    }
}
