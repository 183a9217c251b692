/*
 * Loader that computes the total size of the audio attachment cache off the main thread and
 * delivers it as a Long.
 */
package com.elrinix.planningcenteronline.settings.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.content.AsyncTaskLoaderBase;

public class AudioFileCacheSizeLoader
        extends AsyncTaskLoaderBase<Long> {

    private AudioAttachmentCache attachmentCache;

    public AudioFileCacheSizeLoader(Context context, AudioAttachmentCache attachmentCache) {
        super(context);
        this.attachmentCache = attachmentCache;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(AudioAttachmentCache.cacheUri,
                true, observer);
    }

    @Override
    public Long loadInBackground() {
        return attachmentCache.getTotalSize(getContext());
    }

    /**
     * Nothing to free, since the result is a boxed number.
     */
    @Override
    protected void onReleaseResources(Long list) {

    }

}
