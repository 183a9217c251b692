/*
 * Converts plan item times between JSON:API documents and PlanItemTime objects. Three related
 * parsers are registered for the item, plan time and plan relationships, and linkRelated copies
 * the id of each related object into the matching field. addAttributes writes the exclude flag
 * and, for unsaved item times, links to the plan and plan time. parseAttribute reads the exclude
 * flag and the live start and end values.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanItemTimes;
import com.elrinix.pco.models.plans.PlanItems;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanItemTimeApiStreamParser extends BaseApiStreamParser<PlanItemTime, PlanItemTimes> {

    public PlanItemTimeApiStreamParser(ApiParser<PlanItem, PlanItems> planItemApiParser,
                                       ApiParser<PlanTime, PlanTimes> planTimeApiParser,
                                       ApiParser<Plan, Plans> planApiParser) {
        super(PlanItemTime.class, PlanItemTimes.class);
        // Each relationship name given here is a string linkRelated compares against, so renaming
        // one means changing both places.
        registerParser("Item", "item",
                false, planItemApiParser);
        registerParser("PlanTime", "plan_time",
                false, planTimeApiParser);
        registerParser("Plan", "plan",
                false, planApiParser);
    }

    @Override
    protected void addAttributes(JsonObject data, PlanItemTime item) {
        JsonObject attributes = data.getAsJsonObject("attributes");
        attributes.addProperty("exclude", item.isExclude());
        // Relationships are only sent for item times that have not been created yet
        if (item.getId() == -1) {
            // For an unsaved item time with plan 5 and time 9, the data gets plan pointing at Plan
            // "5" and plan_time pointing at PlanTime "9".
            addToOneRelationship(data, "plan",
                "Plan", Integer.toString(item.getPlanId()));
            addToOneRelationship(data, "plan_time",
                    "PlanTime", Integer.toString(item.getTimeId()));
        }
    }


    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware parsedObject, PlanItemTime result) {
        // Each cast matches the parser registered under that relationship name; an unrecognised
        // name leaves the result unchanged.
        if ("item".equals(relationshipName)) {
            result.setPlanItemId(((PlanItem) parsedObject).getId());
        } else if ("plan_time".equals(relationshipName)) {
            result.setTimeId(((PlanTime) parsedObject).getId());
        } else if ("plan".equals(relationshipName)) {
            result.setPlanId(((Plan) parsedObject).getId());
        }
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader reader, PlanItemTime currentItem) throws IOException {
        if (attributeName.equals("exclude")) {
            currentItem.setExclude(BaseStreamParser.readBoolean(reader));
        } else if (attributeName.equals("live_end_at")) {
            // Live start and end are stored as the raw strings from the stream, with no date
            // parsing here.
            currentItem.setLiveEnd(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("live_start_at")) {
            currentItem.setLiveStart(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
