/*
 * Deletes a blockout for an availability conflict, choosing between a plain deleteBlockout call
 * and a household deleteHouseholdBlockout call, and returns the response wrapped with the
 * conflict. The current person's household members are read locally to pick the call. Returns null
 * if any step throws.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.models.people.HouseholdMember;

import java.util.List;

public class DeleteBlockoutDateLoader extends AsyncTaskLoaderBase<ApiResponseWrapper> {

    public static final String TAG = "DeleteBlockoutDateLoader";
    private AvailabilityConflict availabilityConflict;
    private PeopleApi peopleApi;
    private PeopleDataHelper peopleDataHelper;
    private HouseholdMembersDataHelper householdMembersDataHelper;

    public DeleteBlockoutDateLoader(Context context, AvailabilityConflict availabilityConflict, PeopleApi peopleApi,
                                    PeopleDataHelper peopleDataHelper, HouseholdMembersDataHelper householdMembersDataHelper) {
        super(context);
        this.availabilityConflict = availabilityConflict;
        this.peopleApi = peopleApi;
        this.peopleDataHelper = peopleDataHelper;
        this.householdMembersDataHelper = householdMembersDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
    }

    @Override
    public ApiResponseWrapper loadInBackground() {
        // Stays null when an exception is caught, so callers get null rather than a wrapper.
        ApiResponseWrapper responseWrapper = null;
        try {
            int currentPersonId = peopleDataHelper.getCurrentPersonId(getContext());
            // A null list is treated the same as an empty one in the check below.
            List<HouseholdMember> householdMembers = householdMembersDataHelper.getHouseholdMembers(currentPersonId, getContext());
            // The plain delete is used when the conflict has no group identifier, a group count of
            // zero, or belongs to the current person who has no household members. Otherwise the
            // household endpoint deletes it on the current person's behalf. For example, a grouped
            // conflict with count 2 for person 12, viewed by person 12 with one household member,
            // goes to deleteHouseholdBlockout(…, 12, 12).
            if (TextUtils.isEmpty(availabilityConflict.getGroupIdentifier())
                    || availabilityConflict.getTotalGroupCount() == 0
                    || (availabilityConflict.getPersonId() == currentPersonId
                    && (householdMembers == null || householdMembers.size() == 0))) {
                responseWrapper = new ApiResponseWrapper(peopleApi.deleteBlockout(getContext(), availabilityConflict, availabilityConflict.getPersonId()), availabilityConflict);
            } else {
                responseWrapper = new ApiResponseWrapper(peopleApi.deleteHouseholdBlockout(getContext(), availabilityConflict, currentPersonId, availabilityConflict.getPersonId()), availabilityConflict);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error deleting blockout date: " + e);
        }

        return responseWrapper;
    }


    @Override
    protected void onReleaseResources(ApiResponseWrapper data) {

    }
}
