/*
 * Binds BaseModelContainer to PlanPersonStatusLiveEvent as its element type.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanPersonStatusLiveEvents extends BaseModelContainer<PlanPersonStatusLiveEvent> {
}
