package com.elrinix.planningcenteronline.plans.events

/**
 * Event indicating that plan sections should be refreshed
 */
class PlanSectionRefreshEvent {
    /**
     * Has no fields, so every instance prints the same text.
     */
    override fun toString(): String {
        return "PlanSectionRefreshEvent()"
    }

}
