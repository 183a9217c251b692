/*
 * Schedules a list of plan people on the server one by one, in list order. Each person is matched
 * in local storage by plan, person, category and position. A match is re-sent as an assignment
 * whose times merge the stored and new time ids. Otherwise the category is fetched from
 * `OrganizationApi`, one of the person's two time fields is cleared, and the person is saved as
 * new. Every successful response is written back through `PlanPeopleDataHelper`. The first failure
 * stops the loop.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.models.ApiErrors;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SchedulePlanPeopleLoader extends AsyncTaskLoaderBase<String> {

    public static final String LOG_TAG = "SchedulePlanPeopleLoader";

    private int serviceTypeId;
    private int planId;
    /**
     * People are handled in list order. Anyone handled before a failure stays saved on the server
     * and locally.
     */
    private List<PlanPerson> people;

    private PlansApi plansApi;
    private OrganizationApi organizationApi;
    private PlanPeopleDataHelper peopleDataHelper;

    public SchedulePlanPeopleLoader(
            Context context,
            int serviceTypeId,
            int planId,
            List<PlanPerson> people,
            PlansApi plansApi,
            OrganizationApi organizationApi,
            PlanPeopleDataHelper peopleDataHelper) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.people = people;
        this.plansApi = plansApi;
        this.organizationApi = organizationApi;
        this.peopleDataHelper = peopleDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // not observing anything
    }

    @Override
    public String loadInBackground() {
        // Null is returned when every person saved. When an exception is caught, it is logged
        // and an error message is returned.
        String res = null;

        try {
            for (PlanPerson planPerson : people) {
                // check to see if the plan person already exists, if so - do an update
                // instead of a save
                PlanPerson existingPlanPerson = peopleDataHelper.findPlanPerson(planId, planPerson.getPersonId(), planPerson.getCategoryId(), planPerson.getPosition(), getContext());
                ApiResponseWrapper wrapper = null;
                if (existingPlanPerson != null) {
                    // build a times array that has existing times
                    // and the new time
                    ArrayList<PlanTime> times = new ArrayList<>();
                    // Stored times form a comma-separated string of ids. Each piece becomes a
                    // `PlanTime` with only its id set. A non-numeric piece makes `Integer.valueOf`
                    // throw, which sends control to the generic error message below.
                    if (existingPlanPerson.getTimes() != null && !"".equals(existingPlanPerson.getTimes())) {
                        String[] existingTimes = existingPlanPerson.getTimes().split(",");
                        if (existingTimes.length > 0) {
                            for (String existingTime : existingTimes) {
                                PlanTime existingPlanTime = new PlanTime();
                                existingPlanTime.setId(Integer.valueOf(existingTime));
                                times.add(existingPlanTime);
                            }
                        }
                    }
                    if (planPerson.getTimes() != null && !"".equals(planPerson.getTimes())) {
                        String[] newTimes = planPerson.getTimes().split(",");
                        // New ids are added only when absent from the stored list, compared as
                        // text. Example: stored "4,6" and new "6,8" give times 4, 6 and 8.
                        List<String> existingTimeList = StringUtils.split(existingPlanPerson.getTimes(), ",");
                        if (newTimes.length > 0) {
                            for (String newTime : newTimes) {
                                if (!existingTimeList.contains(newTime)) {
                                    PlanTime newPlanTime = new PlanTime();
                                    newPlanTime.setId(Integer.valueOf(newTime));
                                    times.add(newPlanTime);
                                }
                            }
                        }
                    }
                    // The stored plan person is sent, not the incoming one, together with the
                    // merged time list.
                    wrapper = plansApi.sendPlanPersonAssignment(getContext(), serviceTypeId, planId, existingPlanPerson, times);
                } else {
                    // A null category is handled like a single-time one.
                    PlanPersonCategory category = organizationApi.getPlanPersonCategory(serviceTypeId, planPerson.getCategoryId(), getContext());
                    // if multitime
                    if (category != null && category.isMultiTime()) {
                        // remove the current times (if any)
                        planPerson.setTimes("");
                    } else {
                        // remove the times (using service times)
                        planPerson.getServiceTimes().clear();
                    }
                    wrapper = plansApi.savePlanPerson(getContext(), serviceTypeId, planId, planPerson);
                }
                // Both branches end here, so a new person and an updated person are stored the
                // same way. The server's response data is cast to `PlanPerson`.
                if (ApiUtils.getInstance().isSuccessWrapper(wrapper)) {
                    peopleDataHelper.savePlanPerson((PlanPerson) wrapper.responseData, getContext());
                } else {
                    // Returns at once, so later people are not attempted. The message names the
                    // person and adds error details parsed from the wrapper.
                    ApiErrors errors = ApiUtils.getInstance().parseApiErrors(wrapper);
                    return "An error was encountered while scheduling " + planPerson.getPersonName() + ". " + ApiUtils.getInstance().buildErrorDetails(errors);
                }
            }

        } catch (Exception e) {
            // After an exception the message does not name the person being scheduled.
            Log.e(LOG_TAG, "Error scheduling a plan person: " + e);
            res = "An error was encountered while scheduling.";
        }

        return res;
    }

    @Override
    protected void onReleaseResources(String data) {
        // nothing to release
    }


}
