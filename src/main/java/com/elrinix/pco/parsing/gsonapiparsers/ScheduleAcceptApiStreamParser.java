/*
 * Serializes a ScheduleAccept for sending. A reason, when present, goes into the attributes
 * object, and any plan times go into a declined_plan_times to-many relationship of PlanTime ids.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.ScheduleAccept;
import com.elrinix.pco.models.plans.ScheduleAccepts;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses ScheduleAccept objects so that the the singular ScheduleAccept
 * goes into ScheduleAccepts
 */
public class ScheduleAcceptApiStreamParser extends BaseApiStreamParser<ScheduleAccept, ScheduleAccepts> {

    public ScheduleAcceptApiStreamParser() {
        super(ScheduleAccept.class, ScheduleAccepts.class);
    }

    @Override
    protected void addAttributes(JsonObject writer, ScheduleAccept modelInstance) {
        // writer must already hold an attributes object, because the result is used without a null
        // check.
        JsonObject attributesNode = writer.getAsJsonObject("attributes");
        if (modelInstance.getReason() != null) {
            attributesNode.addProperty("reason", modelInstance.getReason());
        }

        // Need to serialize the plan_time
        List<String> planTimeIds = new ArrayList<String>();
        if (modelInstance.getPlanTimes() != null && modelInstance.getPlanTimes().size() > 0) {
            for (PlanTime pt : modelInstance.getPlanTimes()) {
                planTimeIds.add(String.valueOf(pt.getId()));
            }
        }
        if (planTimeIds.size() > 0) {
            addToManyRelationship(writer, "declined_plan_times", "PlanTime", planTimeIds);
        } else {
            // With no plan times, an empty declined_plan_times list is still written when the
            // model has an id other than -1. For example, id 7 yields an empty list, while id -1
            // writes no relationship at all.
            if (modelInstance.getId() != -1) {
                addToManyRelationship(writer, "declined_plan_times", "PlanTime", planTimeIds);
            }
        }
    }
}
