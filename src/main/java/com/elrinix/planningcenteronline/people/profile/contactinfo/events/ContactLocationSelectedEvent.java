package com.elrinix.planningcenteronline.people.profile.contactinfo.events;

/**
 * The location (for example "Home" or "Mobile") picked for the contact entry at itemIndex.
 * contactType is the id the popup was created with: 0 email, 1 phone, 2 address.
 */
public class ContactLocationSelectedEvent {

    public final String location;
    public final int itemIndex;
    public final int contactType;

    public ContactLocationSelectedEvent(String location, int itemIndex, int contactType) {
        this.location = location;
        this.itemIndex = itemIndex;
        this.contactType = contactType;
    }

    @Override
    public String toString() {
        return "ContactLocationSelectedEvent{" +
                "location='" + location + '\'' +
                ", itemIndex=" + itemIndex +
                ", contactType=" + contactType +
                '}';
    }
}
