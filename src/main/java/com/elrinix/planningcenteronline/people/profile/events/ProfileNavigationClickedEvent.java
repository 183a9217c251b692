/*
 * Marker event class with no fields; its toString returns a fixed string.
 */
package com.elrinix.planningcenteronline.people.profile.events;

public class ProfileNavigationClickedEvent {

    @Override
    public String toString() {
        return "ProfileSummaryNavigationEvent{}";
    }

}
