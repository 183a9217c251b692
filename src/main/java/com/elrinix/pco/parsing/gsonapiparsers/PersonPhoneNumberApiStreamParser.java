/*
 * Reads a person's phone-number record from a JSON:API stream. parseAttribute copies known
 * attribute values into a PersonPhoneNumber one name at a time and skips the rest. The related
 * person is read by the person parser registered in the constructor, and linkRelated then sets it
 * on the model.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PersonPhoneNumber;
import com.elrinix.pco.models.people.PersonPhoneNumbers;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PersonPhoneNumberApiStreamParser extends BaseApiStreamParser<PersonPhoneNumber, PersonPhoneNumbers> {

    public PersonPhoneNumberApiStreamParser(ApiParser<Person, People> personParser) {
        super(PersonPhoneNumber.class, PersonPhoneNumbers.class);

        // The false flag marks person as a single related object. Other parsers here pass true
        // only for relationships they take in as lists through attachContainer.
        registerParser("Person", "person", false, personParser);
    }

    /**
     * Every unrecognised name must still have its value consumed by skipValue. Otherwise the Gson
     * reader stays on that value and the next call for a name fails.
     */
    @Override
    protected void parseAttribute(String name, JsonReader in, PersonPhoneNumber personPhoneNumber) throws IOException {
        if (name.equals("has_phone_number")) {
            personPhoneNumber.setHasPhoneNumber(BaseStreamParser.readBoolean(in));
        } else if (name.equals("name")) {
            personPhoneNumber.setName(BaseStreamParser.readString(in));
        } else if (name.equals("first_name")) {
            personPhoneNumber.setFirstName(BaseStreamParser.readString(in));
        } else if (name.equals("last_name")) {
            personPhoneNumber.setLastName(BaseStreamParser.readString(in));
        } else if (name.equals("phone_number")) {
            personPhoneNumber.setPhoneNumber(BaseStreamParser.readString(in));
        } else {
            BaseStreamParser.skipValue(in, name);
        }
    }

    /**
     * Only the person relationship is handled; any other name leaves the model unchanged. The cast
     * relies on the person parser registered under that name having produced the object.
     */
    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware relationship,
                                     PersonPhoneNumber model) {
        if("person".equals(relationshipName)) {
            model.setPerson((Person) relationship);
        }
    }
}
