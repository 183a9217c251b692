/*
 * Event carrying the person ids of the household members picked for a blockout date; toString
 * prints the list for logging.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates.events;

import java.util.ArrayList;

public class BlockoutDateHouseholdMembersSelectedEvent {

    /**
     * The list reference is kept exactly as passed to the constructor, so the sender and every
     * subscriber share one list.
     */
    public final ArrayList<Integer> selectedHouseholdMembersPersonIds;

    public BlockoutDateHouseholdMembersSelectedEvent(ArrayList<Integer> selectedHouseholdMembersPersonIds) {
        this.selectedHouseholdMembersPersonIds = selectedHouseholdMembersPersonIds;
    }

    @Override
    public String toString() {
        return "BlockoutDateHouseholdMembersSelectedEvent{" +
                "selectedHouseholdMembersPersonIds=" + selectedHouseholdMembersPersonIds +
                '}';
    }

}
