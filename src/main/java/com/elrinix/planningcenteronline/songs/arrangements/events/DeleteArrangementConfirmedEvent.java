/*
 * Event with no data, posted once deleting an arrangement is confirmed.
 */
package com.elrinix.planningcenteronline.songs.arrangements.events;

public class DeleteArrangementConfirmedEvent {
    public DeleteArrangementConfirmedEvent() {
    }
}
