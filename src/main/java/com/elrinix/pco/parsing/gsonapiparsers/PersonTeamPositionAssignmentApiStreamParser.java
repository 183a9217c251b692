/*
 * Reads a person's team-position assignment from a JSON:API stream. Scalar attributes and the
 * preferred-weeks array are copied into the model, and linkRelated sets the linked person. When a
 * Person appears among the included records, attachIncluded copies its fields into that linked
 * person, but only if the ids agree.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.PersonTeamPositionAssignment;
import com.elrinix.pco.models.plans.PersonTeamPositionAssignments;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PersonTeamPositionAssignmentApiStreamParser extends BaseApiStreamParser<PersonTeamPositionAssignment, PersonTeamPositionAssignments> {
    public PersonTeamPositionAssignmentApiStreamParser(ApiParser<Person, People> personParser) {
        super(PersonTeamPositionAssignment.class, PersonTeamPositionAssignments.class);

        registerParser("Person", "person", false, personParser);
    }

    /**
     * Reads a JSON array of numbers; for example, [1, 3] gives a list holding 1 and 3, and []
     * gives an empty list. beginArray and endArray must bracket the loop so the reader ends just
     * past the closing bracket.
     */
    private List<Integer> readIntegerList(JsonReader in) throws IOException {
        List<Integer> integerList = new ArrayList<>();
        in.beginArray();
        while (in.hasNext()) {
            Integer i = BaseStreamParser.readInt(in);
            integerList.add(i);
        }
        in.endArray();
        return integerList;
    }

    /**
     * Dates stay as the strings received. Unknown names are skipped so the reader stays aligned on
     * the next name.
     */
    @Override
    protected void parseAttribute(String name, JsonReader in, PersonTeamPositionAssignment ptpa) throws IOException {
        if (name.equals("created_at")) {
            ptpa.setCreatedAt(BaseStreamParser.readString(in));
        } else if (name.equals("preferred_weeks")) {
            ptpa.setPreferredWeeks(readIntegerList(in));
        } else if (name.equals("schedule_preference")) {
            ptpa.setSchedulePreference(BaseStreamParser.readString(in));
        } else if (name.equals("updated_at")) {
            ptpa.setUpdatedAt(BaseStreamParser.readString(in));
        } else {
            BaseStreamParser.skipValue(in, name);
        }
    }

    /**
     * A linked person id of 0 never matches, so an assignment without a real person id takes no
     * included data. A match copies fields into the existing object rather than replacing it,
     * which keeps the reference set by linkRelated.
     */
    @Override
    protected void attachIncluded(JsonApiDotOrgAware included, PersonTeamPositionAssignment model) {
        if(included instanceof Person) {
            if(model.getPerson().getId() != 0 && model.getPerson().getId() == ((Person) included).getId()) {
                model.getPerson().copyFrom((Person) included);
            }
        }
    }

    @Override
    protected void linkRelated(String relationshipName,
                                     JsonApiDotOrgAware relationship, PersonTeamPositionAssignment model) {
        if("person".equals(relationshipName)) {
            model.setPerson((Person) relationship);
        }
    }
}
