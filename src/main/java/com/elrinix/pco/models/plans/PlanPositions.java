/*
 * Typed container of PlanPosition models, with all behavior inherited.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanPositions extends BaseModelContainer<PlanPosition> {
}
