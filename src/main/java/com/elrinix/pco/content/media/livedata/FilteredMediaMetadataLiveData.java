package com.elrinix.pco.content.media.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.models.media.MediaMetadata;

public class FilteredMediaMetadataLiveData extends BaseContentLiveData<MediaMetadata> {
    private int planId;

    private MediasDataHelper mediasDataHelper;

    public FilteredMediaMetadataLiveData(Context context, int planId, MediasDataHelper mediasDataHelper) {
        super(context);
        this.planId = planId;
        this.mediasDataHelper = mediasDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadata filteredMediaMetadata = mediasDataHelper.getMediaMetadata(planId, context);
                postValueAsync(filteredMediaMetadata);
            }
        });
    }

    @Override
    protected void registerObserver() {
        // Scoped to this plan by appending its id, so notifications on other plans' metadata URIs
        // don't trigger a refresh.
        context.getContentResolver().registerContentObserver(
                MediasDataHelper.filteredMediaMetadataUri
                        .buildUpon()
                        .appendPath(String.valueOf(planId))
                        .build(),
                true,
                observer
        );
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
