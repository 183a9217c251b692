/*
 * Reads plan phone number entries from JSON:API into PlanPhoneNumber models. parseAttribute reads
 * the has-phone flag, the names and the phone number. linkRelated attaches the related Person and
 * PlanPerson objects whole rather than as ids.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPhoneNumber;
import com.elrinix.pco.models.plans.PlanPhoneNumbers;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanPhoneNumberApiStreamParser extends BaseApiStreamParser<PlanPhoneNumber, PlanPhoneNumbers> {

    public PlanPhoneNumberApiStreamParser(ApiParser<Person, People> personParser,
                                          ApiParser<PlanPerson, PlanPeople> planPersonParser) {
        super(PlanPhoneNumber.class, PlanPhoneNumbers.class);
        registerParser("Person", "person", false, personParser);
        registerParser("PlanPerson", "plan_person", false, planPersonParser);
    }

    @Override
    protected void linkRelated(String key, JsonApiDotOrgAware parsed, PlanPhoneNumber container) {
        // Before the Person is attached, it receives this entry's name, first name and last name,
        // which overwrite whatever the Person parser set. These are the values parseAttribute has
        // stored by the time of the call, so any name attribute not yet read passes its unset
        // value.
        if ("person".equals(key)) {
            (( Person ) parsed).setName(container.getName());
            (( Person ) parsed).setFirstName(container.getFirstName());
            (( Person ) parsed).setLastName(container.getLastName());
            container.setPerson((( Person ) parsed));
        } else if ("plan_person".equals(key)) {
            container.setPlanPerson((( PlanPerson ) parsed));
        }
    }

    @Override
    protected void parseAttribute(String key, JsonReader reader, PlanPhoneNumber target) throws IOException {
        // Keys are matched case-sensitively and unknown keys are skipped.
        if (key.equals("has_phone_number")) {
            target.setHasPhoneNumber(BaseStreamParser.readBoolean(reader));
        } else if (key.equals("name")) {
            target.setName(BaseStreamParser.readString(reader));
        } else if (key.equals("first_name")) {
            target.setFirstName(BaseStreamParser.readString(reader));
        } else if (key.equals("last_name")) {
            target.setLastName(BaseStreamParser.readString(reader));
        } else if (key.equals("phone_number")) {
            target.setPhoneNumber(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, key);
        }
    }
}
