/*
 * Event object holding a single CustomField in a public final field, with a toString that embeds
 * that field's string form.
 */
package com.elrinix.planningcenteronline.customproperties.events;

import com.elrinix.pco.models.properties.CustomField;

public class SaveAssignedCustomProperties {

    public final CustomField customField;

    public SaveAssignedCustomProperties(CustomField customField) {
        this.customField = customField;
    }

    @Override
    public String toString() {
        return "SaveAssignedCustomProperties [customField=" + customField + "]";
    }
}
