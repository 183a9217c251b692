/*
 * A message type with no data; toString returns a fixed class label.
 */
package com.elrinix.planningcenteronline.plans.events;

public class PlanRefreshEvent
{
    public String toString() {
        return "PlanRefreshEvent{}";
    }
}
