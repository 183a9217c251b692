/*
 * Typed container that binds BaseModelContainer to EmailAddress elements.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class EmailAddresses extends BaseModelContainer<EmailAddress> {
}
