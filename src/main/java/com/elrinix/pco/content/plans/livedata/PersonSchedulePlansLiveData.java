/*
 * Observes a person's schedule and reports progress through a loading flag supplied by the caller.
 * Each refresh runs loadPersonSchedule on the inherited executor with the four constructor flags,
 * no override plan and household-member status semantics off, then posts the list. Changes under
 * PeoplePlans or PlanPeople trigger a reload, and LinkedAccounts and HouseholdMembers are watched
 * as well only when linked accounts are included.
 */
package com.elrinix.pco.content.plans.livedata;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;

public class PersonSchedulePlansLiveData extends BaseContentLiveData<List<Plan>> {

    private int personId;
    /**
     * Owned by the caller; it is set true while a load runs and false once the load returns.
     */
    private MutableLiveData<Boolean> loadingState;
    private boolean includeUnconfirmed;
    private boolean includeDeclined;
    private boolean includeLinkedAccounts;
    private boolean includeTentative;
    private PlansDataHelper plansDataHelper;

    public PersonSchedulePlansLiveData(Context context, int personId, boolean includeUnconfirmed, boolean includeDeclined, boolean includeLinkedAccounts, boolean includeTentative, final PlansDataHelper plansDataHelper, MutableLiveData<Boolean> loadingState) {
        super(context);
        this.personId = personId;
        this.includeUnconfirmed = includeUnconfirmed;
        this.includeDeclined = includeDeclined;
        this.includeLinkedAccounts = includeLinkedAccounts;
        this.includeTentative = includeTentative;
        this.plansDataHelper = plansDataHelper;
        this.loadingState = loadingState;
    }


    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadingState.postValue(true);
                List<Plan> plans = plansDataHelper.loadPersonSchedule(personId, includeUnconfirmed, includeDeclined, includeLinkedAccounts, includeTentative, false, null, context);
                // The flag is cleared as soon as loadPersonSchedule returns, before the list
                // itself is posted.
                loadingState.postValue(false);
                postValueAsync(plans);
            }
        });
    }

    @Override
    protected void registerObserver() {
        context.getContentResolver().registerContentObserver(PCOContentProvider.PeoplePlans.CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(PCOContentProvider.PlanPeople.CONTENT_URI, true, observer);
        // The linked-account URIs are watched only when includeLinkedAccounts is set, which is
        // also the value this class passes as includeLinkedAccounts to loadPersonSchedule; the
        // flag is fixed at construction, so registration and loads stay in step.
        if (includeLinkedAccounts) {
            context.getContentResolver().registerContentObserver(PCOContentProvider.LinkedAccounts.CONTENT_URI, true, observer);
            context.getContentResolver().registerContentObserver(PCOContentProvider.HouseholdMembers.CONTENT_URI, true, observer);
        }
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
