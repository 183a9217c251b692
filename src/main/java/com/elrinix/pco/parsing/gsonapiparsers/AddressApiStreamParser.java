package com.elrinix.pco.parsing.gsonapiparsers;

import ad.n_2;

import com.elrinix.pco.models.people.Address;
import com.elrinix.pco.models.people.Addresses;

import hd.a_2;

import java.io.IOException;

public class AddressApiStreamParser extends BaseApiStreamParser<Address, Addresses>  {

    public AddressApiStreamParser() {
        super(Address.class, Addresses.class);
    }

    /**
     * All six fields go under the "attributes" child of data. primary is always written as a
     * boolean; the string fields are written without any null check.
     */
    @Override
    protected void writeAttributes(n_2 data, Address address) {
        n_2 attributes = data.s("attributes");
        attributes.p("city", address.getCity());
        attributes.p("state", address.getState());
        attributes.p("street", address.getStreet());
        attributes.p("zip", address.getZip());
        attributes.p("location", address.getLocation());
        attributes.n("primary", address.isPrimary());
    }

    /**
     * Names match case-sensitively here, unlike ArrangementApiStreamParser, which uses
     * equalsIgnoreCase.
     */
    @Override
    protected void parseAttribute(String name, a_2 in, Address address) throws IOException {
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
            address.setPrimary(readBoolean(in));
        } else {
            skipValue(in, name);
        }
    }

}
