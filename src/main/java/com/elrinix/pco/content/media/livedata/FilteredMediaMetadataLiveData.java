/*
 * Publishes the media metadata of one organization as live data. refreshData reads the metadata on
 * the base class's executor and posts the result. The observer listens only on this organization's
 * own URI under the filtered metadata base. cancelRefresh removes that listener.
 */
package com.elrinix.pco.content.media.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.models.media.MediaMetadata;

public class FilteredMediaMetadataLiveData extends BaseContentLiveData<MediaMetadata> {
    private int organizationId;

    private MediasDataHelper mediasDataHelper;

    public FilteredMediaMetadataLiveData(Context context, int organizationId, MediasDataHelper mediasDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.mediasDataHelper = mediasDataHelper;
    }

    @Override
    protected void refreshData() {
        // The read runs on the executor, not the calling thread, and its result is handed back
        // through postValueAsync.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadata filteredMediaMetadata = mediasDataHelper.getMediaMetadata(organizationId, context);
                postValueAsync(filteredMediaMetadata);
            }
        });
    }

    @Override
    protected void registerObserver() {
        // Scoped to this organization by appending its id, so notifications on other organizations'
        // metadata URIs don't trigger a refresh.
        context.getContentResolver().registerContentObserver(
                MediasDataHelper.filteredMediaMetadataUri
                        .buildUpon()
                        .appendPath(String.valueOf(organizationId))
                        .build(),
                true,
                observer
        );
    }

    @Override
    protected void cancelRefresh() {
        // Removes the registration made on the organization-specific URI.
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
