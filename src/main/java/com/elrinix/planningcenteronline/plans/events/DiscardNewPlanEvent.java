/*
 * A message type with no data; toString returns a fixed bracketed label.
 */
package com.elrinix.planningcenteronline.plans.events;

public class DiscardNewPlanEvent
{
    public String toString() {
        return "DiscardNewPlanEvent []";
    }
}
