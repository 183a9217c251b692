package com.elrinix.pco.content.organization;

import android.content.Context;

import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.organization.TeamLeader;

import java.util.List;

/**
 * Team leaders are keyed by team id together with idInCategory and categoryId.
 */
public interface TeamLeadersDataHelper {
    /**
     * Save and get must use the same three keys to see the same rows.
     */
    void saveTeamLeaders(int teamId, int idInCategory, int categoryId, List<TeamLeader> leaders, PeopleDataHelper peopleDataHelper, Context context);
    List<TeamLeader> getTeamLeaders(int teamId, int idInCategory, int categoryId, Context context);
}
