/*
 * Reads a live event reporting that a plan's contributions changed. It keeps only the service type
 * id and the plan id, as ints, and skips every other attribute.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanContributionsUpdatedLiveEvent;
import com.elrinix.pco.models.plans.PlanContributionsUpdatedLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanContributionsUpdatedLiveEventApiStreamParser extends BaseApiStreamParser<PlanContributionsUpdatedLiveEvent, PlanContributionsUpdatedLiveEvents> {

    public PlanContributionsUpdatedLiveEventApiStreamParser() {
        super(PlanContributionsUpdatedLiveEvent.class, PlanContributionsUpdatedLiveEvents.class);
    }

    /**
     * Both ids go through readInt. An id absent from the stream leaves the model's field as it
     * was.
     */
    @Override
    protected void parseAttribute(String name, JsonReader in, PlanContributionsUpdatedLiveEvent model) throws IOException {
        if (name.equals("service_type_id")) {
            model.setServiceTypeId(BaseStreamParser.readInt(in));
        } else if (name.equals("plan_id")) {
            model.setPlanId(BaseStreamParser.readInt(in));
        } else {
            BaseStreamParser.skipValue(in, name);
        }
    }
}
