/*
 * Loads, off the main thread, the category ids linked to one plan person from the local store, and
 * reloads when that data changes. The constructor fixes the plan person and the helper,
 * loadInBackground passes both to the helper, and the observer hook ties reloads to the plan
 * person category content URI.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;

import java.util.List;

public class PersonPlanPersonCategoryIdsDataLoader extends AsyncTaskLoaderBase<List<Integer>> {

    private int planPersonId;

    private PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesHelper;

    public PersonPlanPersonCategoryIdsDataLoader(Context context, int planPersonId, PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesHelper) {
        super(context);
        this.planPersonId = planPersonId;
        this.personPlanPersonCategoriesHelper = personPlanPersonCategoriesHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // Passing true also reports changes to URIs below the category URI, so a change to a
        // single row triggers the observer as well as a change to the whole table.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PersonPlanPersonCategories.CONTENT_URI, true,
                contentObserver);
    }

    @Override
    protected void onReleaseResources(List<Integer> categoryIds) {
        // do nothing
    }

    @Override
    public List<Integer> loadInBackground() {
        return personPlanPersonCategoriesHelper.getPersonPlanPersonCategoryIds(planPersonId, getContext());
    }
}
