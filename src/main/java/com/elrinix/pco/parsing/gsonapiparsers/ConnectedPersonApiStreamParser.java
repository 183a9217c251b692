/*
 * Reads a connected person's name fields, gender and organization details into a ConnectedPerson
 * model without registering any related parsers; unrecognised attributes are handed to skipValue.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.people.ConnectedPeople;
import com.elrinix.pco.models.people.ConnectedPerson;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class ConnectedPersonApiStreamParser extends BaseApiStreamParser<ConnectedPerson, ConnectedPeople> {

    public ConnectedPersonApiStreamParser() {
        super(ConnectedPerson.class, ConnectedPeople.class);
    }

    /**
     * Each call must consume exactly one value. Branch order has no effect because all the names
     * are distinct.
     */
    @Override
    protected void parseAttribute(String attributeName, JsonReader jsonReader, ConnectedPerson item) throws IOException {
        if (attributeName.equals("first_name")) {
            item.setFirstName(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("goes_by_name")) {
            item.setGoesByName(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("middle_name")) {
            item.setMiddleName(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("last_name")) {
            item.setLastName(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("gender")) {
            item.setGender(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("organization_id")) {
            // organization_id alone goes through BaseApiStreamParser.readIdAsInt, so the model
            // gets an int id while organization_name beside it stays a string.
            item.setOrganizationId(BaseApiStreamParser.readIdAsInt(jsonReader));
        } else if (attributeName.equals("organization_name")) {
            item.setOrganizationName(BaseStreamParser.readString(jsonReader));
        } else {
            BaseStreamParser.skipValue(jsonReader, attributeName);
        }
    }
}
