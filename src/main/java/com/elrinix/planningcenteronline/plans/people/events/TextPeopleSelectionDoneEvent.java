/*
 * Immutable event carrying a list of excluded Integer entries. It has the same shape as
 * EmailPeopleSelectionDoneEvent and is told apart only by its class.
 */
package com.elrinix.planningcenteronline.plans.people.events;

import java.util.ArrayList;

public class TextPeopleSelectionDoneEvent {

    public final ArrayList<Integer> excludedPeople;

    public TextPeopleSelectionDoneEvent(ArrayList<Integer> excludedPeople) {
        // Keeps the passed list object rather than a copy.
        this.excludedPeople = excludedPeople;
    }

    @Override
    public String toString() {
        return "TextPeopleSelectionDoneEvent{" +
                "excludedPeople=" + excludedPeople +
                '}';
    }

}
