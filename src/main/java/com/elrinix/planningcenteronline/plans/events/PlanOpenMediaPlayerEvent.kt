package com.elrinix.planningcenteronline.plans.events

/**
 * Event posted when a media player is opened from the plan
 *
 * @constructor
 *
 * @param eventLogName name of the event for the event log
 */
class PlanOpenMediaPlayerEvent(private val eventLogName: String) {


    /**
     * Get the name of this event for the event log
     */
    fun getEventLogName(): String {
        return eventLogName
    }

    /**
     * Includes the log name so instances can be told apart when printed or logged.
     */
    override fun toString(): String {
        return "PlanOpenMediaPlayerEvent(eventLogName='$eventLogName')"
    }

}
