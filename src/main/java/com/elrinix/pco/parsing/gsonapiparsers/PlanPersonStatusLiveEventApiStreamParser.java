/*
 * Reads plan person status live-event payloads into PlanPersonStatusLiveEvent models from flat
 * attributes only: the person, plan person, service type and plan ids, each read as an int.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanPersonStatusLiveEvent;
import com.elrinix.pco.models.plans.PlanPersonStatusLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanPersonStatusLiveEventApiStreamParser extends BaseApiStreamParser<PlanPersonStatusLiveEvent, PlanPersonStatusLiveEvents> {

    public PlanPersonStatusLiveEventApiStreamParser() {
        super(PlanPersonStatusLiveEvent.class, PlanPersonStatusLiveEvents.class);
    }

    @Override
    protected void parseAttribute(String key, JsonReader reader, PlanPersonStatusLiveEvent target) throws IOException {
        // Unlike the other live-event parser, this one has no id key, so the plan person id comes
        // only from plan_person_id. Unknown keys are skipped.
        if (key.equals("person_id")) {
            target.setPersonId(BaseStreamParser.readInt(reader));
        } else if (key.equals("plan_person_id")) {
            target.setPlanPersonId(BaseStreamParser.readInt(reader));
        } else if (key.equals("service_type_id")) {
            target.setServiceTypeId(BaseStreamParser.readInt(reader));
        } else if (key.equals("plan_id")) {
            target.setPlanId(BaseStreamParser.readInt(reader));
        } else {
            BaseStreamParser.skipValue(reader, key);
        }
    }
}
