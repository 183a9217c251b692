/*
 * Event with no fields that ScheduledPlanTimesFragment posts on its scoped bus when the user pulls
 * to refresh.
 */
package com.elrinix.planningcenteronline.plans.times.events;

public class RefreshScheduledPlanTimesEvent {
    @Override
    public String toString() {
        return "RefreshScheduledPlanTimesEvent{}";
    }
}
