/*
 * Binds BaseModelContainer to PlanPersonPermissions as its element type.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanPersonPermissionsContainer extends BaseModelContainer<PlanPersonPermissions> {
}
