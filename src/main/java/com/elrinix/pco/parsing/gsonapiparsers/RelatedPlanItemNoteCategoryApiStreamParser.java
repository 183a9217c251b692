/*
 * Binds the PlanItemNoteCategory model and its PlanItemNoteCategories container to the shared API
 * stream parser without any attribute handling of its own.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.PlanItemNoteCategories;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;

public class RelatedPlanItemNoteCategoryApiStreamParser extends BaseApiStreamParser<PlanItemNoteCategory, PlanItemNoteCategories> {

    public RelatedPlanItemNoteCategoryApiStreamParser() {
        super(
                PlanItemNoteCategory.class,
                PlanItemNoteCategories.class);
    }
}
