/*
 * Typed BaseModelContainer for PlanTime items, adding no members of its own.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanTimes extends BaseModelContainer<PlanTime> {
}
