/*
 * Fetches signup sheets over the API on a background thread and picks the request by comparing the
 * requested person with the current person. It registers no content observer and frees nothing on
 * release, so each result depends only on the values captured when the loader was built.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.plans.SignupSheet;

import java.util.List;

/**
 * Loader for fetching the signup sheets of a person for a service type. The current person's
 * sheets and another person's sheets are fetched with different requests.
 */
public class SignupSheetsLoader extends AsyncTaskLoaderBase<List<SignupSheet>> {

    public static final String logTag = SignupSheetsLoader.class.getSimpleName();

    private int personId;
    private int currentPersonId;
    private int serviceTypeId;
    private PlansApi plansApi;

    public SignupSheetsLoader(Context context, int personId, int serviceTypeId, PlansApi plansApi, PeopleDataHelper peopleDataHelper) {
        super(context);
        this.personId = personId;
        this.serviceTypeId = serviceTypeId;
        this.plansApi = plansApi;
        // The current person id is read once, at construction, so a later change of current person
        // does not affect an existing loader.
        this.currentPersonId = peopleDataHelper.getCurrentPersonId(context);
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {}

    @Override
    public List<SignupSheet> loadInBackground() {
        List<SignupSheet> sheets = null;
        try {
            // When the ids differ, both ids are sent: the current person's first, then the
            // requested person's.
            if (currentPersonId == personId)
                sheets = plansApi.fetchAvailableSignupSheets(getContext(), personId, serviceTypeId);
            else
                sheets = plansApi.fetchHouseholdSignupSheets(getContext(), currentPersonId, personId, serviceTypeId);
        } catch(Exception e) {
            // Any exception is logged and swallowed, and null is returned, so callers must treat
            // null as a failed load rather than as no sheets.
            Log.e(logTag, "Error loading signup sheets: " + e);
        }
        return sheets;
    }

    @Override
    protected void onReleaseResources(List<SignupSheet> signupSheets) {}

}
