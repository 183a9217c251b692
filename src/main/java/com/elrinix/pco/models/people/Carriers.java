/*
 * Typed container that binds BaseModelContainer to Carrier elements.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class Carriers extends BaseModelContainer<Carrier> {
}
