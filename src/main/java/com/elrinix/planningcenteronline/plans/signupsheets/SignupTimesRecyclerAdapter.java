package com.elrinix.planningcenteronline.plans.signupsheets;

import android.content.Context;

import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.planningcenteronline.plans.times.PlanTimesRecyclerAdapter;

import java.util.List;

/**
 * Reuses the plan times list for signup times.
 */
public class SignupTimesRecyclerAdapter extends PlanTimesRecyclerAdapter {

    SignupTimesRecyclerAdapter(Context context, List<PlanTime> displayItems, boolean showAllTimes, int selectedTimeId,
                               String timeZoneName) {
        // The four trailing arguments are always null for this adapter.
        super(context, displayItems, showAllTimes, selectedTimeId, timeZoneName, null, null, null, null);
    }

}
