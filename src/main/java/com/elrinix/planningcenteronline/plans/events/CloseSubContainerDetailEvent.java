/*
 * A message type with no data; toString returns a fixed class label.
 */
package com.elrinix.planningcenteronline.plans.events;

public class CloseSubContainerDetailEvent
{
    public String toString() {
        return "CloseSubContainerDetailEvent{}";
    }
}
