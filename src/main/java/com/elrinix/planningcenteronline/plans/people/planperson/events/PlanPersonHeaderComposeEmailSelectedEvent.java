/*
 * Pairs a person's id with the email address tapped in their header, in final fields set once;
 * toString prints both and quotes the address.
 */
package com.elrinix.planningcenteronline.plans.people.planperson.events;

/**
 * The email address in the plan person header was tapped.
 */
public class PlanPersonHeaderComposeEmailSelectedEvent {

    public final int personId;
    /**
     * Stored as given; the constructor does not check its form.
     */
    public final String emailAddress;

    public PlanPersonHeaderComposeEmailSelectedEvent(int personId, String emailAddress) {
        this.personId = personId;
        this.emailAddress = emailAddress;
    }

    @Override
    public String toString() {
        return "PlanPersonHeaderComposeEmailSelectedEvent{" +
                "personId=" + personId +
                ", emailAddress='" + emailAddress + '\'' +
                '}';
    }
}
