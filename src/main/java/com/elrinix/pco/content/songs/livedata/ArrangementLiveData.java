/*
 * Keeps one arrangement observable. refreshData looks it up by id through the data helper off the
 * calling thread and posts the result. registerObserver subscribes one shared observer to both the
 * arrangement and key tables, so a write to either triggers a reload, and cancelRefresh undoes
 * that subscription.
 */
package com.elrinix.pco.content.songs.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.models.songs.Arrangement;

/**
 * One stored arrangement (all fields), reloaded whenever arrangements or their keys change. A null
 * is posted while none is stored under the id.
 */
public class ArrangementLiveData extends BaseContentLiveData<Arrangement> {

    private final int arrangementId;
    private final ArrangementsDataHelper arrangementsDataHelper;

    public ArrangementLiveData(Context context, int arrangementId, ArrangementsDataHelper arrangementsDataHelper) {
        super(context);
        this.arrangementId = arrangementId;
        this.arrangementsDataHelper = arrangementsDataHelper;
    }

    @Override
    protected void refreshData() {
        // The lookup runs on the executor, not on the thread that asked for the refresh.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                postValueAsync(arrangementsDataHelper.getArrangement(arrangementId, context, false));
            }
        });
    }

    @Override
    protected void registerObserver() {
        // The true flag also matches descendant URIs, so a change under a single arrangement's URI
        // still notifies.
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.Arrangements.CONTENT_URI,
                true,
                observer
        );
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.Keys.CONTENT_URI,
                true,
                observer
        );
    }

    @Override
    protected void cancelRefresh() {
        // One call removes the observer from both URIs it was registered for.
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
