/*
 * Typed container of PlanItem models over BaseModelContainer.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanItems extends BaseModelContainer<PlanItem> {
}
