/*
 * Binds the shared base parser to PlanPersonCategory items and the PlanPersonCategories container,
 * and adds no attribute or relationship handling of its own.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;

/**
 * Parses PlanPersonCategory so that the PlanPersonCategory goes into PlanPersonCategories
 */

public class RelatedPlanPersonCategoryApiStreamParser
        extends BaseApiStreamParser<PlanPersonCategory, PlanPersonCategories> {

    public RelatedPlanPersonCategoryApiStreamParser() {
        super(PlanPersonCategory.class, PlanPersonCategories.class);
    }
}
