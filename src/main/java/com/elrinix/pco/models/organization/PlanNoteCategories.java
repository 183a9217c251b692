/*
 * Typed container of PlanNoteCategory objects, with all behaviour inherited from
 * BaseModelContainer.
 */
package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanNoteCategories extends BaseModelContainer<PlanNoteCategory> {

}
