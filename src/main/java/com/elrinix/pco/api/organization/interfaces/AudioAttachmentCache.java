/*
 * Declares storage for audio attachments, with each entry found by a string cache key. Callers can
 * download or store an attachment, ask whether a key is cached, being cached or queued, read
 * sizes, list and remove entries, and clear all or only expired ones. Every operation except the
 * two schema hooks takes a Context.
 */
package com.elrinix.pco.api.organization.interfaces;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.elrinix.pco.api.organization.CacheEntry;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.Attachment;

import java.util.List;

/**
 * A cache of audio attachments, looked up by cache key. Its onCreate and onUpgrade
 * take the database, so a database helper creates and migrates its storage.
 */
public interface AudioAttachmentCache {
    /**
     * Interface fields are implicitly public static final, so this content URI is built once, from
     * the provider authority and the interface's simple name, and shared by every implementation.
     */
    Uri cacheUri = Uri.parse("content://" + PCOContentProvider.AUTHORITY + "/com.elrinix.pco.cache/" + AudioAttachmentCache.class.getSimpleName());

    Uri getCacheUri(Context context, String cacheKey, boolean refreshLastModified);

    boolean downloadAttachment(Context context, Attachment attachment, String cacheKey);

    long getTotalSize(Context context);

    boolean isCached(Context context, String cacheKey);

    boolean isCaching(Context context, String cacheKey);

    boolean isQueuedForCaching(Context context, String cacheKey);

    long getEntrySize(Context context, String cacheKey);

    void storeAttachment(Context context, Attachment attachment);

    void clearAll(Context context);

    void clearExpired(Context context);

    List<CacheEntry> getEntries(Context context);

    void removeEntries(Context context, List<CacheEntry> entries);

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
