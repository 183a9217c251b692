/*
 * Marker event class with no fields; instances differ only by type.
 */
package com.elrinix.planningcenteronline.people.profile.events;

public class CloseProfileContainerEvent {

    @Override
    public String toString() {
        return "CloseProfileContainerEvent{}";
    }

}
