/*
 * Wraps one custom field in a public final field and prints it in toString for logging.
 */
package com.elrinix.planningcenteronline.songs.events;

import com.elrinix.pco.models.properties.CustomField;

public class SaveCustomPropertiesSelectedOptionsEvent {

    public final CustomField customField;

    public SaveCustomPropertiesSelectedOptionsEvent(CustomField customField) {
        this.customField = customField;
    }

    @Override
    public String toString() {
        return "SaveCustomPropertiesSelectedOptionsEvent{" +
                "customField=" + customField +
                '}';
    }
}
