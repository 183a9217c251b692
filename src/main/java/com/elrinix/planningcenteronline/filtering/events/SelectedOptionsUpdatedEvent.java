/*
 * Event carrying one CustomField in a public final field; toString embeds that field's own string
 * form.
 */
package com.elrinix.planningcenteronline.filtering.events;

import com.elrinix.pco.models.properties.CustomField;

public class SelectedOptionsUpdatedEvent {

    public final CustomField customField;

    public SelectedOptionsUpdatedEvent(CustomField customField) {
        this.customField = customField;
    }

    @Override
    public String toString() {
        return "SelectedOptionsUpdatedEvent [customField=" + customField + "]";
    }
}
