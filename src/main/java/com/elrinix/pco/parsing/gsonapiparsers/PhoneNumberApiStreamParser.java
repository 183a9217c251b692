package com.elrinix.pco.parsing.gsonapiparsers;

import ad.n_2;

import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.PhoneNumbers;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import hd.a_2;

import java.io.IOException;

/**
 * Parses and writes PhoneNumber resources. The number is written as "number" but read back from
 * "formatted_number".
 */
public class PhoneNumberApiStreamParser extends BaseApiStreamParser<PhoneNumber, PhoneNumbers> {

    public PhoneNumberApiStreamParser() {
        super(PhoneNumber.class, PhoneNumbers.class);
    }

    @Override
    protected void writeAttributes(n_2 node, PhoneNumber phoneNumber) {
        n_2 attributes = node.s("attributes");
        attributes.p("carrier", phoneNumber.getTextSetting().getCarrier());
        attributes.p("number", phoneNumber.getNumber());
        attributes.p("location", phoneNumber.getLocation());
        attributes.n("primary", phoneNumber.isPrimary());
    }

    @Override
    protected void readAttribute(String name, a_2 in, PhoneNumber phoneNumber) throws IOException {
        // The stored number comes only from formatted_number. A plain "number" attribute in a
        // response falls through to skipValue.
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
