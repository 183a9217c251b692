/*
 * Pairs one local schedule query with content observers on people plans and plan people, and also
 * on linked accounts and household members when includeLinkedAccounts is set. All three flags are
 * fixed when the loader is built, so a different filter needs a new loader.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;

/**
 * Loads a person's scheduled plans from local data, using the personSort, upcoming and
 * linked-account flags.
 */
public class PersonSchedulePlansLoader extends AsyncTaskLoaderBase<List<Plan>> {

    private int personId;
    private boolean personSort;
    private boolean upcoming;
    private boolean includeLinkedAccounts;

    private PlansDataHelper plansDataHelper;

    public PersonSchedulePlansLoader(Context context, int personId,
                                     boolean personSort, boolean upcoming, boolean includeLinkedAccounts,
                                     PlansDataHelper plansDataHelper
    ) {
        super(context);
        this.personId = personId;
        this.plansDataHelper = plansDataHelper;
        this.personSort = personSort;
        this.upcoming = upcoming;
        this.includeLinkedAccounts = includeLinkedAccounts;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PeoplePlans.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPeople.CONTENT_URI, true, observer);
        // These two URIs are watched only when includeLinkedAccounts is also passed to the query,
        // so their changes are otherwise not observed.
        if (includeLinkedAccounts) {
            getContext().getContentResolver().registerContentObserver(PCOContentProvider.LinkedAccounts.CONTENT_URI, true, observer);
            getContext().getContentResolver().registerContentObserver(PCOContentProvider.HouseholdMembers.CONTENT_URI, true, observer);
        }
    }

    @Override
    public List<Plan> loadInBackground() {
        // The constructor flags go through unchanged, and the fifth argument is always null here.
        return plansDataHelper.loadPlanSchedules(personId,
                personSort, upcoming, includeLinkedAccounts, null, getContext());
    }

    @Override
    protected void onReleaseResources(List<Plan> plans) {}
}
