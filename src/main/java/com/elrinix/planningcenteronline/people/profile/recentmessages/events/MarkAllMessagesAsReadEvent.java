/*
 * Carries no data; its toString prints only the class name with empty braces.
 */
package com.elrinix.planningcenteronline.people.profile.recentmessages.events;

public class MarkAllMessagesAsReadEvent {

    @Override
    public String toString() {
        return "MarkAllMessagesAsReadEvent{}";
    }
}
