/*
 * Immutable event that pairs a key with the PraiseCharts purchases selected for it. Handlers read
 * both directly from the public final fields, and toString prints them for logging.
 */
package com.elrinix.planningcenteronline.songs.arrangements.keys.events;

import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;

import java.util.ArrayList;

public class AddKeySaveSummaryInfoEvent {

    public final Key key;

    /**
     * Stored as the same reference the caller passed, with no copy or null check.
     */
    public final ArrayList<PraiseChartsPurchase> selectedPraiseChartsPurchases;

    public AddKeySaveSummaryInfoEvent(Key key, ArrayList<PraiseChartsPurchase> selectedPraiseChartsPurchases) {
        this.key = key;
        this.selectedPraiseChartsPurchases =  selectedPraiseChartsPurchases;
    }

    @Override
    public String toString() {
        return "AddKeySaveSummaryInfoEvent{" +
                "key=" + key +
                ", selectedPraiseChartsPurchases=" + selectedPraiseChartsPurchases +
                '}';
    }
}
