/*
 * Parses a message's HTML body. Only the exactly named html attribute is stored on MessageHtml,
 * and every other attribute is skipped so the stream stays aligned for the next name.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.people.MessageHtml;
import com.elrinix.pco.models.people.MessageHtmls;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class MessageHtmlApiStreamParser extends BaseApiStreamParser<MessageHtml, MessageHtmls> {

    public MessageHtmlApiStreamParser() {
        super(MessageHtml.class, MessageHtmls.class);
    }

    @Override
    protected void parseAttribute(String name, JsonReader jsonReader, MessageHtml messageHtml) throws IOException {
        if (name.equals("html")) {
            messageHtml.setHtml(BaseStreamParser.readString(jsonReader));
        } else {
            BaseStreamParser.skipValue(jsonReader, name);
        }
    }
}
