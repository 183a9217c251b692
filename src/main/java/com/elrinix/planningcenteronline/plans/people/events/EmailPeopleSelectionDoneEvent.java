/*
 * Immutable event carrying a list of excluded Integer entries. It has the same shape as
 * TextPeopleSelectionDoneEvent, and only the class type tells the two apart.
 */
package com.elrinix.planningcenteronline.plans.people.events;

import java.util.ArrayList;

public class EmailPeopleSelectionDoneEvent {

    public final ArrayList<Integer> excludedPeople;

    public EmailPeopleSelectionDoneEvent(ArrayList<Integer> excludedPeople) {
        // Stores the caller's list itself, so it is not a snapshot.
        this.excludedPeople = excludedPeople;
    }

    @Override
    public String toString() {
        return "EmailPeopleSelectionDoneEvent [excludedPeople=" + excludedPeople + "]";
    }

}
