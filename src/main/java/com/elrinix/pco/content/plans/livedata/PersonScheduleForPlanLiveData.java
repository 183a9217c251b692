/*
 * Observes one person's schedule as seen from a single plan. Each refresh reads the stored plan by
 * planId and passes it to loadPersonSchedule as the override plan, with personSort true, upcoming
 * false, no linked accounts, no household members and household-member status semantics on. The
 * list is reloaded and reposted whenever Plans or PlanPeople content changes.
 */
package com.elrinix.pco.content.plans.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;

public class PersonScheduleForPlanLiveData extends BaseContentLiveData<List<Plan>> {

    private final int personId;
    private final int planId;
    private final PlansDataHelper plansDataHelper;

    public PersonScheduleForPlanLiveData(Context context, int personId, int planId, final PlansDataHelper plansDataHelper) {
        super(context);
        this.personId = personId;
        this.planId = planId;
        this.plansDataHelper = plansDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(this::loadSchedule);
    }

    @Override
    protected void registerObserver() {
        context.getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(PCOContentProvider.PlanPeople.CONTENT_URI, true, observer);


    }

    @Override
    protected void cancelRefresh() {
        // One unregister call removes the shared observer from both URIs registered above.
        context.getContentResolver().unregisterContentObserver(observer);
    }

    private void loadSchedule() {
        Plan plan = plansDataHelper.getPlan(planId, context);
        postValueAsync(plansDataHelper.loadPersonSchedule(personId, true, false, false, false, true, plan, context));
    }
}
