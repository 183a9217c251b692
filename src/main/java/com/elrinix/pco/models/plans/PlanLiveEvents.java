/*
 * Typed container of PlanLiveEvent models over BaseModelContainer.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanLiveEvents extends BaseModelContainer<PlanLiveEvent> {
}
