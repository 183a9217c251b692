/*
 * Carries one CustomField in a public final field so subscribers can read it; toString embeds that
 * field's own string form.
 */
package com.elrinix.planningcenteronline.customproperties.events;

import com.elrinix.pco.models.properties.CustomField;

public class NextAssignedCustomPropertiesEvent {

    public final CustomField customField;

    public NextAssignedCustomPropertiesEvent(CustomField customField) {
        this.customField = customField;
    }

    @Override
    public String toString() {
        return "NextAssignedCustomPropertiesEvent [customField=" + customField + "]";
    }
}
