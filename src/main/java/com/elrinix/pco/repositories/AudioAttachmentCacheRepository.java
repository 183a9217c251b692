/*
 * Declares the audio attachment cache operations: storing and downloading an attachment, dropping
 * expired entries, clearing everything, and removing chosen entries.
 */
package com.elrinix.pco.repositories;

import android.content.Context;

import com.elrinix.pco.api.organization.CacheEntry;
import com.elrinix.pco.models.Attachment;

import java.util.ArrayList;

public interface AudioAttachmentCacheRepository {
    void cacheAttachment(Attachment attachment, Context context);
    void trimCache(Context context);
    void clearCache(Context context);
    void removeFromCache(ArrayList<CacheEntry> cacheEntries, Context context);
}
