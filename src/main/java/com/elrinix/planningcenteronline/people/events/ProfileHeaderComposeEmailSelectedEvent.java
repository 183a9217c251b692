package com.elrinix.planningcenteronline.people.events;

/**
 * Asks to compose an email to a person from the profile header; the address is used when the
 * in-app composer is not allowed.
 */
public class ProfileHeaderComposeEmailSelectedEvent {
    public final int personId;
    public final String emailAddress;

    public ProfileHeaderComposeEmailSelectedEvent(int personId, String emailAddress) {
        this.personId = personId;
        this.emailAddress = emailAddress;
    }

    @Override
    public String toString() {
        return "ProfileHeaderComposeEmailSelectedEvent{" +
                "personId=" + personId +
                ", emailAddress='" + emailAddress + '\'' +
                '}';
    }
}
