/*
 * Typed BaseModelContainer of PlanItemLiveEvent models, adding no members of its own.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanItemLiveEvents extends BaseModelContainer<PlanItemLiveEvent> {
}
