/*
 * Event with no data; its only member is a fixed toString label.
 */
package com.elrinix.planningcenteronline.people.sendmessages.events;

public class ConfirmSendPeopleTextEvent {

    @Override
    public String toString() {
        return "ConfirmSendPeopleTextEvent{}";
    }
}
