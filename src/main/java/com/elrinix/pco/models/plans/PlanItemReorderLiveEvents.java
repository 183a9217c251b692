/*
 * Typed container of PlanItemReorderLiveEvent models over BaseModelContainer.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanItemReorderLiveEvents extends BaseModelContainer<PlanItemReorderLiveEvent> {
}
