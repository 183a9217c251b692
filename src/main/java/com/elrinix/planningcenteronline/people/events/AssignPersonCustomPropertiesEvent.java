/*
 * Carries one request as an immutable event: the person, the custom fields to assign and the index
 * to start at.
 */
package com.elrinix.planningcenteronline.people.events;

import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.properties.CustomField;

import java.util.ArrayList;

/**
 * Asks to open the assign screen for a person's custom fields, starting at selectedIndex.
 */
public class AssignPersonCustomPropertiesEvent {
    public final Person person;
    public final ArrayList<CustomField> customFields;
    public final int selectedIndex;

    /**
     * The list is stored as passed in, so later changes to it by the poster show through this
     * event.
     */
    public AssignPersonCustomPropertiesEvent(Person person, ArrayList<CustomField> customFields, int selectedIndex) {
        this.person = person;
        this.customFields = customFields;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public String toString() {
        // The person and the fields list print through their own toString, for logging.
        return "AssignPersonCustomPropertiesEvent{" +
                "person=" + person +
                ", customFields=" + customFields +
                ", selectedIndex=" + selectedIndex +
                '}';
    }
}
