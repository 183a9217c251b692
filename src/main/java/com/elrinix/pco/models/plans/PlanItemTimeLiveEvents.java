/*
 * Typed container of PlanItemTimeLiveEvent models over BaseModelContainer.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanItemTimeLiveEvents extends BaseModelContainer<PlanItemTimeLiveEvent> {
}
