/*
 * Reads a plan item reorder live event from a JSON:API stream, keeping only the service type id
 * and plan id as integers.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanItemReorderLiveEvent;
import com.elrinix.pco.models.plans.PlanItemReorderLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanItemReorderLiveEventApiStreamParser extends BaseApiStreamParser<PlanItemReorderLiveEvent, PlanItemReorderLiveEvents> {

    public PlanItemReorderLiveEventApiStreamParser() {
        super(PlanItemReorderLiveEvent.class, PlanItemReorderLiveEvents.class);
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader reader, PlanItemReorderLiveEvent currentItem) throws IOException {
        if (attributeName.equals("service_type_id")) {
            currentItem.setServiceTypeId(BaseStreamParser.readInt(reader));
        } else if (attributeName.equals("plan_id")) {
            currentItem.setPlanId(BaseStreamParser.readInt(reader));
        } else {
            // Unlike the item live event there is no item id branch, so an item_id attribute is
            // skipped along with everything else.
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
