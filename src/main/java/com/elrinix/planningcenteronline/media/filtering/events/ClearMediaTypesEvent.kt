/*
 * Carries no data, so its arrival alone is the whole message.
 */
package com.elrinix.planningcenteronline.media.filtering.events

class ClearMediaTypesEvent {
    override fun toString(): String = "ClearMediaTypesEvent()"
}
