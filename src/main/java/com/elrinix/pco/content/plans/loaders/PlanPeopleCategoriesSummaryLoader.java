/*
 * Builds a per-category staffing summary for one plan, pairing each category's count of needed
 * positions with its count of filled places. loadInBackground fetches the service type's
 * categories and runs three count queries for each. Only two of the counts are stored; the third
 * only decides whether a category is listed when empty categories are excluded.
 * registerContentObserver watches the three tables these reads use.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.PlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlanPositionsDataHelper;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.PlanPeopleCategorySummary;

import java.util.ArrayList;
import java.util.List;

public class PlanPeopleCategoriesSummaryLoader extends AsyncTaskLoaderBase<List<PlanPeopleCategorySummary>> {

    private int serviceTypeId;

    private int planId;

    /**
     * When true every category is listed; when false, categories whose three counts show nothing
     * are skipped.
     */
    private boolean includeEmptyCategories;

    private PlanPersonCategoriesDataHelper personCategoriesHelper;

    private PlanPositionsDataHelper planPositionsHelper;

    private PlanPeopleDataHelper planPeopleHelper;


    public PlanPeopleCategoriesSummaryLoader(Context context,
                                             int serviceTypeId,
                                             int planId,
                                             PlanPersonCategoriesDataHelper personCategoriesHelper,
                                             PlanPositionsDataHelper planPositionsHelper,
                                             PlanPeopleDataHelper planPeopleHelper,
                                             boolean includeEmptyCategories) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.personCategoriesHelper = personCategoriesHelper;
        this.planPositionsHelper = planPositionsHelper;
        this.planPeopleHelper = planPeopleHelper;
        this.includeEmptyCategories = includeEmptyCategories;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPersonCategories.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPositions.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPeople.CONTENT_URI, true, observer);
    }

    /**
     * Returns null, not an empty list, when no categories are found. Otherwise the list follows
     * category order and may still be empty if every category is filtered out.
     */
    @Override
    public List<PlanPeopleCategorySummary> loadInBackground() {
        List<PlanPeopleCategorySummary> summary = null;
        // Get all categories for plan team
        List<PlanPersonCategory> categories = personCategoriesHelper.fetchPlanPersonCategories(serviceTypeId, true, getContext());
        if (categories != null && categories.size() > 0) {
            summary = new ArrayList<>();
            for (PlanPersonCategory category : categories) {
                // Three count queries run for each category, even when includeEmptyCategories
                // makes the filter unused.
                int positionCount = planPositionsHelper.countPlanPositions(planId, category.getId(), getContext());
                int peopleCount = planPeopleHelper.countPlanPeople(planId, category.getId(), true, getContext());
                // The count requested with false is used only by the filter below and is never
                // stored in the summary.
                int assignedNoTimePeopleCount = planPeopleHelper.countPlanPeople(planId, category.getId(), false, getContext());
                if (includeEmptyCategories) {
                    PlanPeopleCategorySummary categorySummary = new PlanPeopleCategorySummary();
                    categorySummary.setPlanPersonCategory(category);
                    categorySummary.setFilledPositionCount(peopleCount);
                    categorySummary.setNeededPositionCount(positionCount);
                    summary.add(categorySummary);
                } else {
                    // A category is kept when it needs positions, has people in the count
                    // requested with true, or has none of those but people in the count requested
                    // with false. Example: counts 0, 0, 2 keep it; 0, 0, 0 skip it.
                    if (!(positionCount > 0) && !(peopleCount > 0) && !(peopleCount == 0 && assignedNoTimePeopleCount > 0)) {
                        continue;
                    }
                    PlanPeopleCategorySummary categorySummary = new PlanPeopleCategorySummary();
                    categorySummary.setPlanPersonCategory(category);
                    categorySummary.setFilledPositionCount(peopleCount);
                    categorySummary.setNeededPositionCount(positionCount);
                    summary.add(categorySummary);
                }
            }
        }
        return summary;
    }

    @Override
    protected void onReleaseResources(List<PlanPeopleCategorySummary> planPeopleCategorySummaries) {
        // no releaseable resources held, so no cleanup needed here
    }
}
