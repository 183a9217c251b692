/*
 * Stateless event whose toString returns its class name with empty parentheses.
 */
package com.elrinix.planningcenteronline.plans.events

class ShowNextPlanEvent {

    override fun toString(): String {
        return "ShowNextPlanEvent()"
    }
}
