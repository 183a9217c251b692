/*
 * Event carrying an arrangement's summary details to save, together with the purchases the user
 * selected. Both references are kept as given, so the list is not copied and later changes to it
 * show through here.
 */
package com.elrinix.planningcenteronline.songs.arrangements.events;

import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;

import java.util.ArrayList;

public class AddArrangementSaveSummaryInfoEvent {

    public final Arrangement arrangement;
    public final ArrayList<PraiseChartsPurchase> selectedPraiseChartsPurchases;

    public AddArrangementSaveSummaryInfoEvent(Arrangement arrangement, ArrayList<PraiseChartsPurchase> selectedPraiseChartsPurchases) {
        this.arrangement = arrangement;
        this.selectedPraiseChartsPurchases = selectedPraiseChartsPurchases;
    }

    @Override
    public String toString() {
        return "AddArrangementSaveSummaryInfoEvent{" +
                "arrangement=" + arrangement +
                ", selectedPraiseChartsPurchases=" + selectedPraiseChartsPurchases +
                '}';
    }
}
