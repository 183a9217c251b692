/*
 * Typed container of PlanNote models over BaseModelContainer.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanNotes extends BaseModelContainer<PlanNote> {
}
