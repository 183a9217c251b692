/*
 * Binds the PlanItem model and its PlanItems container to the shared API stream parser, adding
 * nothing else.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItems;

public class RelatedPlanItemApiStreamParser extends BaseApiStreamParser<PlanItem, PlanItems> {

    public RelatedPlanItemApiStreamParser() {
        super(
                PlanItem.class,
                PlanItems.class);
    }
}
