package com.elrinix.planningcenteronline.plans.people.events

/**
 * Event to start taking attendance globally
 */
class StartTakingAttendanceGloballyEvent {
    /**
     * No fields, so every instance prints the same fixed string.
     */
    override fun toString(): String {
        return "StartTakingAttendanceGloballyEvent()"
    }
}
