/*
 * Typed container of SignupSheet models; all of its behavior is inherited from BaseModelContainer.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class SignupSheets extends BaseModelContainer<SignupSheet> {
}
