/*
 * Container typed to NextUp models; all behaviour comes from BaseModelContainer.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class NextUps extends BaseModelContainer<NextUp> {
}
