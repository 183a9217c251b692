/*
 * Immutable message carrying the phone number that the profile header asked to text, stored
 * exactly as passed in.
 */
package com.elrinix.planningcenteronline.people.events;

public class ProfileHeaderSendSMSSelectedEvent {
    public final String phoneNumber;

    public ProfileHeaderSendSMSSelectedEvent(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String toString() {
        return "ProfileHeaderSendSMSSelectedEvent{" +
                "phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}
