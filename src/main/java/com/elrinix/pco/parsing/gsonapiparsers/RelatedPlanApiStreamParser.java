/*
 * Binds the Plan model and its Plans container to the shared API stream parser, adding nothing.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.Plans;

public class RelatedPlanApiStreamParser extends BaseApiStreamParser<Plan, Plans> {

    public RelatedPlanApiStreamParser() {
        super(
                Plan.class,
                Plans.class);
    }
}
