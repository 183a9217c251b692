/*
 * Marker event with no fields; its type alone carries the signal.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

public class PlanItemUnlinkSongEvent {
    @Override
    public String toString() {
        return "PlanItemUnlinkSongEvent{}";
    }
}
