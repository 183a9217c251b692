/*
 * Typed BaseModelContainer for Plan items, adding no members of its own.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class Plans extends BaseModelContainer<Plan> {
}
