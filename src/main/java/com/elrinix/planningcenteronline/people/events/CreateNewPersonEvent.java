/*
 * Immutable message pairing a person with a list of custom fields. The constructor stores the list
 * reference as given, so the caller and every subscriber share that same mutable list.
 */
package com.elrinix.planningcenteronline.people.events;

import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.properties.CustomField;

import java.util.ArrayList;

public class CreateNewPersonEvent {

    public final Person person;
    public final ArrayList<CustomField> customFields;

    public CreateNewPersonEvent(Person person, ArrayList<CustomField> customFields) {
        this.person = person;
        this.customFields = customFields;
    }

    @Override
    public String toString() {
        return "CreateNewPersonEvent{" +
                "person=" + person +
                ", customFields=" + customFields +
                '}';
    }
}
