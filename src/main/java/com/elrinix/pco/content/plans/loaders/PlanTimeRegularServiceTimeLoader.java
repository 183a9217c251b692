/*
 * Loads the regular service times of a plan from local storage and, when a list of ids is given,
 * marks the matching times as checked. An observer on the regular-service-times URI triggers
 * reloads.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.RegularServiceTimesDataHelper;
import com.elrinix.pco.models.organization.RegularServiceTime;

import java.util.List;

public class PlanTimeRegularServiceTimeLoader extends AsyncTaskLoaderBase<List<RegularServiceTime>> {

    private int planId;
    /**
     * Stays null when the first constructor is used, and then no time is marked.
     */
    private List<Integer> checkedTimeIds;

    private RegularServiceTimesDataHelper regularServiceTimesDataHelper;

    public PlanTimeRegularServiceTimeLoader(Context context, int planId,
                                            RegularServiceTimesDataHelper regularServiceTimesDataHelper) {
        super(context);
        this.planId = planId;
        this.regularServiceTimesDataHelper = regularServiceTimesDataHelper;
    }

    public PlanTimeRegularServiceTimeLoader(Context context, int planId,
                                            List<Integer> checkedTimeIds,
                                            RegularServiceTimesDataHelper regularServiceTimesDataHelper) {
        super(context);
        this.planId = planId;
        this.regularServiceTimesDataHelper = regularServiceTimesDataHelper;
        this.checkedTimeIds = checkedTimeIds;
    }

    @Override
    protected void onReleaseResources(List<RegularServiceTime> data) {

    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.RegularServiceTimes.CONTENT_URI, true, observer);

    }

    @Override
    public List<RegularServiceTime> loadInBackground() {
        List<RegularServiceTime> times = regularServiceTimesDataHelper.getRegularServiceTimes(planId, getContext());
        // Flags are only ever set to true here. A time whose id is not in the list keeps the
        // checked state the helper returned it with. Example: checked ids [2, 5] with times 1, 2
        // and 3 mark only time 2. Id 5 matches nothing and is ignored.
        if (times != null && checkedTimeIds != null) {
            for (RegularServiceTime rst : times) {
                for (int checkedId : checkedTimeIds) {
                    // There is no break, so a duplicate id in checkedTimeIds just sets the same
                    // flag again.
                    if (rst.getId() == checkedId) {
                        rst.setChecked(true);
                    }
                }
            }
        }
        return times;
    }
}
