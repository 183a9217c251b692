/*
 * Typed container of PlanItemTime models over BaseModelContainer.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanItemTimes extends BaseModelContainer<PlanItemTime> {
}
