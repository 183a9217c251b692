/*
 * Fetches from the API the most recent plan item that scheduled a given song in an organization
 * and returns it, writing nothing locally.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.plans.PlanItem;

public class LastScheduledItemForSongLoader extends AsyncTaskLoaderBase<PlanItem> {
    public static final String logTag = LastScheduledItemForSongLoader.class.getSimpleName();

    private int organizationId;
    private int songId;

    private PlansApi plansApi;

    public LastScheduledItemForSongLoader(Context context, int organizationId, int songId, PlansApi plansApi) {
        super(context);
        this.organizationId = organizationId;
        this.songId = songId;
        this.plansApi = plansApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // no op
    }

    @Override
    public PlanItem loadInBackground() {
        PlanItem item = null;
        try {
            item = plansApi.fetchLastScheduledSongItem(getContext(), organizationId, songId);
        } catch (Exception e) {
            Log.e(logTag, "Error getting last scheduled item for song: " + e);
        }
        if (item != null && item.getId() == 0) {
            // an item without an id counts as no item
            item = null;
        }
        // A thrown exception and an id of 0 both end as null here, so the caller has only null to
        // check for.
        return item;
    }

    @Override
    protected void onReleaseResources(PlanItem item) {
        // no op
    }
}
