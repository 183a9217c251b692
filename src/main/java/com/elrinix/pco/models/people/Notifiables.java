/*
 * Container typed to Notifiable models, inheriting all behaviour from BaseModelContainer.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class Notifiables extends BaseModelContainer<Notifiable> {}
