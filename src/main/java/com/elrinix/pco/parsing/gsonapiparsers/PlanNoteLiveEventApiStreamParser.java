/*
 * Reads a plan note live event from a JSON:API stream into integer ids for service type, plan and
 * plan note.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanNoteLiveEvent;
import com.elrinix.pco.models.plans.PlanNoteLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanNoteLiveEventApiStreamParser extends BaseApiStreamParser<PlanNoteLiveEvent, PlanNoteLiveEvents> {

    public PlanNoteLiveEventApiStreamParser() {
        super(PlanNoteLiveEvent.class, PlanNoteLiveEvents.class);
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader reader, PlanNoteLiveEvent currentItem) throws IOException {
        if (attributeName.equals("service_type_id")) {
            currentItem.setServiceTypeId(BaseStreamParser.readInt(reader));
        } else if (attributeName.equals("plan_id")) {
            currentItem.setPlanId(BaseStreamParser.readInt(reader));
        } else if (attributeName.equals("id")) {
            currentItem.setPlanNoteId(BaseStreamParser.readInt(reader));
        } else {
            // Other attributes are skipped so the next attribute name is read correctly.
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
