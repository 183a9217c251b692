/*
 * Typed container of PlanPerson models over BaseModelContainer.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanPeople extends BaseModelContainer<PlanPerson> {
}
