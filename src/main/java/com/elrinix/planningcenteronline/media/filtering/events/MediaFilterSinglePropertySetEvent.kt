/*
 * Holds a type code and a nullable value, and a null value prints as 'null' in quotes.
 */
package com.elrinix.planningcenteronline.media.filtering.events

class MediaFilterSinglePropertySetEvent(val type: Int, val propertyValue: String?) {
    override fun toString(): String = "MediaFilterSinglePropertySetEvent(type=$type, propertyValue='$propertyValue')"
}
