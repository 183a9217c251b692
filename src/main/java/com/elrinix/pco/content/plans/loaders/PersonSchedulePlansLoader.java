package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;

/**
 * Loads a person's scheduled plans from local data, filtered by the completed, upcoming and
 * linked-account flags.
 */
public class PersonSchedulePlansLoader extends AsyncTaskLoaderBase<List<Plan>> {

    private int personId;
    private boolean includeCompleted;
    private boolean includeUpcoming;
    private boolean includeLinkedAccounts;

    private PlansDataHelper plansDataHelper;

    public PersonSchedulePlansLoader(Context context, int personId,
                                     boolean includeCompleted, boolean includeUpcoming, boolean includeLinkedAccounts,
                                     PlansDataHelper plansDataHelper
    ) {
        super(context);
        this.personId = personId;
        this.plansDataHelper = plansDataHelper;
        this.includeCompleted = includeCompleted;
        this.includeUpcoming = includeUpcoming;
        this.includeLinkedAccounts = includeLinkedAccounts;
    }

    /**
     * Plans and plan people are always watched.
     */
    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PeoplePlans.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPeople.CONTENT_URI, true, observer);
        // Linked account and household tables are watched only when linked accounts are included.
        // Changes there trigger a reload only when they can be part of the result.
        if (includeLinkedAccounts) {
            getContext().getContentResolver().registerContentObserver(PCOContentProvider.LinkedAccounts.CONTENT_URI, true, observer);
            getContext().getContentResolver().registerContentObserver(PCOContentProvider.HouseholdMembers.CONTENT_URI, true, observer);
        }
    }

    @Override
    public List<Plan> loadInBackground() {
        return plansDataHelper.loadPlanSchedules(personId,
                includeCompleted, includeUpcoming, includeLinkedAccounts, null, getContext());
    }

    @Override
    protected void onReleaseResources(List<Plan> plans) {}
}
