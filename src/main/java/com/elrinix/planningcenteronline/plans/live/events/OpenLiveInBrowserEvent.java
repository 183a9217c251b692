/*
 * Immutable event carrying the id of the plan to open; toString shows that id.
 */
package com.elrinix.planningcenteronline.plans.live.events;

public class OpenLiveInBrowserEvent {

    public final int planId;

    public OpenLiveInBrowserEvent(int planId) {
        this.planId = planId;
    }

    @Override
    public String toString() {
        return "OpenLiveInBrowserEvent{" +
                "planId=" + planId +
                '}';
    }
}
