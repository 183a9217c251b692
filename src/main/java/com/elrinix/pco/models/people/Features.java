/*
 * Typed container that binds BaseModelContainer to Feature elements.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class Features extends BaseModelContainer<Feature> {
}
