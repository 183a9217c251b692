/*
 * Typed container of Address models built on BaseModelContainer.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class Addresses extends BaseModelContainer<Address> {
}
