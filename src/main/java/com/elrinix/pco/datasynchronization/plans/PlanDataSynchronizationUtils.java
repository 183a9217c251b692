/*
 * Builds the list of person ids to sync plans for, starting from the logged-in person's household.
 * Members count only if they are included in the filter and allow schedule management. When the
 * helper returns null or an empty household, the logged-in person alone is used.
 */
package com.elrinix.pco.datasynchronization.plans;

import android.content.Context;

import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.HouseholdMember;

import java.util.ArrayList;
import java.util.List;

public class PlanDataSynchronizationUtils {

    public static List<Integer> getSyncPersonIds(PeopleDataHelper peopleDataHelper,
                                                 HouseholdMembersDataHelper householdMembersDataHelper,
                                                 Context context) {
        int currentLoggedInPersonId = peopleDataHelper.getCurrentPersonId(context);
        List<Integer> personIds = new ArrayList<>();

        // retrieve schedule viewable people from household
        List<HouseholdMember> householdMembers =
                householdMembersDataHelper.getHouseholdMembers(currentLoggedInPersonId, context);
        // A non-empty household where no member passes both checks yields an empty list; it does
        // not fall back to the logged-in person.
        if(householdMembers != null && householdMembers.size() != 0){
            for(HouseholdMember householdMember : householdMembers){
                if(householdMember.isIncludedInFilter() && householdMember.isScheduleManageePermissionAllowed()) {
                    personIds.add(householdMember.getPersonId());
                }
            }
        } else {
            personIds.add(currentLoggedInPersonId);
        }

        return personIds;
    }

}
