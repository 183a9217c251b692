/*
 * Event with no payload whose type alone signals that deleting a blockout date was confirmed.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates.events;

public class DeleteBlockoutDateConfirmationEvent {
    @Override
    public String toString() {
        return "DeletePlanTimeConfirmationEvent []";
    }
}
