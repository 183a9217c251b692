/*
 * Declares how to read and replace a person's household members and how to update one member's
 * text field or flag. Every call takes the person id and an Android Context.
 */
package com.elrinix.pco.content.people;

import android.content.Context;

import com.elrinix.pco.models.people.HouseholdMember;

import java.util.List;

public interface HouseholdMembersDataHelper {


    public List<HouseholdMember> getHouseholdMembers(int personId, Context context);

    public void replaceHouseholdMembers(List<HouseholdMember> members, int personId, Context context);

    public void updateMemberTextField(int personId, String householdMemberId, String scheduleManageePermission, Context context);

    public void updateMemberFlag(int personId, String householdMemberId, boolean includedInFilter, Context context);

}
