/*
 * Event carrying one CustomField. Its toString places the field inside a fixed event label.
 */
package com.elrinix.planningcenteronline.songs.filtering.events

import com.elrinix.pco.models.properties.CustomField

class ArrangementSelectedOptionsUpdatedEvent(val customField: CustomField) {
    override fun toString(): String {
        return "ArrangementCustomPropertyOptionSelectedEvent(customField=$customField)"
    }


}
