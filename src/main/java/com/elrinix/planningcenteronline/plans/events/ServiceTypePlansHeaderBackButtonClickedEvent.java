/*
 * A message type with no data; toString returns a fixed class label.
 */
package com.elrinix.planningcenteronline.plans.events;

public class ServiceTypePlansHeaderBackButtonClickedEvent
{
    public String toString() {
        return "ServiceTypePlansHeaderBackButtonClickedEvent{}";
    }
}
