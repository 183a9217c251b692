package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;

/**
 * Parses PlanTime so that the PlanTime goes into PlanTimes
 */

public class RelatedPlanTimeApiStreamParser extends BaseApiStreamParser<PlanTime, PlanTimes> {

    /**
     * Only the model and container types are set; all behavior comes from BaseApiStreamParser.
     */
    public RelatedPlanTimeApiStreamParser() {
        super(PlanTime.class, PlanTimes.class);
    }
}
