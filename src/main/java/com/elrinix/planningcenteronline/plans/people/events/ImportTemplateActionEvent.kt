/*
 * Holds no data, so receivers act on the event's type alone.
 */
package com.elrinix.planningcenteronline.plans.people.events

class ImportTemplateActionEvent {
    override fun toString(): String {
        return "ImportTemplateActionEvent()"
    }
}
