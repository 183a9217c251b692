/*
 * Container typed to PeopleEmails models, inheriting all behaviour from BaseModelContainer.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class PeopleEmailsContainer extends BaseModelContainer<PeopleEmails> {}
