/*
 * Event carrying a CustomField whose selected options changed, printed through the field's own
 * toString.
 */
package com.elrinix.planningcenteronline.people.filtering.events

import com.elrinix.pco.models.properties.CustomField

class PeopleSelectedOptionsUpdatedEvent(val customField: CustomField) {

    override fun toString(): String {
        return "PeopleSelectedOptionsUpdatedEvent(customField=$customField)"
    }

}
