/*
 * Binds the base stream parser to ExtendedTeam models and ExtendedTeams collections without
 * overriding any attribute or relationship handling.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.ExtendedTeam;
import com.elrinix.pco.models.organization.ExtendedTeams;

public class ExtendedTeamApiStreamParser extends BaseApiStreamParser<ExtendedTeam, ExtendedTeams> {

    public ExtendedTeamApiStreamParser() {
        super(ExtendedTeam.class, ExtendedTeams.class);
    }

}
