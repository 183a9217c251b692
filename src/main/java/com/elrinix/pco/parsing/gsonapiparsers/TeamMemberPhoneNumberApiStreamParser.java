/*
 * Parses phone number attributes into PhoneNumber objects: the carrier, location and number
 * strings and the primary flag, skipping anything else.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.PhoneNumbers;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class TeamMemberPhoneNumberApiStreamParser extends BaseApiStreamParser<PhoneNumber, PhoneNumbers> {

    public TeamMemberPhoneNumberApiStreamParser()  {
        super(PhoneNumber.class, PhoneNumbers.class);
    }

    @Override
    protected void parseAttribute(String fieldName, JsonReader reader, PhoneNumber phoneNumber) throws IOException {
        if (fieldName.equals("carrier")) {
            // The JSON key "carrier" is stored through setCarrierName, so the two names differ
            // when searching for either one.
            phoneNumber.setCarrierName(BaseStreamParser.readString(reader));
        } else if (fieldName.equals("location")) {
            phoneNumber.setLocation(BaseStreamParser.readString(reader));
        } else if (fieldName.equals("number")) {
            phoneNumber.setNumber(BaseStreamParser.readString(reader));
        } else if (fieldName.equals("primary")) {
            phoneNumber.setPrimary(BaseStreamParser.readBoolean(reader));
        } else {
            BaseStreamParser.skipValue(reader, fieldName);
        }
    }
}
