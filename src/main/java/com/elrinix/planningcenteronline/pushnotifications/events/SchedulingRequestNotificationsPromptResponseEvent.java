/*
 * An immutable event that holds one boolean answer to a prompt. The answer is fixed at
 * construction, and toString prints it inside the class name's braces.
 */
package com.elrinix.planningcenteronline.pushnotifications.events;

public class SchedulingRequestNotificationsPromptResponseEvent {


    public final boolean response;

    public SchedulingRequestNotificationsPromptResponseEvent(boolean response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return "SchedulingRequestNotificationsPromptResponseEvent{" +
                "response=" + response +
                '}';
    }
}
