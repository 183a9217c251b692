/*
 * Lets callers ask an implementer for the current plan's ID and lock state.
 */
package com.elrinix.planningcenteronline.plans;

public interface CurrentPlanInfoProvider
{
    boolean isCurrentPlanLocked();

    int getCurrentPlanId();
}
