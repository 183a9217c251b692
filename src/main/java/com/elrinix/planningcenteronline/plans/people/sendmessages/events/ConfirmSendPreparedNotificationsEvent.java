/*
 * Carries no data: its class alone is the signal, and toString prints only the class name.
 */
package com.elrinix.planningcenteronline.plans.people.sendmessages.events;

public class ConfirmSendPreparedNotificationsEvent {

    public ConfirmSendPreparedNotificationsEvent() {}

    @Override
    public String         toString() {
        return "ConfirmSendPreparedNotificationsEvent{}";
    }
}
