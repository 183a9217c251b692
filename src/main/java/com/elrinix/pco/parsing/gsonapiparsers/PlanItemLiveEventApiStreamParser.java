/*
 * Reads the attributes of a plan item live event from a JSON:API stream into a PlanItemLiveEvent,
 * with the base parser walking the stream and handing each attribute name here. Three integer ids
 * are copied onto the event and every other attribute is skipped.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanItemLiveEvent;
import com.elrinix.pco.models.plans.PlanItemLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanItemLiveEventApiStreamParser extends BaseApiStreamParser<PlanItemLiveEvent, PlanItemLiveEvents> {

    public PlanItemLiveEventApiStreamParser() {
        super(PlanItemLiveEvent.class, PlanItemLiveEvents.class);
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader reader, PlanItemLiveEvent currentItem) throws IOException {
        if (attributeName.equals("service_type_id")) {
            currentItem.setServiceTypeId(BaseStreamParser.readInt(reader));
        } else if (attributeName.equals("plan_id")) {
            currentItem.setPlanId(BaseStreamParser.readInt(reader));
        } else if (attributeName.equals("item_id")) {
            currentItem.setItemId(BaseStreamParser.readInt(reader));
        } else {
            // Skipping an unmatched value consumes it, so the reader is left at the next attribute
            // name instead of in the middle of a value.
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
