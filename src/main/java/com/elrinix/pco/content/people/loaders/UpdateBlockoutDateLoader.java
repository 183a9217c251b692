/*
 * Sends an edit of a blockout conflict to the people API, either for a whole household group or
 * for one person, and returns the response wrapped together with the conflict. It reads the
 * current person and that person's household members from the local store to pick the call, and it
 * registers no observer.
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

public class UpdateBlockoutDateLoader extends AsyncTaskLoaderBase<ApiResponseWrapper> {

    public static final String TAG = "UpdateBlockoutDateLoader";

    private AvailabilityConflict conflict;

    private PeopleApi peopleApi;

    private PeopleDataHelper peopleDataHelper;

    private HouseholdMembersDataHelper householdMembersDataHelper;

    public UpdateBlockoutDateLoader(Context context, AvailabilityConflict conflict, PeopleApi peopleApi,
                                    PeopleDataHelper peopleDataHelper,
                                    HouseholdMembersDataHelper householdMembersDataHelper) {
        super(context);
        this.conflict = conflict;
        this.peopleApi = peopleApi;
        this.peopleDataHelper = peopleDataHelper;
        this.householdMembersDataHelper = householdMembersDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // no op
    }

    @Override
    protected void onReleaseResources(ApiResponseWrapper data) {
        // no op
    }

    @Override
    public ApiResponseWrapper loadInBackground() {
        ApiResponseWrapper wrapper = null;
        try {
            int personId = peopleDataHelper.getCurrentPersonId(getContext());
            List<HouseholdMember> householdMembers = householdMembersDataHelper.getHouseholdMembers(personId, getContext());
            // The household call is used only when the conflict belongs to a group, meaning a
            // non-empty identifier and a non-zero group count, and it also either belongs to
            // someone other than the current person or the current person has household members.
            // For example, the current person's own grouped blockout with no household members
            // takes the single-person path.
            if (!TextUtils.isEmpty(conflict.getGroupIdentifier())
                    && conflict.getTotalGroupCount() != 0
                    && (conflict.getPersonId() != personId
                    || (householdMembers != null && householdMembers.size() != 0))) {
                wrapper = new ApiResponseWrapper(peopleApi
                        .updateHouseholdBlockout(getContext(), conflict, personId, conflict.getPersonId()), conflict);
            } else {
                wrapper = new ApiResponseWrapper(peopleApi
                        .updateBlockout(getContext(), conflict, conflict.getPersonId()), conflict);
            }
        } catch (Exception e) {
            // A failure anywhere, including in the local lookups, is logged and leaves the result
            // null.
            Log.e(TAG, "Error updating blockout date: " + e);
        }
        return wrapper;
    }
}
