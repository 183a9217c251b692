package com.elrinix.planningcenteronline.plans.events;

/**
 * An available signup of the current account was picked on my schedule; its signup sheets open.
 */
public class AvailableSignupSelectedEvent {

    public final int personId;
    public final int availableSignupId;
    public final String serviceTypeName;

    public AvailableSignupSelectedEvent(int personId, int availableSignupId, String serviceTypeName) {
        this.personId = personId;
        this.availableSignupId = availableSignupId;
        this.serviceTypeName = serviceTypeName;
    }
}
