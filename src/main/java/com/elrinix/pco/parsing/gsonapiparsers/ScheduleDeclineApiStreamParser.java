/*
 * Serializes a ScheduleDecline by writing its reason into writer's existing attributes object. A
 * null reason is still written, and Gson stores it as JSON null.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.plans.ScheduleDecline;
import com.elrinix.pco.models.plans.ScheduleDeclines;

public class ScheduleDeclineApiStreamParser extends BaseApiStreamParser<ScheduleDecline, ScheduleDeclines> {

    public ScheduleDeclineApiStreamParser() {
        super(ScheduleDecline.class, ScheduleDeclines.class);
    }

    @Override
    protected void addAttributes(JsonObject writer, ScheduleDecline modelInstance) {
        JsonObject attributesNode = writer.getAsJsonObject("attributes");
        attributesNode.addProperty("reason", modelInstance.getReason());
    }

}
