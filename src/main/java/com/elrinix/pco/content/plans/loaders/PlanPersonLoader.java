/*
 * Loads one plan person by id and attaches that person's attendances. The observer supplied by the
 * base loader is attached to the plan people and attendances URIs and their descendants.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.AttendancesDataHelper;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.models.plans.Attendance;
import com.elrinix.pco.models.plans.PlanPerson;

import java.util.List;

public class PlanPersonLoader extends AsyncTaskLoaderBase<PlanPerson> {

    private final int planPersonId;
    private final PlanPeopleDataHelper planPeopleHelper;
    private final AttendancesDataHelper attendancesHelper;


    public PlanPersonLoader(Context context, int planPersonId, PlanPeopleDataHelper planPeopleHelper, AttendancesDataHelper attendancesHelper) {
        super(context);
        this.planPersonId = planPersonId;
        this.planPeopleHelper = planPeopleHelper;
        this.attendancesHelper = attendancesHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPeople.CONTENT_URI, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attendances.CONTENT_URI, true, contentObserver);
    }

    @Override
    public PlanPerson loadInBackground() {
        PlanPerson person = planPeopleHelper.getPlanPerson(planPersonId, getContext());
        // Attendances are fetched with the plan person id, the same id used for the person lookup.
        List<Attendance> attendances = attendancesHelper.getAttendancesByPersonId(planPersonId, getContext());
        // Attendances are replaced only when the helper returns a list and the person
        // exists locally.
        if (person != null && attendances != null) {
            person.setAttendances(attendances);
        }
        // Null when no local record exists for the id, whatever the attendance lookup returned.
        return person;
    }

    @Override
    protected void onReleaseResources(PlanPerson data) {
        // Nothing to do as of now (cleanup resources here)
    }


}
