/*
 * Parses team leader records: three notification flags read as booleans, plus links to a person
 * and a team. linkRelated stores the person both as an id and as the object itself, while the team
 * relationship keeps only its id. attachIncluded later fills that stored person with full data
 * from an included Person whose id equals the leader's person id.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.TeamLeader;
import com.elrinix.pco.models.organization.TeamLeaders;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class TeamLeaderApiStreamParser extends BaseApiStreamParser<TeamLeader, TeamLeaders> {

    public TeamLeaderApiStreamParser(ApiParser<Person, People> personParser, ApiParser<PlanPersonCategory, PlanPersonCategories> planPersonCategoriesParser)  {
        super(TeamLeader.class, TeamLeaders.class);
        registerParser("Person", "person", false, personParser);
        // The "Team" type is paired with the plan person category parser, which is why linkRelated
        // casts the "team" object to PlanPersonCategory.
        registerParser("Team", "team", false, planPersonCategoriesParser);
    }

    @Override
    protected void attachIncluded(JsonApiDotOrgAware included, TeamLeader teamLeader) {
        // The id check depends on linkRelated having set the person id beforehand, and getPerson()
        // is dereferenced, so it must not be null whenever the ids match.
        if (included instanceof Person && teamLeader.getPersonId() == ((Person)included).getId()) {
            teamLeader.getPerson().copyFrom((Person)included);
        }
    }

    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware obj, TeamLeader teamLeader) {
        if ("person".equals(relationshipName)) {
            teamLeader.setPersonId(((Person)obj).getId());
            // The Person object produced by the related parser is kept as is, so copyFrom in
            // attachIncluded mutates that same object.
            teamLeader.setPerson(((Person)obj));
        } else if ("team".equals(relationshipName)) {
            teamLeader.setTeamId(( (PlanPersonCategory) obj).getId());
        }
    }

    @Override
    protected void parseAttribute(String fieldName, JsonReader reader, TeamLeader teamLeader) throws IOException {
        if (fieldName.equals("send_responses_for_accepts")) {
            teamLeader.setSendResponsesForAccepts(BaseStreamParser.readBoolean(reader));
        } else if (fieldName.equals("send_responses_for_blockouts")) {
            teamLeader.setSendResponsesForBlockouts(BaseStreamParser.readBoolean(reader));
        } else if (fieldName.equals("send_responses_for_declines")) {
            teamLeader.setSendResponsesForDeclines(BaseStreamParser.readBoolean(reader));
        } else {
            BaseStreamParser.skipValue(reader, fieldName);
        }
    }
}
