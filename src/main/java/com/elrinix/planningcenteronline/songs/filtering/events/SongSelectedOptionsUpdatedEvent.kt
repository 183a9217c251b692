/*
 * Event wrapping one CustomField. Its toString embeds the field's own text inside a fixed label.
 */
package com.elrinix.planningcenteronline.songs.filtering.events

import com.elrinix.pco.models.properties.CustomField

class SongSelectedOptionsUpdatedEvent(val customField: CustomField) {
    override fun toString(): String {
        return "SongCustomPropertyOptionSelectedEvent(customField=$customField)"
    }


}
