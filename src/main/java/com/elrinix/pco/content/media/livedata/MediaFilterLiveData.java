/*
 * Publishes one organization's saved media filter as live data. The filter is reloaded on the
 * executor whenever anything under the filters URI changes. A null value is posted when no filter
 * is saved.
 */
package com.elrinix.pco.content.media.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.models.media.MediaFilter;

public class MediaFilterLiveData extends BaseContentLiveData<MediaFilter> {
    /**
     * Passed to the helper as the organization id.
     */
    private int planId;

    private MediasDataHelper mediasDataHelper;

    public MediaFilterLiveData(Context context, int planId, MediasDataHelper mediasDataHelper) {
        super(context);
        this.planId = planId;
        this.mediasDataHelper = mediasDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MediaFilter mediaFilter = mediasDataHelper.getMediaFilter(planId, context);
                postValueAsync(mediaFilter);
            }
        });
    }

    @Override
    protected void registerObserver() {
        // Observes the whole filters URI rather than a per-organization path, so a change to any
        // organization's filter reloads this one too.
        context.getContentResolver().registerContentObserver(PCOContentProvider.MediasFilters.CONTENT_URI, true, observer);
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
