/*
 * Implements the audio cache repository by delegating to one cache taken from CacheFactory at
 * construction. Every operation, apart from the first store step of cacheAttachment, is queued on
 * the executor named "AudioFileCache", so calls return before the work is done. Exceptions inside
 * that queued work are logged and swallowed, so callers never see a failure. Task order depends on
 * how ExecutorProvider builds that named executor.
 */
package com.elrinix.pco.repositories;

import android.content.Context;
import android.util.Log;

import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.api.organization.CacheEntry;
import com.elrinix.pco.api.organization.CacheFactory;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.models.Attachment;

import java.util.ArrayList;

public class AudioAttachmentCacheRepositoryProcessor implements AudioAttachmentCacheRepository {

    private static final String logTag = AudioAttachmentCacheRepositoryProcessor.class.getSimpleName();

    private final ExecutorProvider executorProvider;

    private AudioAttachmentCache cache;

    public AudioAttachmentCacheRepositoryProcessor(ExecutorProvider executorProvider) {
        this.executorProvider = executorProvider;
        // The cache is fetched once here and then used by every method of this instance.
        cache = CacheFactory.getInstance().getAudioAttachmentCache();
    }

    @Override
    public void cacheAttachment(Attachment attachment, Context context) {
        // This store runs on the caller's thread before the download is queued, and it sits
        // outside the try/catch, so its exceptions reach the caller.
        cache.storeAttachment(context, attachment);
        executorProvider.namedExecutor("AudioFileCache").execute(new Runnable() {
            @Override
            public void run() {
                if (attachment != null) {
                    try {
                        // The key is derived from the attachment itself, so caching the same
                        // attachment again targets the same key.
                        cache.downloadAttachment(context, attachment, attachment.generateCacheKey());
                    } catch (Exception e) {
                        Log.e(logTag, "Error caching audio file: " + e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void trimCache(Context context) {
        executorProvider.namedExecutor("AudioFileCache").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only expired entries are removed here, while clearCache removes all of them.
                    cache.clearExpired(context);
                } catch (Exception e) {
                    Log.e(logTag, "Error trimming audio cache: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void clearCache(Context context) {
        executorProvider.namedExecutor("AudioFileCache").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    cache.clearAll(context);
                } catch (Exception e) {
                    Log.e(logTag, "Error clearing audio cache: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void removeFromCache(ArrayList<CacheEntry> cacheEntries, Context context) {
        executorProvider.namedExecutor("AudioFileCache").execute(new Runnable() {
            @Override
            public void run() {
                // The null check runs inside the task, so a null list just queues a task that does
                // nothing.
                if (cacheEntries != null) {
                    try {
                        cache.removeEntries(context, cacheEntries);
                    } catch (Exception e) {
                        Log.e(logTag, "Error removing from audio cache: " + e.getMessage());
                    }
                }
            }
        });
    }
}
