/*
 * Parses a stream user record, taking api_key and token as strings and unread_count as an int.
 * Every other attribute is skipped, and no relationships or write-side attributes are defined.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.people.StreamUser;
import com.elrinix.pco.models.people.StreamUsers;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class StreamUserApiStreamParser extends BaseApiStreamParser<StreamUser, StreamUsers> {

    public StreamUserApiStreamParser()  {
        super(StreamUser.class, StreamUsers.class);
    }

    @Override
    protected void parseAttribute(String fieldName, JsonReader reader, StreamUser streamUser) throws IOException {
        if (fieldName.equals("api_key")) {
            streamUser.setApiKey(BaseStreamParser.readString(reader));
        } else if (fieldName.equals("token")) {
            streamUser.setToken(BaseStreamParser.readString(reader));
        } else if (fieldName.equals("unread_count")) {
            streamUser.setUnreadCount(BaseStreamParser.readInt(reader));
        } else {
            // Skipping the whole value keeps the reader aligned on the next attribute name.
            BaseStreamParser.skipValue(reader, fieldName);
        }
    }
}
