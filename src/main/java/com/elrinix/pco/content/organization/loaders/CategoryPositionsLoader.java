/*
 * Loads the category positions for one plan and team in the background through
 * AsyncTaskLoaderBase. The observer supplied by the base class is registered on the category
 * positions URI and its descendants.
 */
package com.elrinix.pco.content.organization.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.CategoryPositionsDataHelper;
import com.elrinix.pco.models.organization.CategoryPosition;

import java.util.List;

public class CategoryPositionsLoader extends AsyncTaskLoaderBase<List<CategoryPosition>> {

    private int planId;
    private int teamId;
    private CategoryPositionsDataHelper categoryPositionsDataHelper;

    public CategoryPositionsLoader(Context context, int planId, int teamId, CategoryPositionsDataHelper categoryPositionsDataHelper) {
        super(context);
        this.planId = planId;
        this.teamId = teamId;
        this.categoryPositionsDataHelper = categoryPositionsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.CategoryPositions.CONTENT_URI,
                true, observer);
    }

    @Override
    public List<CategoryPosition> loadInBackground() {
        // planId and teamId are fixed at construction, so a different plan or team needs a new
        // loader.
        return categoryPositionsDataHelper.loadCategoryPositions(planId, teamId, getContext());
    }

    /**
     * Left empty: nothing is released when a result is dropped.
     */
    @Override
    protected void onReleaseResources(List<CategoryPosition> categoryPositions) {
    }
}
