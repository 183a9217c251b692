/*
 * Builds an unsaved PlanPerson pre-filled with defaults for adding someone to a plan under one
 * category. Responder, prepare-notification flag and status start as the current user id, true and
 * "U", and are replaced by the category's defaults when organizationApi returns the category.
 * Times receives a comma-separated list of time ids: the chosen service time if one was given,
 * otherwise every service time that includes the category, followed by every matching rehearsal
 * time and then every matching other time. Any exception is logged and yields null.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.List;

public class PlanPersonCategoryDefaultsLoader extends AsyncTaskLoaderBase<PlanPerson> {

    public static final String logTag = "PlanPersonCategoryDefaultsLoader";

    private int organizationId;
    private int planId;
    private int categoryId;
    /**
     * Holds currentUserId; it stays the responder only when the category cannot be fetched.
     */
    private int defaultRespondsToId;
    /**
     * Optional; when non-null it replaces the category lookup for service times only, and
     * rehearsal and other times are still matched by category.
     */
    private PlanTime planTime;
    private OrganizationApi organizationApi;
    private PlanTimesDataHelper planTimesHelper;

    public PlanPersonCategoryDefaultsLoader(Context context,
                                            int organizationId,
                                            int planId,
                                            int categoryId,
                                            int currentUserId,
                                            PlanTime planTime,
                                            OrganizationApi orgApi,
                                            PlanTimesDataHelper planTimesHelper) {
        super(context);
        this.organizationId = organizationId;
        this.planId = planId;
        this.categoryId = categoryId;
        this.defaultRespondsToId = currentUserId;
        this.planTime = planTime;
        organizationApi = orgApi;
        this.planTimesHelper = planTimesHelper;
    }

    /**
     * Adds a separator only between ids: an empty builder plus 10 gives "10", then 20 gives
     * "10,20".
     */
    private void appendTimeId(StringBuilder sb, int timeId) {
        if (sb.length() > 0) {
            sb.append(",");
        }
        sb.append(Integer.toString(timeId));
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {

    }

    @Override
    public PlanPerson loadInBackground() {
        PlanPerson planPerson = null;
        try {
            planPerson = new PlanPerson();
            planPerson.setRespondsToId(defaultRespondsToId);
            planPerson.setPrepareNotification(true);
            planPerson.setStatus("U");
            PlanPersonCategory personCategory = organizationApi.getPlanPersonCategory(organizationId, categoryId, getContext());
            if (personCategory != null) {
                planPerson.setRespondsToId(personCategory.getDefaultRespondsTo());
                planPerson.setPrepareNotification(personCategory.isDefaultPrepareNotifications());
                planPerson.setStatus(personCategory.getDefaultStatus());
            }
            // Set up front so a person with no matching time ends with an empty string.
            planPerson.setTimes("");
            StringBuilder sb = new StringBuilder();
            List<PlanTime> times;
            List<Integer> timeCategories;
            // SERVICE
            times = planTimesHelper.getPlanTimesByType(planId, "service", getContext());
            // Use option selected for time
            if (planTime != null) {
                appendTimeId(sb, planTime.getId());
            // Find time for category
            } else if (times != null && times.size() > 0) {
                // The loop variable shadows the planTime field, so inside these loops the name
                // means the time being checked; for example, with no chosen time, service 10
                // including the category, service 11 not including it and rehearsal 20 including
                // it, times ends as "10,20".
                for (PlanTime planTime : times) {
                    timeCategories = planTimesHelper.getIncludedCategoryIds(planTime.getId(), getContext());
                    if (timeCategories != null && timeCategories.contains(categoryId)) {
                        appendTimeId(sb, planTime.getId());
                    }
                }
            }
            // REHEARSAL
            times = planTimesHelper.getPlanTimesByType(planId, "rehearsal", getContext());
            if (times != null && times.size() > 0) {
                for (PlanTime planTime : times) {
                    timeCategories = planTimesHelper.getIncludedCategoryIds(planTime.getId(), getContext());
                    if (timeCategories != null && timeCategories.contains(categoryId)) {
                        appendTimeId(sb, planTime.getId());
                    }
                }
            }
            // OTHER
            times = planTimesHelper.getPlanTimesByType(planId, "other", getContext());
            if (times != null && times.size() > 0) {
                for (PlanTime planTime : times) {
                    timeCategories = planTimesHelper.getIncludedCategoryIds(planTime.getId(), getContext());
                    if (timeCategories != null && timeCategories.contains(categoryId)) {
                        appendTimeId(sb, planTime.getId());
                    }
                }
            }
            if (sb.length() > 0) {
                planPerson.setTimes(sb.toString());
            }
        } catch (Exception e) {
            // The partly built person is discarded, so callers see null for both a failed category
            // fetch and a failed time lookup.
            Log.e(logTag, "Error loading plan person with conflicts: " + e);
            planPerson = null;
        }
        return planPerson;
    }


    @Override
    protected void onReleaseResources(PlanPerson planPerson) {

    }
}
