/*
 * Declares reading of availability conflicts, for one person in an organization or across a user's
 * household, and saving a list that replaces one person's stored conflicts on behalf of a
 * scheduling person.
 */
package com.elrinix.pco.content.people;

import android.content.Context;

import com.elrinix.pco.models.people.AvailabilityConflict;

import java.util.List;

public interface AvailabilityConflictsDataHelper {

    List<AvailabilityConflict> loadHouseholdConflicts(int userPersonId, int organizationId, PeopleDataHelper peopleDataHelper, HouseholdMembersDataHelper householdMembersDataHelper, Context context);
    List<AvailabilityConflict> loadConflicts(int personId, int organizationId, Context context);
    void saveConflicts(int schedulingPersonId, int personIdToOverwrite, List<AvailabilityConflict> conflicts, PeopleDataHelper peopleDataHelper, Context context);

}
