/*
 * Container type for PersonEmail models, built on BaseModelContainer.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class PersonEmails extends BaseModelContainer<PersonEmail> {
}
