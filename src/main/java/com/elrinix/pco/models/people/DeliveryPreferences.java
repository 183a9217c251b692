/*
 * Typed container that binds BaseModelContainer to DeliveryPreference elements.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class DeliveryPreferences extends BaseModelContainer<DeliveryPreference> {
}
