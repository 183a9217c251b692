/*
 * Immutable request that carries the organization and person ids, the name and thumbnail URL to
 * show at once, and two display switches. Every field is final and set only by the constructor.
 */
package com.elrinix.planningcenteronline.people.profile.events;

/**
 * Asks the host to show a person's profile, as a popup or as its own screen.
 */
public class ShowPersonProfileEvent {
    public final int organizationId;
    public final int personId;
    public final String personName;
    public final String thumbnailUrl;
    /**
     * Whether a plan may be picked from the person's schedule.
     */
    public final boolean allowScheduleSelection;
    /**
     * Passed through unchanged to whatever handles the event; this class reads neither flag.
     */
    public final boolean showRecentMessages;

    /**
     * The two trailing booleans sit side by side, so passing allowScheduleSelection and
     * showRecentMessages in swapped order still compiles. The argument order has to be kept by
     * hand.
     */
    public ShowPersonProfileEvent(int organizationId, int personId, String personName, String thumbnailUrl,
                                  boolean allowScheduleSelection, boolean showRecentMessages) {
        this.organizationId = organizationId;
        this.personId = personId;
        this.personName = personName;
        this.thumbnailUrl = thumbnailUrl;
        this.allowScheduleSelection = allowScheduleSelection;
        this.showRecentMessages = showRecentMessages;
    }

    @Override
    public String toString() {
        return "ShowPersonProfileEvent{" +
                "organizationId=" + organizationId +
                ", personId=" + personId +
                ", personName='" + personName + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", allowScheduleSelection=" + allowScheduleSelection +
                ", showRecentMessages=" + showRecentMessages +
                '}';
    }
}
