/*
 * Typed container of PlanLive models over BaseModelContainer.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanLives extends BaseModelContainer<PlanLive> {
}
