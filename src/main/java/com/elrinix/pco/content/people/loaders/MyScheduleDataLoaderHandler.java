/*
 * Fetches every schedule through PeopleApi and returns the one whose id equals scheduleId. Returns
 * null when none matches or the fetched list is null or empty. No content URI is watched and
 * nothing is released.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.people.Schedule;

import java.util.List;

public class MyScheduleDataLoaderHandler extends AsyncTaskLoaderBase<Schedule> {

    private final String scheduleId;
    private final PeopleApi peopleApi;

    public MyScheduleDataLoaderHandler(Context context, String scheduleId, PeopleApi peopleApi) {
        super(context);
        this.scheduleId = scheduleId;
        this.peopleApi = peopleApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {

    }

    @Override
    public Schedule loadInBackground() {
        // responseData is cast to a schedule list before the search.
        List<Schedule> schedules = (List) peopleApi.fetchSchedules(getContext()).responseData;
        Schedule matchingSchedule = null;
        if (schedules != null    && schedules.size() > 0) {
            for (Schedule schedule : schedules) {
                // The loop does not stop at a match, so if ids repeat, the last matching schedule
                // is returned.
                if (schedule.getId().equals(scheduleId)) {
                    matchingSchedule = schedule;
                }
            }
        }
        return matchingSchedule;
    }

    @Override
    protected void onReleaseResources(Schedule data) {

    }
}
