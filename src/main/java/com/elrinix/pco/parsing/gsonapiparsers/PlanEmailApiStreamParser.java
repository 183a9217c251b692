/*
 * Reads plan email records from a JSON:API stream. has_email and name are copied into the model.
 * linkRelated attaches the related Person and PlanPerson produced by the two parsers registered in
 * the constructor.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.PlanEmail;
import com.elrinix.pco.models.plans.PlanEmails;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanEmailApiStreamParser extends BaseApiStreamParser<PlanEmail, PlanEmails> {

    public PlanEmailApiStreamParser(ApiParser<Person, People> personParser,
                                    ApiParser<PlanPerson, PlanPeople> planPersonParser) {
        super(PlanEmail.class, PlanEmails.class);

        registerParser("Person", "person", false, personParser);
        registerParser("PlanPerson", "plan_person", false, planPersonParser);
    }

    /**
     * Every other attribute name is skipped so the reader stays aligned on the next name.
     */
    @Override
    protected void parseAttribute(String name, JsonReader in, PlanEmail planEmail) throws IOException {
        if (name.equals("has_email")) {
            planEmail.setHasEmail(BaseStreamParser.readBoolean(in));
        } else if (name.equals("name")) {
            planEmail.setName(BaseStreamParser.readString(in));
        } else {
            BaseStreamParser.skipValue(in, name);
        }
    }

    /**
     * The linked person's name is overwritten with whatever name the email model holds when this
     * runs, null included. plan_person is stored as received, and unknown names are ignored.
     */
    @Override
    protected void linkRelated(String relationshipName,
                                     JsonApiDotOrgAware relationship, PlanEmail model) {
        if ("person".equals(relationshipName)) {
            Person person = (Person)relationship;
            person.setName(model.getName());
            model.setPerson(person);
        } else if (("plan_person".equals(relationshipName) )) {
            model.setPlanPerson((PlanPerson)relationship);
        }
    }
}
