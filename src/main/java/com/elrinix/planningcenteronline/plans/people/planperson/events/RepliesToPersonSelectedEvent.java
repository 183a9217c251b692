/*
 * Immutable event object holding the Person that was chosen; the final field is set once in the
 * constructor and toString prints it.
 */
package com.elrinix.planningcenteronline.plans.people.planperson.events;

import com.elrinix.pco.models.people.Person;

public class RepliesToPersonSelectedEvent {

    public final Person person;

    public RepliesToPersonSelectedEvent(Person person) {
        this.person = person;
    }

    @Override
    public String toString() {
        return "RepliesToPersonSelectedEvent{" +
                "person=" + person +
                '}';
    }
}
