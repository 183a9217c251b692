/*
 * Reads the last_played_on attribute, matched ignoring case, into an AttachmentLastPlayed as a
 * string and skips any other key; a null value is stored as "". Container and item parsing come
 * from BaseApiStreamParser.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.AttachmentLastPlayed;
import com.elrinix.pco.models.AttachmentLastPlayedItems;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class AttachmentLastPlayedApiStreamParser extends BaseApiStreamParser<AttachmentLastPlayed, AttachmentLastPlayedItems> {

    public AttachmentLastPlayedApiStreamParser() {
        super(AttachmentLastPlayed.class, AttachmentLastPlayedItems.class);
    }

    @Override
    protected void parseAttribute(String name, JsonReader in, AttachmentLastPlayed attachmentLastPlayed) throws IOException {
        if (name.equalsIgnoreCase("last_played_on")) {
            attachmentLastPlayed.setLastPlayedOn(readString(in));
        } else {
            skipValue(in, name);
        }
    }

}
