/*
 * Pairs an integer type code with a non-null name, and toString quotes the name.
 */
package com.elrinix.planningcenteronline.media.filtering.events

class MediaFilterSinglePropertySelectedEvent(val type: Int, val name: String) {
    override fun toString(): String = "MediaFilterSinglePropertySelectedEvent(type=$type, name='$name')"
}
