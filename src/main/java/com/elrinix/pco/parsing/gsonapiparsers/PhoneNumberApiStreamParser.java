/*
 * Converts phone numbers between the model and JSON:API, with no relationships registered.
 * addAttributes writes model fields for an outgoing request. parseAttribute fills the model from a
 * streamed response.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.PhoneNumbers;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PhoneNumberApiStreamParser extends BaseApiStreamParser<PhoneNumber, PhoneNumbers> {

    public PhoneNumberApiStreamParser() {
        super(PhoneNumber.class, PhoneNumbers.class);
    }

    /**
     * Fills the attributes object already present in the node, and the carrier comes from the
     * number's text setting. The number goes out under "number", while parseAttribute reads it
     * back from "formatted_number".
     */
    @Override
    protected void addAttributes(JsonObject node, PhoneNumber phoneNumber) {
        JsonObject attributes = node.getAsJsonObject("attributes");
        attributes.addProperty("carrier", phoneNumber.getTextSetting().getCarrier());
        attributes.addProperty("number", phoneNumber.getNumber());
        attributes.addProperty("location", phoneNumber.getLocation());
        attributes.addProperty("primary", phoneNumber.isPrimary());
    }

    /**
     * Only three names are read; every other value is skipped to keep the reader on the next name.
     */
    @Override
    protected void parseAttribute(String name, JsonReader in, PhoneNumber phoneNumber) throws IOException {
        if (name.equals("formatted_number")) {
            phoneNumber.setNumber(BaseStreamParser.readString(in));
        } else if (name.equals("location")) {
            phoneNumber.setLocation(BaseStreamParser.readString(in));
        } else if (name.equals("primary")) {
            phoneNumber.setPrimary(BaseStreamParser.readBoolean(in));
        } else {
            BaseStreamParser.skipValue(in, name);
        }
    }
}
