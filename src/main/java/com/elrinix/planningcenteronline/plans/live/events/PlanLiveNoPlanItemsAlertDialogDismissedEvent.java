/*
 * Field-less event whose type alone signals the dismissal; toString returns a fixed text.
 */
package com.elrinix.planningcenteronline.plans.live.events;

public class PlanLiveNoPlanItemsAlertDialogDismissedEvent {
    @Override
    public String toString() {
        return "PlanLiveNoPlanItemsAlertDialogDismissedEvent{}";
    }
}
