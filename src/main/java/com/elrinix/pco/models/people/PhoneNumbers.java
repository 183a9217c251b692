/*
 * Container type for PhoneNumber models, built on BaseModelContainer.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class PhoneNumbers extends BaseModelContainer<PhoneNumber> {}
