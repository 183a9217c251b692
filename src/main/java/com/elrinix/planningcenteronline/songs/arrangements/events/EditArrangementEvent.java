/*
 * Immutable event carrying the arrangement to be edited, with a toString for logging.
 */
package com.elrinix.planningcenteronline.songs.arrangements.events;

import com.elrinix.pco.models.songs.Arrangement;

public class EditArrangementEvent {
    public final Arrangement arrangement;

    public EditArrangementEvent(Arrangement arrangement) {
        this.arrangement = arrangement;
    }

    @Override
    public String toString() {
        return "EditArrangementEvent{" +
                "arrangement=" + arrangement +
                '}';
    }
}
