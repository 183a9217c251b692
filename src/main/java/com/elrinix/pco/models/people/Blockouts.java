/*
 * Typed container that binds BaseModelContainer to Blockout elements.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class Blockouts extends BaseModelContainer<Blockout> {
}
