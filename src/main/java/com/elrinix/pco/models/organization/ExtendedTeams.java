/*
 * Typed container of ExtendedTeam models, adding nothing to BaseModelContainer.
 */
package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

public class ExtendedTeams extends BaseModelContainer<ExtendedTeam> {

}
