/*
 * Parses PersonEmail resources: a flag for whether an email exists, name fields, and a to-one link
 * to the full Person built by the injected person parser.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.stream.JsonReader;
import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PersonEmail;
import com.elrinix.pco.models.people.PersonEmails;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

public class PersonEmailApiStreamParser extends BaseApiStreamParser<PersonEmail, PersonEmails> {

    public PersonEmailApiStreamParser(ApiParser<Person, People> personParser) {
        super(PersonEmail.class, PersonEmails.class);
        // The flag is false here, matching the single-model handling in linkRelated; this class
        // has no attachContainer.
        registerParser("Person", "person", false, personParser);
    }

    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware modelFromRelationship, PersonEmail container) {
        // Unlike the Person parser, which keeps only the related ids, this keeps the whole Person
        // object on the email record.
        if ("person".equals(relationshipName)) {
            container.setPerson(((Person) modelFromRelationship));
        }
    }

    @Override
    protected void parseAttribute(String name, JsonReader reader, PersonEmail destination) throws IOException {
        if (name.equals("has_email")) {
            destination.setHasEmail(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("name")) {
            destination.setName(BaseStreamParser.readString(reader));
        } else if (name.equals("first_name")) {
            destination.setFirstName(BaseStreamParser.readString(reader));
        } else if (name.equals("last_name")) {
            destination.setLastName(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
