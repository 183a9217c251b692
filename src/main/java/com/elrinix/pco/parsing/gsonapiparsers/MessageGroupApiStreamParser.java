/*
 * Parses message groups by matching each attribute name exactly to a MessageGroup setter.
 * message_count is read as an int, system_message as a boolean, and the rest as strings, while
 * unknown names are skipped. MessageApiStreamParser reads the count and subject from these objects
 * when a group is included with a message.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.people.MessageGroup;
import com.elrinix.pco.models.people.MessageGroups;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class MessageGroupApiStreamParser extends BaseApiStreamParser<MessageGroup, MessageGroups> {

    public MessageGroupApiStreamParser() {
        super(MessageGroup.class, MessageGroups.class);
    }

    @Override
    protected void parseAttribute(String name, JsonReader jsonReader, MessageGroup messageGroup) throws IOException {
        if (name.equals("created_at")) {
            messageGroup.setCreatedAt(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("from_address")) {
            messageGroup.setFromAddress(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("message_count")) {
            messageGroup.setMessageCount(BaseStreamParser.readInt(jsonReader));
        } else if (name.equals("message_type")) {
            messageGroup.setMessageType(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("subject")) {
            messageGroup.setSubject(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("system_message")) {
            messageGroup.setSystemMessage(BaseStreamParser.readBoolean(jsonReader));
        } else if (name.equals("uuid")) {
            messageGroup.setUuid(BaseStreamParser.readString(jsonReader));
        } else {
            // Skipping keeps the reader aligned on the next name for any field not listed,
            // including names that differ only in case.
            BaseStreamParser.skipValue(jsonReader, name);
        }
    }
}
