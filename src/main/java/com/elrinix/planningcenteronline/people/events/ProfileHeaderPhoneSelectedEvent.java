/*
 * Immutable message carrying the phone number picked from the profile header, held as a plain
 * string with no parsing or checks.
 */
package com.elrinix.planningcenteronline.people.events;

public class ProfileHeaderPhoneSelectedEvent {
    public final String phoneNumber;

    public ProfileHeaderPhoneSelectedEvent(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String toString() {
        return "ProfileHeaderPhoneSelectedEvent{" +
                "phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}
