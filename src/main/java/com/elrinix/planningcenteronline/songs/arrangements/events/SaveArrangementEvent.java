/*
 * Immutable event carrying the arrangement to be saved, with a toString for logging.
 */
package com.elrinix.planningcenteronline.songs.arrangements.events;

import com.elrinix.pco.models.songs.Arrangement;

public class SaveArrangementEvent {

    public final Arrangement arrangement;

    public SaveArrangementEvent(Arrangement arrangement) {
        this.arrangement = arrangement;
    }

    @Override
    public String toString() {
        return "AddArrangementSaveSummaryInfoEvent{" +
                "arrangement=" + arrangement +
                '}';
    }
}
