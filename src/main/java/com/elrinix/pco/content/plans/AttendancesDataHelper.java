/*
 * Declares the storage contract for attendance records tied to plans and plan people. It covers
 * queries by plan or by plan person, whole-set replacement, single saves and removal. Every write
 * method takes an optional batch of `ContentProviderOperation`s, so one caller can combine several
 * writes into a single batch. The writes that replace or save attendances also take the
 * service-type and plan helpers, so the plan's parent records can be queued first.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.models.plans.Attendance;

import java.util.ArrayList;
import java.util.List;

public interface AttendancesDataHelper {

    /**
     * In the content-provider implementation, the int is matched against the `plan_person_id`
     * column, and null is returned rather than an empty list when nothing matches.
     */
    public List<Attendance> getAttendancesByPersonId(
            int personId,
            Context context
    );

    /**
     * Replaces only the attendances for one plan and one plan person. A null list does nothing,
     * while an empty list clears them.
     */
    public void replaceAttendancesForPlanTime(
            List<Attendance> attendances,
            int personId,
            int planId,
            int serviceTypeId,
            int organizationId,
            ArrayList<ContentProviderOperation> ops,
            ServiceTypesDataHelper serviceTypesDataHelper,
            PlansDataHelper plansDataHelper,
            Context context
    );

    /**
     * Upserts a single attendance and leaves the plan's other attendances alone.
     */
    public void saveAttendance(
            Attendance attendance,
            int planId,
            int serviceTypeId,
            int organizationId,
            ArrayList<ContentProviderOperation> ops,
            ServiceTypesDataHelper serviceTypesDataHelper,
            PlansDataHelper plansDataHelper,
            Context context
    );

    /**
     * Replaces every attendance of the plan, whichever person it belongs to.
     */
    public void replaceAttendancesForPlan(
            List<Attendance> attendances,
            int planId,
            int serviceTypeId,
            int organizationId,
            ArrayList<ContentProviderOperation> ops,
            ServiceTypesDataHelper serviceTypesDataHelper,
            PlansDataHelper plansDataHelper,
            Context context
    );

    /**
     * Returns only live rows of the plan, or null when there are none.
     */
    public List<Attendance> getAttendancesForPlan(
            int planId,
            Context context
    );

    /**
     * Takes the attendance's string id. The content-provider version marks the row deleted rather
     * than removing it.
     */
    public void deleteAttendance(
            String id,
            ArrayList<ContentProviderOperation> ops,
            Context context
    );
}
