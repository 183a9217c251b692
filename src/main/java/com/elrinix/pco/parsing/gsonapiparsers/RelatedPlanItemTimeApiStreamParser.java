/*
 * Binds the PlanItemTime model and its PlanItemTimes container to the shared API stream parser
 * with nothing added.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanItemTimes;

public class RelatedPlanItemTimeApiStreamParser extends BaseApiStreamParser<PlanItemTime, PlanItemTimes> {

    public RelatedPlanItemTimeApiStreamParser() {
        super(
                PlanItemTime.class,
                PlanItemTimes.class);
    }
}
