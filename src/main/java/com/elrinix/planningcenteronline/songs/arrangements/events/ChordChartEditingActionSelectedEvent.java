/*
 * Event with no data, signalling that a chord chart editing action was chosen.
 */
package com.elrinix.planningcenteronline.songs.arrangements.events;

public class ChordChartEditingActionSelectedEvent {
    public ChordChartEditingActionSelectedEvent() {
    }

    @Override
    public String toString() {
        return "ChordChartEditingActionSelectedEvent{}";
    }
}
