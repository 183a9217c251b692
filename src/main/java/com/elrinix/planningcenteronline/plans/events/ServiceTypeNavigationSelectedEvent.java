/*
 * An immutable message carrying one ServiceType, set in the constructor and included in toString.
 */
package com.elrinix.planningcenteronline.plans.events;

import com.elrinix.pco.models.organization.ServiceType;

public class ServiceTypeNavigationSelectedEvent
{
    public final ServiceType serviceType;

    /**
     * The reference is stored as given, and null is accepted.
     */
    public ServiceTypeNavigationSelectedEvent(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public String toString() {
        return "ServiceTypeNavigationSelectedEvent{" +
                "serviceType=" + serviceType +
                '}';
    }
}
