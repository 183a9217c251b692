/*
 * A field-free marker event; toString gives only the class name.
 */
package com.elrinix.planningcenteronline.plans.people.events

class FinishTakingAttendanceGloballyEvent {
    override fun toString(): String {
        return "FinishTakingAttendanceGloballyEvent()"
    }
}
