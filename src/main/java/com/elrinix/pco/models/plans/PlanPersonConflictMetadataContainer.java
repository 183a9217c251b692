/*
 * Binds BaseModelContainer to PlanPersonConflictMetadata as its element type.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanPersonConflictMetadataContainer extends BaseModelContainer<PlanPersonConflictMetadata> {
}
