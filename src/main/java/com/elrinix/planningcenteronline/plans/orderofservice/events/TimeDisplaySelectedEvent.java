/*
 * Carries the integer id of the time chosen for display as one event value, with a toString that
 * shows that id.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.events;

public class TimeDisplaySelectedEvent {

    public final int timeId;

    public TimeDisplaySelectedEvent(int timeId) {
        this.timeId = timeId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TimeDisplaySelectedEvent{");
        sb.append("timeId=").append(timeId);
        sb.append('}');
        return sb.toString();
    }
}
