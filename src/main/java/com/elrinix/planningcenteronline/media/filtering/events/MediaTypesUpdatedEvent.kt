/*
 * Carries one media type string, which toString wraps in single quotes.
 */
package com.elrinix.planningcenteronline.media.filtering.events

class MediaTypesUpdatedEvent(val mediaType: String) {
    override fun toString(): String = "MediaTypesUpdatedEvent(mediaType='$mediaType')"
}
