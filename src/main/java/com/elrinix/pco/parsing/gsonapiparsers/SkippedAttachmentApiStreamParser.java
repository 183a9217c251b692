/*
 * Reads a skipped-attachment record from a JSON API stream. The only attribute taken is "skipped",
 * read as a boolean. The two registered relationships, person and attachment, are each reduced to
 * the related object's id. The relationship names passed to registerParser in the constructor are
 * the same strings linkRelated compares, so they must be changed together.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.SkippedAttachment;
import com.elrinix.pco.models.SkippedAttachments;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class SkippedAttachmentApiStreamParser extends BaseApiStreamParser<SkippedAttachment, SkippedAttachments> {

    public SkippedAttachmentApiStreamParser(ApiParser<Person, People> personParser, ApiParser<Attachment, Attachments> attachmentParser) {
        super(SkippedAttachment.class, SkippedAttachments.class);
        registerParser("Person", "person", false, personParser);
        registerParser("Attachment", "attachment", false, attachmentParser);
    }

    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware obj, SkippedAttachment skippedAttachment) {
        // The cast assumes the object linked under "person" came from the person parser registered
        // above; any relationship name matching neither branch is ignored.
        if ("person".equals(relationshipName)) {
            skippedAttachment.setPersonId(((Person)obj).getId());
        } else if ("attachment".equals(relationshipName)) {
            skippedAttachment.setAttachmentId(((Attachment)obj).getId());
        }
    }

    @Override
    protected void parseAttribute(String fieldName, JsonReader reader, SkippedAttachment skippedAttachment) throws IOException {
        if (fieldName.equals("skipped")) {
            skippedAttachment.setSkipped(BaseStreamParser.readBoolean(reader));
        } else {
            // Unknown attributes are skipped as whole values so the reader is left on the next
            // field name.
            BaseStreamParser.skipValue(reader, fieldName);
        }
    }
}
