/*
 * Converts ministry time split team attribute records in both directions. On input, assigned_to is
 * stored, linkRelated copies the team id, and attachContainer appends the id of each
 * TimePreferenceOption in the time_preference_options container to the included regular service
 * times list. On output, addAttributes sends assigned_to, a team relationship only when the
 * record's id is 0, and that same list of ids as a to-many relationship. The one list therefore
 * carries option ids in both directions.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributes;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributesContainer;
import com.elrinix.pco.models.plans.TimePreferenceOption;
import com.elrinix.pco.models.plans.TimePreferenceOptions;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MinistryTimeSplitTeamsAttributesApiStreamParser extends BaseApiStreamParser<MinistryTimeSplitTeamsAttributes, MinistryTimeSplitTeamsAttributesContainer> {

    public MinistryTimeSplitTeamsAttributesApiStreamParser(ApiParser<PlanPersonCategory, PlanPersonCategories> teamParser, ApiParser<TimePreferenceOption, TimePreferenceOptions> timePreferenceOptionParser) {
        super(MinistryTimeSplitTeamsAttributes.class, MinistryTimeSplitTeamsAttributesContainer.class);
        registerParser("Team", "team", false, teamParser);
        // This registration passes true where the team registration passes false, and its
        // relationship is the one that attachContainer handles as a list of items.
        registerParser("TimePreferenceOption", "time_preference_options", true, timePreferenceOptionParser);
    }

     @Override
    protected void parseAttribute(String name, JsonReader jsonReader, MinistryTimeSplitTeamsAttributes updatedEntity) throws IOException {
        if (name.equals("assigned_to")) {
            updatedEntity.setAssignedTo(BaseStreamParser.readString(jsonReader));
        } else {
            BaseStreamParser.skipValue(jsonReader, name);
        }
    }

     @Override
    protected void addAttributes(JsonObject payload, MinistryTimeSplitTeamsAttributes ministryTimeSplitTeamsAttributes) {
        JsonObject attributes = payload.getAsJsonObject("attributes");
        attributes.addProperty("assigned_to", ministryTimeSplitTeamsAttributes.getAssignedTo());
        // The team relationship is written only when getId() is 0; for a nonzero id, no team
        // relationship is added. For example, id 0 with team 7 adds a team relationship with id
        // "7".
        if (ministryTimeSplitTeamsAttributes.getId() == 0) {
            addToOneRelationship(payload, "team", "Team", Integer.toString(ministryTimeSplitTeamsAttributes.getTeamId()));
        }

        List<String> ids = new ArrayList<>();
        // Each integer id becomes a string, so [3, 5] becomes ["3", "5"]. A null or empty list
        // leaves ids empty, and addToManyRelationship is still called with that empty list.
        if (ministryTimeSplitTeamsAttributes.getIncludedRegularServiceTimes() != null && ministryTimeSplitTeamsAttributes.getIncludedRegularServiceTimes().size() > 0) {
           for(Integer option : ministryTimeSplitTeamsAttributes.getIncludedRegularServiceTimes()) {
               ids.add(Integer.toString(option));
           }
        }
        addToManyRelationship(payload, "time_preference_options", "TimePreferenceOption", ids);
    }

    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware aware, MinistryTimeSplitTeamsAttributes ministryTimeSplitTeamsAttributes) {
        if ("team".equals(relationshipName)) {
            ministryTimeSplitTeamsAttributes.setTeamId(((PlanPersonCategory)aware).getId());
        }
    }

    @Override
    protected void attachContainer(String relationshipName, ModelContainer container, MinistryTimeSplitTeamsAttributes ministryTimeSplitTeamsAttributes) {
        if ("time_preference_options".equals(relationshipName)) {
            // getIncludedRegularServiceTimes() must return a non-null list, because option ids are
            // appended to it in place. Ids from repeated containers accumulate rather than replace
            // earlier ones.
            for (TimePreferenceOption option : (List<TimePreferenceOption>)container.getDataItemList()) {
                ministryTimeSplitTeamsAttributes.getIncludedRegularServiceTimes().add(option.getId());
            }
        }
    }
}
