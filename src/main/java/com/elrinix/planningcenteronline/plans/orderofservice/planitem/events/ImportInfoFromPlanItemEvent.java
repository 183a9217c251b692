/*
 * Wraps the PlanItem whose information is to be imported, set once at construction.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

import com.elrinix.pco.models.plans.PlanItem;

public class ImportInfoFromPlanItemEvent {

    public final PlanItem planItemToImportFrom;

    public ImportInfoFromPlanItemEvent(PlanItem pi) {
        this.planItemToImportFrom = pi;
    }

    @Override
    public String toString() {
        // A null item prints as planItemToImportFrom=null, because string concatenation turns null
        // into that word.
        return "ImportInfoFromPlanItemEvent{" +
                "planItemToImportFrom=" + planItemToImportFrom +
                "}";
    }
}
