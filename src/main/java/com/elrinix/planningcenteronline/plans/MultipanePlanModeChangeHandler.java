/*
 * Callback reporting a plan's new mode, keyed by service type and plan id.
 */
package com.elrinix.planningcenteronline.plans;

public interface MultipanePlanModeChangeHandler {
    void onPlanModeChanged(int serviceTypeId, int planId, int newPlanMode);
}
