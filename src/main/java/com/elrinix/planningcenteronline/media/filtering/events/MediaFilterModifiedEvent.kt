/*
 * Wraps one non-null MediaFilter for delivery, and its toString prints that filter.
 */
package com.elrinix.planningcenteronline.media.filtering.events

import com.elrinix.pco.models.media.MediaFilter

class MediaFilterModifiedEvent(val mediaFilter: MediaFilter) {
    override fun toString(): String = "MediaFilterModifiedEvent(mediaFilter=$mediaFilter)"
}
