/*
 * Immutable message carrying only the ID of the organization in which an add-person search runs.
 */
package com.elrinix.planningcenteronline.people.events;

public class AddPersonSearchEvent {

    public final int organizationId;

    public AddPersonSearchEvent(int organizationId) {
        this.organizationId = organizationId;
    }

    @Override
    public String toString() {
        return "AddPersonSearchEvent [organizationId=" + organizationId + "]";
    }
}
