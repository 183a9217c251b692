/*
 * Typed container of PlanPersonCategory objects, with all behaviour inherited from
 * BaseModelContainer.
 */
package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanPersonCategories extends BaseModelContainer<PlanPersonCategory>{

}
