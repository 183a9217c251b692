/*
 * Loader that lists the audio attachments still present in the cache, each labelled with a
 * whole-number size in MB, or in KB when under one MB. Entries in the cache index that are no
 * longer cached, or whose checks throw, are left out. When there is nothing to show, the result is
 * an empty list rather than null.
 */
package com.elrinix.planningcenteronline.settings.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.organization.CacheEntry;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.content.AsyncTaskLoaderBase;

import java.util.ArrayList;
import java.util.List;

public class CachedAudioFilesLoader
        extends AsyncTaskLoaderBase<List<CacheEntry>> {

    private AudioAttachmentCache attachmentCache;

    public CachedAudioFilesLoader(Context context, AudioAttachmentCache attachmentCache) {
        super(context);
        this.attachmentCache = attachmentCache;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(AudioAttachmentCache.cacheUri,
                true, observer);
    }

    @Override
    public List<CacheEntry> loadInBackground() {
        List<CacheEntry> entries = attachmentCache.getEntries(getContext());
        List<CacheEntry> entriesWithSize = new ArrayList<>();
        // A null or empty index skips the loop and yields an empty list.
        if(entries != null && entries.size() > 0) {
            for(CacheEntry entry : entries) {
                try {
                    if(attachmentCache.isCached(getContext(), entry.getCacheKey())) {
                        // Taking the size as bytes, both units are truncated rather than rounded.
                        // Example: 1,572,864 bytes is 1536 KB and 1.5 MB, so it is stored as 1 MB;
                        // 800,000 bytes is 781.25 KB and 0 MB, so it is stored as 781 KB.
                        float entrySizeInKb = (float) attachmentCache.getEntrySize(getContext(), entry.getCacheKey()) / 1024F;
                        int entrySizeinMb = (int) (entrySizeInKb / 1024F);
                        if(entrySizeinMb > 0) {
                            // The entry returned by the cache is updated in place and added to the
                            // result list as the same object.
                            entry.setSize(entrySizeinMb);
                            entry.setSizeUnit("MB");
                        } else {
                            entry.setSize((int) entrySizeInKb);
                            entry.setSizeUnit("KB");
                        }
                        entriesWithSize.add(entry);
                    }
                } catch(Exception e) {
                    // Eat
                }

            }
        }
        return entriesWithSize;
    }

    @Override
    protected void onReleaseResources(List<CacheEntry> list) {

    }

}
