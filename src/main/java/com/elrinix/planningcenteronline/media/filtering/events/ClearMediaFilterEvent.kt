/*
 * Fieldless signal object whose toString only gives the class name.
 */
package com.elrinix.planningcenteronline.media.filtering.events

class ClearMediaFilterEvent {
    override fun toString(): String = "ClearMediaFilterEvent()"
}
