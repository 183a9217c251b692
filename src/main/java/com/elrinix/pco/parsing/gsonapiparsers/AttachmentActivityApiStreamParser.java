/*
 * Reads attachment activity records. The activity_type and attachment_url attributes are stored as
 * strings, with exact key matches, and other keys are skipped. Parsing of the related attachment
 * is delegated to the attachment parser registered under the "attachment" key.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentActivities;
import com.elrinix.pco.models.AttachmentActivity;
import com.elrinix.pco.models.Attachments;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class AttachmentActivityApiStreamParser extends BaseApiStreamParser<AttachmentActivity, AttachmentActivities> {

    public AttachmentActivityApiStreamParser(ApiParser<Attachment, Attachments> attachmentParser) {
        super(AttachmentActivity.class, AttachmentActivities.class);
        registerParser("N/A", "attachment", false, attachmentParser);
    }

    @Override
    protected void parseAttribute(String name, JsonReader in, AttachmentActivity attachmentActivity) throws IOException {
        if (name.equals("activity_type")) {
            // A null activity type is stored as "" by readString.
            attachmentActivity.setActivityType(readString(in));
        } else if (name.equals("attachment_url")) {
            attachmentActivity.setAttachmentUrl(readString(in));
        } else {
            skipValue(in, name);
        }
    }


}
