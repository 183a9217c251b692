/*
 * Reads and writes plan time records against a streaming JSON reader and a Gson JsonObject.
 * Reading goes through parseAttribute, which copies known attribute names onto a PlanTime and
 * reads team_reminders with the two private reminder readers. Writing goes through addAttributes,
 * which fills the attributes object and an assigned_teams to-many relationship from the same
 * model. The constructor registers two child parsers, one for split team rehearsal assignments and
 * one for assigned teams. Their results come back through attachContainer, which appends lists to
 * the PlanTime, and attachIncluded, which copies included rehearsal assignment data onto entries
 * the plan time already holds.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.CategoryReminder;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributes;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributesContainer;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlanTimeApiStreamParser extends BaseApiStreamParser<PlanTime, PlanTimes> {

    /**
     * Each child parser is registered under a resource type name and a relationship key; the keys
     * are the same strings that attachContainer compares against, so renaming one side breaks the
     * hookup.
     */
    public PlanTimeApiStreamParser(
            ApiParser<MinistryTimeSplitTeamsAttributes, MinistryTimeSplitTeamsAttributesContainer> rehearsalAssignmentParser,
            ApiParser<PlanPersonCategory, PlanPersonCategories> assignedTeamsParser) {
        super(PlanTime.class, PlanTimes.class);
        registerParser(
                "SplitTeamRehearsalAssignment",
                "split_team_rehearsal_assignments",
                true,
                rehearsalAssignmentParser);
        registerParser(
                "Team",
                "assigned_teams",
                true,
                assignedTeamsParser
        );
    }

    /**
     * Reads one reminder object, or consumes a JSON null and returns null so the caller's array
     * loop still advances past that element.
     */
    private CategoryReminder readCategoryReminder(JsonReader reader) throws IOException {
        CategoryReminder catRem = null;
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            catRem = new CategoryReminder();
            while (reader.hasNext()) {
                String lastName = reader.nextName();
                // Keys are matched case-insensitively here, unlike parseAttribute; unknown keys
                // are skipped so the reader stays aligned for the next name.
                if (lastName.equalsIgnoreCase("team_id")) {
                    catRem.setCategoryId(BaseApiStreamParser.readIdAsInt(reader));
                } else if (lastName.equalsIgnoreCase("value")) {
                    catRem.setIndex(BaseStreamParser.readInt(reader));
                } else {
                    BaseStreamParser.skipValue(reader, lastName);
                }
            }
            reader.endObject();
        } else {
            reader.skipValue();
        }
        return catRem;
    }

    /**
     * Expects the current token to be an array; a null team_reminders value would make beginArray
     * throw. Null array elements become null entries in the returned list.
     */
    private List<CategoryReminder> readCategoryReminders(JsonReader reader) throws IOException {
        List<CategoryReminder> catReminders = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            catReminders.add(readCategoryReminder(reader));
        }
        reader.endArray();
        return catReminders;
    }

    @Override
    protected void addAttributes(JsonObject object, PlanTime modelObject) {
        // Assumes the caller has already put an attributes object on the resource; getAsJsonObject
        // returns null otherwise and the addProperty calls would fail.
        JsonObject attrObject = object.getAsJsonObject("attributes");

        attrObject.addProperty("starts_at", modelObject.getStartsAt());
        attrObject.addProperty("ends_at", modelObject.getEndsAt());
        // Name is only written when set, while the start, end and type are always written, as JSON
        // null if unset.
        if (modelObject.getName() != null) {
            attrObject.addProperty("name", modelObject.getName());
        }
        attrObject.addProperty("time_type", modelObject.getTimeType());

        // Team ids go out as strings, for example included ids [12, 40] become "12" and "40"; a
        // null or empty id list still produces an empty relationship.
        List<String> categoryIds = new ArrayList<String>();
        if (modelObject.getIncludedCategoryIds() != null && modelObject.getIncludedCategoryIds().size() > 0) {
            for (Integer catId : modelObject.getIncludedCategoryIds()) {
                categoryIds.add(catId.toString());
            }
        }
        addToManyRelationship(
                object,
                "assigned_teams",
                "Team",
                categoryIds
        );

        // The team_reminders array is always added, empty when there are no reminders, so the
        // attribute is never missing from the output.
        JsonArray catRemsArray = new JsonArray();
        if (modelObject.getCategoryReminders() != null && modelObject.getCategoryReminders().size() > 0) {
            for (CategoryReminder catRem : modelObject.getCategoryReminders()) {
                JsonObject catRemObj = new JsonObject();
                // team_id is written as a string while value stays numeric, matching how
                // readCategoryReminder reads them back through readIdAsInt and readInt.
                catRemObj.addProperty("team_id", Integer.toString(catRem.getCategoryId()));
                catRemObj.addProperty("value", catRem.getIndex());
                catRemsArray.add(catRemObj);
            }
        }
        attrObject.add("team_reminders", catRemsArray);
    }

    @Override
    protected void attachIncluded(JsonApiDotOrgAware target, PlanTime returnedObj) {
        // Only rehearsal assignment records are handled; any other included type is ignored here.
        if (target instanceof MinistryTimeSplitTeamsAttributes) {
            for (MinistryTimeSplitTeamsAttributes ministryTimeSplitTeamsAttributes : returnedObj.getMinistryTimeSplitTeamsAttributes()) {
                // Every entry whose id matches gets the included data plus this plan time's id as
                // its time id, so duplicate entries are all updated.
                if (ministryTimeSplitTeamsAttributes.idMatches(target)) {
                    ministryTimeSplitTeamsAttributes.copyFrom((MinistryTimeSplitTeamsAttributes) target);
                    ministryTimeSplitTeamsAttributes.setTimeId(returnedObj.getId());
                }
            }
        }
    }

    @Override
    protected void attachContainer(String type, ModelContainer modelContainer, PlanTime modelObj) {
        // The type strings match the relationship keys given to registerParser in the constructor;
        // other types are ignored.
        if ("split_team_rehearsal_assignments".equals(type)) {
            modelObj.getMinistryTimeSplitTeamsAttributes().addAll(modelContainer.getDataItemList());
        } else if ("assigned_teams".equals(type)) {
            // The container list is unchecked-cast to PlanPersonCategory, relying on the
            // assigned_teams parser producing that type; only each team's id is kept.
            for (PlanPersonCategory category : (List<PlanPersonCategory>) modelContainer.getDataItemList()) {
                modelObj.getIncludedCategoryIds().add(category.getId());
            }
        }
    }

    @Override
    protected void parseAttribute(String lastName, JsonReader reader, PlanTime modelObject) throws IOException {
        if (lastName.equals("name")) {
            modelObject.setName(BaseStreamParser.readString(reader));
        } else if (lastName.equals("live_starts_at")) {
            // The live_starts_at attribute is stored as the actual start time.
            modelObject.setActualStart(BaseStreamParser.readString(reader));
        } else if (lastName.equals("actual_end")) {
            modelObject.setActualEnd(BaseStreamParser.readString(reader));
        } else if (lastName.equals("starts_at")) {
            modelObject.setStartsAt(BaseStreamParser.readString(reader));
        } else if (lastName.equals("ends_at")) {
            modelObject.setEndsAt(BaseStreamParser.readString(reader));
        } else if (lastName.equals("time_type")) {
            modelObject.setTimeType(BaseStreamParser.readString(reader));
        } else if (lastName.equals("team_reminders")) {
            modelObject.setCategoryReminders(readCategoryReminders(reader));
        } else {
            // Unknown attribute names are skipped so the reader is positioned on the next name.
            BaseStreamParser.skipValue(reader, lastName);
        }
    }
}
