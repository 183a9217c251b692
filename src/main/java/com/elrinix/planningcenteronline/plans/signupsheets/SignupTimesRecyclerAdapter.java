/*
 * A plan-times adapter for signup screens that builds the base adapter from the context, items,
 * time and date format, and time zone, passing null for its last four arguments.
 */
package com.elrinix.planningcenteronline.plans.signupsheets;

import android.content.Context;

import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.planningcenteronline.plans.times.PlanTimesRecyclerAdapter;

import java.util.List;

public class SignupTimesRecyclerAdapter extends PlanTimesRecyclerAdapter {

    SignupTimesRecyclerAdapter(Context context, List<PlanTime> displayItems, boolean is24HourTimeFormat, int dateFormatIndex,
                               String timeZoneName) {
        super(context, displayItems, is24HourTimeFormat, dateFormatIndex, timeZoneName, null, null, null, null);
    }

}
