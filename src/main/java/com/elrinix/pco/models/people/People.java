/*
 * Container typed to Person models, inheriting all behaviour from BaseModelContainer.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class People extends BaseModelContainer<Person> {}
