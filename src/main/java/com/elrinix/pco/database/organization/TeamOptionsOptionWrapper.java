/*
 * Flattens a TeamOptions into one row object per option, tagged with the organization and person
 * ids and the option's position, and rebuilds a TeamOptions from such rows. fromTeamOptions
 * numbers options 0, 1, 2 and so on in list order. toTeamOptions appends options in the order its
 * input list has, so it depends on rows being loaded sorted by orderIndex.
 */
package com.elrinix.pco.database.organization;

import com.elrinix.pco.models.organization.TeamOptions;
import com.elrinix.pco.models.organization.TeamOptionsOption;

import java.util.ArrayList;
import java.util.List;

public class TeamOptionsOptionWrapper {
    public int organizationId;

    public int personId;

    public int orderIndex;

    public TeamOptionsOption teamOption;

    public static List<TeamOptionsOptionWrapper> fromTeamOptions(
            int organizationId, int personId, TeamOptions teamOptions) {
        List<TeamOptionsOptionWrapper> teamOptionsOptionsWrapper =
                new ArrayList<TeamOptionsOptionWrapper>();
        // Null options or an empty list give an empty result rather than null.
        if (teamOptions != null && teamOptions.getOptions() != null &&
                teamOptions.getOptions().size() > 0) {
            int orderIndex = 0;
            for (TeamOptionsOption teamOptionOption : teamOptions.getOptions()) {
                TeamOptionsOptionWrapper teamOptionOptionWrapper =
                        new TeamOptionsOptionWrapper();
                teamOptionOptionWrapper.organizationId = organizationId;
                teamOptionOptionWrapper.personId = personId;
                teamOptionOptionWrapper.orderIndex = orderIndex;
                teamOptionOptionWrapper.teamOption = teamOptionOption;
                teamOptionsOptionsWrapper.add(teamOptionOptionWrapper);
                orderIndex++;
            }
        }
        return teamOptionsOptionsWrapper;
    }

    public static TeamOptions toTeamOptions(
            List<TeamOptionsOptionWrapper> teamOptionsOptionWrappers) {
        // Relies on getOptions() of a fresh TeamOptions returning a list it can add to; the input
        // list must not be null.
        TeamOptions teamOptions = new TeamOptions();
        for (TeamOptionsOptionWrapper teamOptionsOptionWrapper : teamOptionsOptionWrappers) {
            teamOptions.getOptions().add(teamOptionsOptionWrapper.teamOption);
        }
        return teamOptions;
    }

}
