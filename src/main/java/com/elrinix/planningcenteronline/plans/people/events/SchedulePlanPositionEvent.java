/*
 * Immutable event carrying a service type id, a plan id and a list of PlanPerson objects.
 * PlanPositionActivity handles it by reading only planPeople, which it puts in a Bundle for its
 * loader; that activity takes its ids from its own intent instead.
 */
package com.elrinix.planningcenteronline.plans.people.events;

import com.elrinix.pco.models.plans.PlanPerson;

import java.util.ArrayList;

public class SchedulePlanPositionEvent {

    public final int serviceTypeId;
    public final int planId;
    /**
     * The caller's list is kept, and the activity passes it on as a parcelable array list.
     */
    public final ArrayList<PlanPerson> planPeople;

    public SchedulePlanPositionEvent(int serviceTypeId, int planId, ArrayList<PlanPerson> planPeople) {
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planPeople = planPeople;
    }

    @Override
    public String toString() {
        return "SchedulePlanPositionEvent{" +
                "serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", planPeople=" + planPeople +
                '}';
    }

}
