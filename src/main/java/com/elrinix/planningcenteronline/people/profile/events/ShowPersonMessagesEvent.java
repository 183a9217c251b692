/*
 * Immutable request that carries the organization and person ids, the person's name, and an
 * optional Message. Every field is final and set only by the constructor.
 */
package com.elrinix.planningcenteronline.people.profile.events;

import com.elrinix.pco.models.people.Message;

/**
 * Asks the host to show a person's messages; message, when not null, is opened right away.
 */
public class ShowPersonMessagesEvent {
    public final int organizationId;
    public final int personId;
    public final String personName;
    /**
     * May be null, and toString then prints "null" in its place.
     */
    public final Message message;

    public ShowPersonMessagesEvent(int organizationId, int personId, String personName, Message message) {
        this.organizationId = organizationId;
        this.personId = personId;
        this.personName = personName;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ShowPersonMessagesEvent{" +
                "organizationId=" + organizationId +
                ", personId=" + personId +
                ", personName='" + personName + '\'' +
                ", message=" + message +
                '}';
    }
}
