package com.elrinix.pco.content.organization;

import android.content.Context;

import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.organization.TeamLeader;

import java.util.List;

/**
 * Team leaders are keyed by organization id together with serviceTypeId and planPersonCategoryId.
 */
public interface TeamLeadersDataHelper {
    /**
     * Save and get must use the same three keys to see the same rows.
     */
    void saveTeamLeaders(int organizationId, int serviceTypeId, int planPersonCategoryId, List<TeamLeader> teamLeaders, PeopleDataHelper peopleDataHelper, Context context);
    List<TeamLeader> getTeamLeaders(int organizationId, int serviceTypeId, int planPersonCategoryId, Context context);
}
