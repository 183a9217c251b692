/*
 * Reads the two integer attributes of a live-event resource into an AvailableSignupsLiveEvent. No
 * nested parsers are registered, so every relationship key is skipped and "included" entries come
 * back as null.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.AvailableSignupsLiveEvent;
import com.elrinix.pco.models.plans.AvailableSignupsLiveEvents;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class AvailableSignupsLiveEventApiStreamParser extends BaseApiStreamParser<AvailableSignupsLiveEvent, AvailableSignupsLiveEvents> {

    public AvailableSignupsLiveEventApiStreamParser() {
        super(AvailableSignupsLiveEvent.class, AvailableSignupsLiveEvents.class);
    }

    @Override
    protected void parseAttribute(String name, JsonReader in, AvailableSignupsLiveEvent output)
            throws IOException {
        if (name.equals("service_type_id")) {
            output.setServiceTypeId(readInt(in));
        } else if (name.equals("plan_id")) {
            output.setPlanId(readInt(in));
        } else {
            // Any other name is skipped so the attribute loop keeps its place.
            skipValue(in, name);
        }
    }
}
