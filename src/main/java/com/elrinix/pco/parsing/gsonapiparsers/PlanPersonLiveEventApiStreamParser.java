/*
 * Reads plan person live-event payloads into PlanPersonLiveEvent models from flat attributes only.
 * No relationships are registered, so every value comes through parseAttribute as an int id.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanPersonLiveEvent;
import com.elrinix.pco.models.plans.PlanPersonLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanPersonLiveEventApiStreamParser extends BaseApiStreamParser<PlanPersonLiveEvent, PlanPersonLiveEvents> {

    public PlanPersonLiveEventApiStreamParser() {
        super(PlanPersonLiveEvent.class, PlanPersonLiveEvents.class);
    }

    @Override
    protected void parseAttribute(String key, JsonReader reader, PlanPersonLiveEvent target) throws IOException {
        if (key.equals("plan_person_id")) {
            target.setPlanPersonId(BaseStreamParser.readInt(reader));
        } else if (key.equals("person_id")) {
            target.setPersonId(BaseStreamParser.readInt(reader));
        } else if (key.equals("service_type_id")) {
            target.setServiceTypeId(BaseStreamParser.readInt(reader));
        } else if (key.equals("plan_id")) {
            target.setPlanId(BaseStreamParser.readInt(reader));
        } else if (key.equals("id")) {
            // Both id and plan_person_id write the plan person id, so when both keys appear the
            // one read last wins.
            target.setPlanPersonId(BaseStreamParser.readInt(reader));
        } else {
            BaseStreamParser.skipValue(reader, key);
        }
    }
}
