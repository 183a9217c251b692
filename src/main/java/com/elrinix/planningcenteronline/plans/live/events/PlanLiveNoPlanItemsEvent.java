/*
 * Event carrying a mutable error string that can be replaced after construction; toString wraps it
 * in single quotes, so null prints as 'null'.
 */
package com.elrinix.planningcenteronline.plans.live.events;

public class PlanLiveNoPlanItemsEvent {
    public String nativeError;

    public PlanLiveNoPlanItemsEvent(String nativeError) {
        this.nativeError = nativeError;
    }

    @Override
    public String toString() {
        return "PlanLiveNoPlanItemsEvent{" +
                "nativeError='" + nativeError + '\'' +
                '}';
    }
}
