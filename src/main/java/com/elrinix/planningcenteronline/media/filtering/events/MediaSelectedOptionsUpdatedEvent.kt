/*
 * Carries a single CustomField, which toString prints through that field's own toString.
 */
package com.elrinix.planningcenteronline.media.filtering.events

import com.elrinix.pco.models.properties.CustomField

class MediaSelectedOptionsUpdatedEvent(val customField: CustomField) {
    override fun toString(): String = "MediaSelectedOptionsUpdatedEvent(customField=$customField)"
}
