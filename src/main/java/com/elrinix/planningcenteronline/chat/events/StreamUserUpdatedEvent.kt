/*
 * An empty event that carries nothing beyond its own type.
 */
package com.elrinix.planningcenteronline.chat.events

class StreamUserUpdatedEvent() {
    override fun toString(): String {
        return "StreamUserUpdatedEvent()"
    }
}
