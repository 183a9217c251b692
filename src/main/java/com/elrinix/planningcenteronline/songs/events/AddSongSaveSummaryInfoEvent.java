/*
 * Immutable event that pairs a song with the PraiseCharts purchases selected for it. It mirrors
 * the key-level AddKeySaveSummaryInfoEvent, with a song in place of the key.
 */
package com.elrinix.planningcenteronline.songs.events;

import com.elrinix.pco.models.songs.PraiseChartsPurchase;
import com.elrinix.pco.models.songs.Song;

import java.util.ArrayList;

public class AddSongSaveSummaryInfoEvent {

    public final Song song;

    /**
     * Assigned by reference with no copy, so a receiver sees the sender's list itself.
     */
    public final ArrayList<PraiseChartsPurchase> selectedPraiseChartsPurchases;

    public AddSongSaveSummaryInfoEvent(Song song, ArrayList<PraiseChartsPurchase> selectedPraiseChartsPurchases) {
        this.song = song;
        this.selectedPraiseChartsPurchases =  selectedPraiseChartsPurchases;
    }

    @Override
    public String toString() {
        return "AddSongSaveSummaryInfoEvent{" +
                "song=" + song +
                ", selectedPraiseChartsPurchases=" + selectedPraiseChartsPurchases +
                '}';
    }
}
