/*
 * Builds the attributes and relationships of an outgoing PeopleEmails request from a model. For
 * each recipient it decides whether to address the person or that person's plan-person records.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.elrinix.pco.models.people.PeopleEmails;
import com.elrinix.pco.models.people.PeopleEmailsContainer;
import com.elrinix.pco.models.people.Person;

import java.util.ArrayList;
import java.util.List;

public class PeopleEmailsApiStreamParser extends BaseApiStreamParser<PeopleEmails, PeopleEmailsContainer> {

    public PeopleEmailsApiStreamParser() {
        super(PeopleEmails.class, PeopleEmailsContainer.class);
    }

    @Override
    protected void addAttributes(JsonObject parent, PeopleEmails source) {
        // The parent must already hold an "attributes" object; otherwise getAsJsonObject returns
        // null and the next line throws. Gson writes a null message or subject as a JSON null.
        JsonObject objectBuilder = parent.getAsJsonObject("attributes");
        objectBuilder.addProperty("message", source.getMessage());
        objectBuilder.addProperty("subject", source.getSubject());
        objectBuilder.addProperty("sent_externally", source.isSentExternally());
        // The plan id is added only for the "NeededPositions" audience, as a one-element array
        // holding its decimal string.
        if ("NeededPositions".equals(source.getWho())) {
            JsonArray arrayBuilder = new JsonArray();
            arrayBuilder.add(Integer.toString(source.getPlanId()));
            objectBuilder.add("plan_ids", arrayBuilder);
        }

        List<String> personIds = new ArrayList<>();
        List<String> planPersonIds = new ArrayList<>();
        if (source.getPeople() != null && source.getPeople().size() > 0) {
            for (Person person : source.getPeople()) {
                // A person with any plan-person ids is addressed through those ids only, and
                // anyone else falls back to their own id. For example, person 5 with none and a
                // person holding 11 and 12 give people ["5"] and plan_people ["11", "12"].
                if (person.getPlanPersonIds() != null && person.getPlanPersonIds().size() > 0) {
                    for (Integer planPersonId : person.getPlanPersonIds()) {
                        planPersonIds.add(Integer.toString(planPersonId));
                    }
                } else {
                    personIds.add(Integer.toString(person.getId()));
                }
            }
        }
        // An empty list adds no relationship at all.
        if (personIds.size() > 0) {
            addToManyRelationship(parent, "people", "Person", personIds);
        }
        if (planPersonIds.size() > 0) {
            addToManyRelationship(parent, "plan_people", "PlanPerson", planPersonIds);
        }
    }
}
