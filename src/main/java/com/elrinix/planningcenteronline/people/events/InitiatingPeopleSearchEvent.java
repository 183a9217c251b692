package com.elrinix.planningcenteronline.people.events;

/**
 * Notify that someone is about to initiate a people-flavored search
 *
 */
public class InitiatingPeopleSearchEvent {

    /**
     * Carries no data; the event type alone is the signal.
     */
    public InitiatingPeopleSearchEvent() {
        // empty
    }
}
