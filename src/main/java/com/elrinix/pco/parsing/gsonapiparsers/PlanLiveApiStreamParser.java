/*
 * Reads the live-control state of a plan from a JSON:API stream, keeping only the can_control
 * flag.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanLive;
import com.elrinix.pco.models.plans.PlanLives;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanLiveApiStreamParser extends BaseApiStreamParser<PlanLive, PlanLives> {

    public PlanLiveApiStreamParser() {
        super(PlanLive.class, PlanLives.class);
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader reader, PlanLive currentItem) throws IOException {
        // Matched case-insensitively, so CAN_CONTROL or Can_Control set the flag too, unlike the
        // exact matches in the other parsers.
        if (attributeName.equalsIgnoreCase("can_control")) {
            currentItem.setCanControl(BaseStreamParser.readBoolean(reader));
        } else {
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
