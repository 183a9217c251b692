/*
 * A message type with no data; toString returns a fixed class label.
 */
package com.elrinix.planningcenteronline.plans.events;

public class ContractSubContainerEvent
{
    public String toString() {
        return "ContractSubContainerEvent{}";
    }
}
