/*
 * Declares an event class with no state; its only member is a fixed toString.
 */
package com.elrinix.planningcenteronline.plans.times.events

class AddPlanTimeActionEvent {
    override fun toString(): String {
        return "AddPlanTimeActionEvent()"
    }

}
