/*
 * Reads a plan item time live event from a JSON:API stream into integer ids for service type,
 * plan, item and item time.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanItemTimeLiveEvent;
import com.elrinix.pco.models.plans.PlanItemTimeLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanItemTimeLiveEventApiStreamParser extends BaseApiStreamParser<PlanItemTimeLiveEvent, PlanItemTimeLiveEvents> {

    public PlanItemTimeLiveEventApiStreamParser() {
        super(PlanItemTimeLiveEvent.class, PlanItemTimeLiveEvents.class);
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader reader, PlanItemTimeLiveEvent currentItem) throws IOException {
        if (attributeName.equals("service_type_id")) {
            currentItem.setServiceTypeId(BaseStreamParser.readInt(reader));
        } else if (attributeName.equals("plan_id")) {
            currentItem.setPlanId(BaseStreamParser.readInt(reader));
        } else if (attributeName.equals("item_id")) {
            currentItem.setItemId(BaseStreamParser.readInt(reader));
        } else if (attributeName.equals("id")) {
            currentItem.setItemTimeId(BaseStreamParser.readInt(reader));
        } else {
            // Everything else is consumed and dropped so the stream stays aligned on the next
            // attribute.
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
