/*
 * Immutable event carrying the arrangement to delete, with a toString for logging.
 */
package com.elrinix.planningcenteronline.songs.arrangements.events;

import com.elrinix.pco.models.songs.Arrangement;

public class DeleteArrangementEvent {

    public final Arrangement arrangement;

    public DeleteArrangementEvent(Arrangement arrangement) {
        this.arrangement = arrangement;
    }

    @Override
    public String toString() {
        return "DeleteArrangementEvent{" +
                "arrangement=" + arrangement +
                '}';
    }
}
