/*
 * Binds BaseModelContainer to PlanPhoneNumber as its element type.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanPhoneNumbers extends BaseModelContainer<PlanPhoneNumber>{
}
