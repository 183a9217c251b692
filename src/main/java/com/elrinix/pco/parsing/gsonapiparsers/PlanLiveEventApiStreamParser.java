/*
 * Reads a plan live event from a JSON:API stream, taking the service type id and plan id as
 * integers and skipping every other attribute.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanLiveEvent;
import com.elrinix.pco.models.plans.PlanLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanLiveEventApiStreamParser extends BaseApiStreamParser<PlanLiveEvent, PlanLiveEvents> {

    public PlanLiveEventApiStreamParser() {
        super(PlanLiveEvent.class, PlanLiveEvents.class);
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader reader, PlanLiveEvent currentItem) throws IOException {
        // Names are compared exactly, so a differently cased key falls through to skipValue.
        if (attributeName.equals("service_type_id")) {
            currentItem.setServiceTypeId(BaseStreamParser.readInt(reader));
        } else if (attributeName.equals("plan_id")) {
            currentItem.setPlanId(BaseStreamParser.readInt(reader));
        } else {
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
