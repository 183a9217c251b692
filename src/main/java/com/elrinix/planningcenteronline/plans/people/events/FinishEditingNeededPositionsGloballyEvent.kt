/*
 * Carries no fields; its type alone is the signal it sends.
 */
package com.elrinix.planningcenteronline.plans.people.events

class FinishEditingNeededPositionsGloballyEvent {
    override fun toString(): String {
        return "FinishEditingNeededPositionsGloballyEvent()"
    }
}
