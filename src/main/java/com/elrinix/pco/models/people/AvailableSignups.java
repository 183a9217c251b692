/*
 * Typed container of AvailableSignup models; all of its behaviour is inherited from
 * BaseModelContainer.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class AvailableSignups extends BaseModelContainer<AvailableSignup> {
}
