/*
 * Typed container of PlanItemOrder models over BaseModelContainer.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanItemOrders extends BaseModelContainer<PlanItemOrder> {
}
