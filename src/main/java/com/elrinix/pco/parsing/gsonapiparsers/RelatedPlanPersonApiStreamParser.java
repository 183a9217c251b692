/*
 * Binds the PlanPerson model and its PlanPeople container to the shared API stream parser, adding
 * nothing else.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;

public class RelatedPlanPersonApiStreamParser extends BaseApiStreamParser<PlanPerson, PlanPeople> {

    public RelatedPlanPersonApiStreamParser() {
        super(
                PlanPerson.class,
                PlanPeople.class);
    }
}
