/*
 * Maps address attributes in both directions. parseAttribute reads six known keys into an Address
 * and skips the rest. addAttributes writes the same six fields back into the "attributes" object
 * of a node being built for output.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.people.Address;
import com.elrinix.pco.models.people.Addresses;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class AddressApiStreamParser extends BaseApiStreamParser<Address, Addresses>  {

    public AddressApiStreamParser() {
        super(Address.class, Addresses.class);
    }

    @Override
    protected void addAttributes(JsonObject data, Address address) {
        // The caller must already have put an "attributes" object into data, since properties are
        // added to it directly.
        JsonObject attributes = data.getAsJsonObject("attributes");
        // Gson stores a null String as JSON null, so unset text fields are still sent, as null.
        attributes.addProperty("city", address.getCity());
        attributes.addProperty("state", address.getState());
        attributes.addProperty("street", address.getStreet());
        attributes.addProperty("zip", address.getZip());
        attributes.addProperty("location", address.getLocation());
        attributes.addProperty("primary", address.isPrimary());
    }

    @Override
    protected void parseAttribute(String name, JsonReader in, Address address) throws IOException {
        if (name.equals("city")) {
            address.setCity(readString(in));
        } else if (name.equals("state")) {
            address.setState(readString(in));
        } else if (name.equals("street")) {
            address.setStreet(readString(in));
        } else if (name.equals("zip")) {
            address.setZip(readString(in));
        } else if (name.equals("location")) {
            address.setLocation(readString(in));
        } else if (name.equals("primary")) {
            // A null primary reads as false, so it is sent back as false, not null.
            address.setPrimary(readBoolean(in));
        } else {
            skipValue(in, name);
        }
    }

}
