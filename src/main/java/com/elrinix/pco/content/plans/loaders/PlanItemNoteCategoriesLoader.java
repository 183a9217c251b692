/*
 * Loads the plan item note categories of one service type from local data, and registers an
 * observer on the note categories URI so that changes there are reported.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.PlanItemNoteCategoriesDataHelper;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;

import java.util.List;

public class PlanItemNoteCategoriesLoader extends AsyncTaskLoaderBase<List<PlanItemNoteCategory>> {

    private int serviceTypeId;
    private PlanItemNoteCategoriesDataHelper planItemNoteCategoriesDataHelper;

    public PlanItemNoteCategoriesLoader(Context context, int serviceTypeId, PlanItemNoteCategoriesDataHelper planItemNoteCategoriesDataHelper) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planItemNoteCategoriesDataHelper = planItemNoteCategoriesDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // Descendant URIs are included, so a change to any single category row is also reported.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItemNoteCategories.CONTENT_URI, true, observer);
    }

    @Override
    public List<PlanItemNoteCategory> loadInBackground() {
        // The helper's result is returned unchanged, including when it is null or empty.
        return planItemNoteCategoriesDataHelper.getPlanItemNoteCategories(serviceTypeId, getContext());
    }

    @Override
    protected void onReleaseResources(List<PlanItemNoteCategory> planItemNoteCategories) {}
}
