/*
 * Creates a blockout for an availability conflict through PeopleApi, one request per selected
 * person, and returns one ApiResponseWrapper per request, each paired with the same conflict. With
 * no person list it makes a single createBlockout call for the conflict's own person. Nothing is
 * watched for changes and nothing needs releasing, so loadInBackground does all the work.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.AvailabilityConflict;

import java.util.ArrayList;
import java.util.List;

public class AddBlockoutDateLoader extends AsyncTaskLoaderBase<List<ApiResponseWrapper>> {

    public static final String TAG = "AddBlockoutDateLoader";
    private AvailabilityConflict availabilityConflict;
    /**
     * May be null or empty. In either case the loader falls back to a single blockout for the
     * conflict's person.
     */
    private List<Integer> personIds;
    private PeopleApi peopleApi;
    private PeopleDataHelper peopleDataHelper;

    public AddBlockoutDateLoader(Context context, AvailabilityConflict availabilityConflict, List<Integer> personIds, PeopleApi peopleApi,
                                 PeopleDataHelper peopleDataHelper) {
        super(context);
        this.availabilityConflict = availabilityConflict;
        this.personIds = personIds;
        this.peopleApi = peopleApi;
        this.peopleDataHelper = peopleDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
    }

    @Override
    public List<ApiResponseWrapper> loadInBackground() {
        // Results are kept in request order. If a call throws, the wrappers already added are
        // still returned and the remaining people are skipped.
        List<ApiResponseWrapper> responseWrappers = new ArrayList<>();

        try {
            if (personIds != null && personIds.size() > 0) {
                // Looked up once before the loop, so every household request names the same acting
                // person.
                int currentPersonId = peopleDataHelper.getCurrentPersonId(getContext());
                for (Integer personId : personIds) {
                    // The current person goes through createBlockout with the conflict's person
                    // id. Everyone else goes through createHouseholdBlockout on the current
                    // person's behalf.
                    if (personId == currentPersonId) {
                        // The conflict's own person id is sent here, not the loop value. For
                        // example, personIds [5, 8] with current person 5 yield createBlockout for
                        // the conflict's person, then createHouseholdBlockout(…, 5, 8).
                        ApiResponseWrapper responseWrapper = new ApiResponseWrapper(peopleApi.createBlockout(getContext(), availabilityConflict, availabilityConflict.getPersonId()), availabilityConflict);
                        responseWrappers.add(responseWrapper);
                    } else {
                        ApiResponseWrapper responseWrapper = new ApiResponseWrapper(peopleApi.createHouseholdBlockout(getContext(), availabilityConflict, currentPersonId, personId), availabilityConflict);
                        responseWrappers.add(responseWrapper);
                    }
                }
            } else {
                ApiResponseWrapper responseWrapper = new ApiResponseWrapper(peopleApi.createBlockout(getContext(), availabilityConflict, availabilityConflict.getPersonId()), availabilityConflict);
                responseWrappers.add(responseWrapper);
            }
        } catch (Exception e) {
            // Only the exception's string form is logged. The caller sees a shorter list, or an
            // empty one if the first call failed, rather than an error.
            Log.e(TAG, "Error adding blockout date: " + e);
        }

        return responseWrappers;
    }


    @Override
    protected void onReleaseResources(List<ApiResponseWrapper> data) {

    }
}
