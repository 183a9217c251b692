package com.elrinix.planningcenteronline.plans.events;

/**
 * An available signup of another linked account was picked; the app switches to that organization
 * before showing the signups.
 */
public class AvailableSignupForNonActiveAccountSelectedEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final String serviceTypeName;

    public AvailableSignupForNonActiveAccountSelectedEvent(int organizationId, int serviceTypeId, String serviceTypeName) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.serviceTypeName = serviceTypeName;
    }
}
