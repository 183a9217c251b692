/*
 * Empty marker class that is not a data class, so equality is identity.
 */
package com.elrinix.planningcenteronline.media.filtering.events

class DoneFilteringMediaEvent {
    override fun toString(): String = "DoneFilteringMediaEvent()"
}
