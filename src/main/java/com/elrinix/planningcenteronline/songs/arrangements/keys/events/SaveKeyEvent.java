/*
 * Immutable message that carries a key and the PraiseCharts purchases selected with it. It has the
 * same shape as AddKeySaveSummaryInfoEvent but is a separate type, so a subscriber can tell the
 * two apart.
 */
package com.elrinix.planningcenteronline.songs.arrangements.keys.events;

import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;

import java.util.ArrayList;

public class SaveKeyEvent {

    public final Key key;

    /**
     * Holds the caller's list reference, so later changes to that list stay visible here.
     */
    public final ArrayList<PraiseChartsPurchase> selectedPraiseChartsPurchases;

    public SaveKeyEvent(Key key, ArrayList<PraiseChartsPurchase> selectedPraiseChartsPurchases) {
        this.key = key;
        this.selectedPraiseChartsPurchases = selectedPraiseChartsPurchases;
    }

    @Override
    public String toString() {
        return "SaveKeyEvent{" +
                "key=" + key +
                ", selectedPraiseChartsPurchases=" + selectedPraiseChartsPurchases +
                '}';
    }
}
