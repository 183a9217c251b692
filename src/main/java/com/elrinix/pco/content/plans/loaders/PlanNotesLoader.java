/*
 * Loads all notes of one plan through the notes data helper and reloads when the plan notes URI
 * reports a change.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlanNotesDataHelper;
import com.elrinix.pco.models.plans.PlanNote;

import java.util.List;

public class PlanNotesLoader extends AsyncTaskLoaderBase<List<PlanNote>> {

    /* data */
    private int planId;

    /* data helpers */
    private PlanNotesDataHelper planNotesHelper;

    public PlanNotesLoader(Context context, int planId, PlanNotesDataHelper planNotesHelper) {
        super(context);
        this.planId = planId;
        this.planNotesHelper = planNotesHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // The observer watches the notes table and its descendant URIs only, so changes to the
        // plan itself do not reach this loader.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanNotes.CONTENT_URI, true, observer);
    }

    @Override
    public List<PlanNote> loadInBackground() {
        // The helper's list is returned as is, with no filtering or sorting here.
        return planNotesHelper.getPlanNotes(planId, getContext());
    }

    @Override
    protected void onReleaseResources(List<PlanNote> data) {
    }

}
