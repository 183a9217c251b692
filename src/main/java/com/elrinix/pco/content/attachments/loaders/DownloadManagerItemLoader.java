/*
 * Looks up one download by id in the system DownloadManager on a background thread and copies its
 * row into a DownloadManagerItem. After the cursor is closed, it checks whether the file at the
 * download's local URI is still on disk and records that on the item. The result is null when no
 * row matches the id.
 */
package com.elrinix.pco.content.attachments.loaders;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.DownloadManagerItem;

import java.io.File;
import java.net.URI;

public class DownloadManagerItemLoader extends AsyncTaskLoaderBase<DownloadManagerItem> {

    /**
     * The DownloadManager id, used as the only query filter.
     */
    private long downloadId;

    public DownloadManagerItemLoader(Context context, long downloadId) {
        super(context);
        this.downloadId = downloadId;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
    }

    @Override
    public DownloadManagerItem loadInBackground() {
        DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        // Filtering by a single id yields at most one row, so only the first row is read.
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        DownloadManagerItem result = null;
        // An empty cursor leaves result null, and the method returns that null unchanged.
        if (cursor.moveToFirst()) {
            result = readItem(cursor);
        }
        // The cursor is closed before the file check because every value has already been copied
        // into the item.
        cursor.close();
        // A row with no local URI skips the check, so fileExists keeps whatever default the item
        // has.
        if (result != null && result.getLocalUri() != null) {
            URI uri = URI.create(result.getLocalUri());
            File file = new File(uri.getPath());
            if (file.exists()) {
                result.setFileExists(true);
            } else {
                result.setFileExists(false);
            }
        }
        return result;
    }

    /**
     * Reads every column by name with getColumnIndexOrThrow, which throws if the cursor lacks that
     * column. Reason and status are stored as longs.
     */
    private DownloadManagerItem readItem(Cursor cursor) {
        DownloadManagerItem downloadManagerItem = new DownloadManagerItem();
        downloadManagerItem.setId(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)));
        downloadManagerItem.setBytesDownloadSoFar(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
        downloadManagerItem.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION)));
        downloadManagerItem.setLastModifiedTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
        downloadManagerItem.setLocalUri(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)));
        downloadManagerItem.setMediaProviderUri(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIAPROVIDER_URI)));
        downloadManagerItem.setMediaType(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE)));
        downloadManagerItem.setReason(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON)));
        downloadManagerItem.setStatus(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)));
        downloadManagerItem.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)));
        downloadManagerItem.setTotalSizeBytes(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
        downloadManagerItem.setUri(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)));
        return downloadManagerItem;
    }

    @Override
    protected void onReleaseResources(DownloadManagerItem downloadManagerItem) {
    }

}
