package com.elrinix.planningcenteronline.plans.people.events

/**
 * Event generated to enable the editing of needed positions
 */
class StartEditingNeededPositionsGloballyEvent {
    /**
     * No fields, so every instance prints the same fixed string.
     */
    override fun toString(): String {
        return "StartEditingNeededPositionsGloballyEvent()"
    }
}
