/*
 * An immutable message carrying one HouseholdMember, set in the constructor and printed by
 * toString.
 */
package com.elrinix.planningcenteronline.plans.events;

import com.elrinix.pco.models.people.HouseholdMember;

public class HouseholdMemberSelectedEvent
{
    public final HouseholdMember householdMember;

    /**
     * The reference is stored as given, and null is accepted.
     */
    public HouseholdMemberSelectedEvent(HouseholdMember householdMember) {
        this.householdMember = householdMember;
    }

    public String toString() {
        return "HouseholdMemberSelectedEvent{" +
                "householdMember=" + householdMember +
                '}';
    }
}
