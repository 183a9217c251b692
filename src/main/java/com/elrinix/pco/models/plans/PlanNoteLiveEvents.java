/*
 * Typed container of PlanNoteLiveEvent models over BaseModelContainer.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanNoteLiveEvents extends BaseModelContainer<PlanNoteLiveEvent> {
}
