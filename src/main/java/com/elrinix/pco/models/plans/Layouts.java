/*
 * Typed container of Layout models, adding nothing to BaseModelContainer.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class Layouts extends BaseModelContainer<Layout> {
}
