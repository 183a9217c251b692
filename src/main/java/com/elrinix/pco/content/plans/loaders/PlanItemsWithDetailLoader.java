/*
 * Loads a plan's items with their detail, optionally including notes, in a single helper call. The
 * includeNotes flag is fixed at construction and drives both which URIs are observed and which
 * query the helper runs.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.plans.PlanItem;

import java.util.List;

/**
 * Both the observed URIs and the query depend on includeNotes, so changing what is loaded means
 * creating a new loader.
 */
public class PlanItemsWithDetailLoader extends AsyncTaskLoaderBase<List<PlanItem>> {

    /* data */
    private int planId;
    private boolean includeNotes;

    /* data helpers */
    private PlanItemsDataHelper planItemsHelper;

    public PlanItemsWithDetailLoader(Context context, int planId, boolean includeNotes, PlanItemsDataHelper planItemsHelper) {
        super(context);
        this.planId = planId;
        this.includeNotes = includeNotes;
        this.planItemsHelper = planItemsHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItemsWithDetail.CONTENT_URI, true, observer);
        // Notes URIs are watched only when notes are loaded, so a note change does not reload a
        // loader that does not show notes.
        if (includeNotes) {
            getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItemNotes.CONTENT_URI, true, observer);
        }
    }

    @Override
    public List<PlanItem> loadInBackground() {
        // The result, including null or empty, is returned exactly as the helper produces it.
        return planItemsHelper.getPlanItemsWithFlag(planId, includeNotes, getContext());
    }

    @Override
    protected void onReleaseResources(List<PlanItem> data) {
    }

}
