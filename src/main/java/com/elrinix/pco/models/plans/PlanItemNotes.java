/*
 * Typed BaseModelContainer of PlanItemNote models, adding no members of its own.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanItemNotes extends BaseModelContainer<PlanItemNote> {
}
