/*
 * Marker event with no fields; receiving it is the whole signal.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

public class InitiatePlanItemSaveEvent {
    @Override
    public String toString() {
        return "InitiatePlanItemSaveEvent{}";
    }
}
