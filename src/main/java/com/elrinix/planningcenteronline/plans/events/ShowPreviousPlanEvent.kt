/*
 * Stateless event whose toString returns its class name with empty parentheses.
 */
package com.elrinix.planningcenteronline.plans.events

class ShowPreviousPlanEvent {

    override fun toString(): String {
        return "ShowPreviousPlanEvent()"
    }
}
