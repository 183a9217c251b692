/*
 * Event with no payload whose type alone signals confirmation of a blockout save error.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates.events;

public class BlockoutSaveErrorConfirmationEvent {

    @Override
    public String toString() {
        return "GroupBlockoutAddErrorConfirmationEvent{}";
    }
}
