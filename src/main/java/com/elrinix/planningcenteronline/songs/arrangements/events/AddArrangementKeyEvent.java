/*
 * Immutable event carrying the arrangement that a key should be added to, with a toString for
 * logging.
 */
package com.elrinix.planningcenteronline.songs.arrangements.events;

import com.elrinix.pco.models.songs.Arrangement;

public class AddArrangementKeyEvent {

    public final Arrangement arrangement;

    public AddArrangementKeyEvent(Arrangement arrangement) {
        this.arrangement = arrangement;
    }

    @Override
    public String toString() {
        return "AddArrangementKeyEvent{" +
                "arrangement=" + arrangement +
                '}';
    }
}
