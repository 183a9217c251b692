/*
 * Container type for PersonPhoneNumber models, built on BaseModelContainer.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class PersonPhoneNumbers extends BaseModelContainer<PersonPhoneNumber> {}
