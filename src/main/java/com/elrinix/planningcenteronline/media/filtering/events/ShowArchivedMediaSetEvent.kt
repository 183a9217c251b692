/*
 * Holds one flag, which toString labels show rather than showArchived.
 */
package com.elrinix.planningcenteronline.media.filtering.events

class ShowArchivedMediaSetEvent(val showArchived: Boolean) {
    override fun toString(): String = "ShowArchivedMediaSetEvent(show=$showArchived)"
}
