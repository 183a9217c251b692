/*
 * Typed container of PlanTemplate models; all behaviour comes from BaseModelContainer.
 */
package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanTemplates extends BaseModelContainer<PlanTemplate> {}
