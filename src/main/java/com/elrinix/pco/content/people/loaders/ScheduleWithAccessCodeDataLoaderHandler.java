/*
 * Fetches the schedule that an access code points to with one people API call and returns it as
 * the loader result.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.people.Schedule;

public class ScheduleWithAccessCodeDataLoaderHandler extends AsyncTaskLoaderBase<Schedule> {

    private String accessCode;
    private PeopleApi peopleApi;

    public ScheduleWithAccessCodeDataLoaderHandler(Context context, String accessCode, PeopleApi peopleApi) {
        super(context);
        this.accessCode = accessCode;
        this.peopleApi = peopleApi;
    }

    /**
     * No observer is registered, so changes to local content never trigger a reload; the schedule
     * is fetched only when the loader runs.
     */
    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // do nothing
    }

    @Override
    protected void onReleaseResources(Schedule data) {
        // do nothing
    }

    @Override
    public Schedule loadInBackground() {
        return peopleApi.getScheduleFromAccessCode(accessCode, getContext());
    }
}
