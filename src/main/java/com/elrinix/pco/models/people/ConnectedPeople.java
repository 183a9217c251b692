/*
 * Typed container that binds BaseModelContainer to ConnectedPerson elements.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class ConnectedPeople extends BaseModelContainer<ConnectedPerson> {

}
