/*
 * Reads plan time live event records, copying service type, plan and time ids from the matching
 * attribute names as integers and skipping every other attribute so the reader stays aligned.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.stream.JsonReader;

import com.elrinix.pco.models.plans.PlanTimeLiveEvent;
import com.elrinix.pco.models.plans.PlanTimeLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

public class PlanTimeLiveEventApiStreamParser extends BaseApiStreamParser<PlanTimeLiveEvent, PlanTimeLiveEvents> {

    public PlanTimeLiveEventApiStreamParser() {
        super(PlanTimeLiveEvent.class, PlanTimeLiveEvents.class);
    }

    @Override
    protected void parseAttribute(String lastName, JsonReader reader, PlanTimeLiveEvent modelObject) throws IOException {
        if (lastName.equals("service_type_id")) {
            modelObject.setServiceTypeId(BaseStreamParser.readInt(reader));
        } else if (lastName.equals("plan_id")) {
            modelObject.setPlanId(BaseStreamParser.readInt(reader));
        } else if (lastName.equals("id")) {
            modelObject.setTimeId(BaseStreamParser.readInt(reader));
        } else {
            BaseStreamParser.skipValue(reader, lastName);
        }
    }
}
