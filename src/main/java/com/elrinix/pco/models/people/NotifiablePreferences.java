/*
 * Container typed to NotifiablePreference models, inheriting all behaviour from
 * BaseModelContainer.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class NotifiablePreferences extends BaseModelContainer<NotifiablePreference> {}
