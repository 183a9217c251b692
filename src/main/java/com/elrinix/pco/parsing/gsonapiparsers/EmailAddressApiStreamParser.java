/*
 * Maps email address resources between JSON and EmailAddress models. parseAttribute fills address,
 * location and primary from the stream, and addAttributes writes those same three fields into the
 * body's attributes object.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.EmailAddresses;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class EmailAddressApiStreamParser extends BaseApiStreamParser<EmailAddress, EmailAddresses> {
    public EmailAddressApiStreamParser() {
        super(EmailAddress.class, EmailAddresses.class);
    }

    /**
     * Expects an "attributes" object already inside bodyWriter; without one, getAsJsonObject gives
     * null and the next call throws. A null address or location is written as JSON null.
     */
    @Override
    protected void addAttributes(JsonObject bodyWriter, EmailAddress emailAddress) {
        JsonObject attributesWriter = bodyWriter.getAsJsonObject("attributes");
        attributesWriter.addProperty("address", emailAddress.getAddress());
        attributesWriter.addProperty("location", emailAddress.getLocation());
        attributesWriter.addProperty("primary", emailAddress.isPrimary());
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader jsonReader, EmailAddress item) throws IOException {
        if (attributeName.equals("address")) {
            item.setAddress(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("location")) {
            item.setLocation(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("primary")) {
            // primary is read as a boolean, while address and location are strings.
            item.setPrimary(BaseStreamParser.readBoolean(jsonReader));
        } else {
            BaseStreamParser.skipValue(jsonReader, attributeName);
        }
    }
}
