/*
 * Immutable value object that carries the four text notification switches for one phone number
 * entry. toString lists every field, for logging.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo.events;

/**
 * The text notification choices for the phone number at itemIndex.
 */
public class TextNotificationSettingsUpdatedEvent {

    /**
     * Identifies which phone number entry the four flags below apply to. The flags are independent
     * of each other, and each is stored exactly as passed.
     */
    public final int itemIndex;
    public final boolean schedulingRequestsEnabled;
    public final boolean schedulingRepliesEnabled;
    public final boolean generalEmailsEnabled;
    public final boolean remindersEnabled;

    /**
     * The four booleans follow the fields' order. Swapping any two of them still compiles, so
     * callers must keep the order by hand.
     */
    public TextNotificationSettingsUpdatedEvent(int itemIndex, boolean schedulingRequestsEnabled,
                                                boolean schedulingRepliesEnabled, boolean generalEmailsEnabled,
                                                boolean remindersEnabled) {
        this.itemIndex = itemIndex;
        this.schedulingRequestsEnabled = schedulingRequestsEnabled;
        this.schedulingRepliesEnabled = schedulingRepliesEnabled;
        this.generalEmailsEnabled = generalEmailsEnabled;
        this.remindersEnabled = remindersEnabled;
    }

    @Override
    public String toString() {
        // Prints all five fields, so two events can be told apart in logs by their flags as well
        // as by index.
        return "TextNotificationSettingsUpdatedEvent{" +
                "itemIndex=" + itemIndex +
                ", schedulingRequestsEnabled=" + schedulingRequestsEnabled +
                ", schedulingRepliesEnabled=" + schedulingRepliesEnabled +
                ", generalEmailsEnabled=" + generalEmailsEnabled +
                ", remindersEnabled=" + remindersEnabled +
                '}';
    }
}
