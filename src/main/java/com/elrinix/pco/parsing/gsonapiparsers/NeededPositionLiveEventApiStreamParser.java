/*
 * Parses needed-position live events by reading needed_position_id, service_type_id and plan_id as
 * integer attributes and skipping every other attribute. It registers no relationship parsers.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.NeededPositionLiveEvent;
import com.elrinix.pco.models.plans.NeededPositionLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class NeededPositionLiveEventApiStreamParser extends BaseApiStreamParser<NeededPositionLiveEvent, NeededPositionLiveEvents> {

    public NeededPositionLiveEventApiStreamParser() {
        super(NeededPositionLiveEvent.class, NeededPositionLiveEvents.class);
    }

     @Override
    protected void parseAttribute(String name, JsonReader jsonReader, NeededPositionLiveEvent updatedEntity) throws IOException {
        // These ids arrive as plain attributes rather than relationships, so they are read as ints
        // here instead of being set through linkRelated as in the other parsers.
        if (name.equals("needed_position_id")) {
            updatedEntity.setNeededPositionId(BaseStreamParser.readInt(jsonReader));
        } else if (name.equals("service_type_id")) {
            updatedEntity.setServiceTypeId(BaseStreamParser.readInt(jsonReader));
        } else if (name.equals("plan_id")) {
            updatedEntity.setPlanId(BaseStreamParser.readInt(jsonReader));
        } else {
            BaseStreamParser.skipValue(jsonReader, name);
        }
    }

}
