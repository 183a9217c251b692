/*
 * Keeps downloaded audio attachments as files under the app's external files directory in
 * "audio_file_cache", each named by its URL-encoded cache key. A SQLite table records each key
 * with the attachment filename and expiry in milliseconds. A key goes through these states:
 * storeAttachment queues it in pendingAttachments; downloadAttachment moves it to attachmentsByKey
 * with an empty ".temp" file, streams the data into that file, renames it to the final name and
 * saves the row. Whether a key is cached depends only on its final file existing. clearExpired
 * then trims orphaned, expired and least recently modified files to a byte limit. Observers of
 * cacheUri are notified on each change.
 */
package com.elrinix.pco.api.organization;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.database.PlanningCenterOnlineSQLiteHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.network.UserAgentInfoProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileBasedAudioAttachmentCache implements AudioAttachmentCache {

    /**
     * Log tag for download and stream-closing errors.
     */
    private static String TAG = FileBasedAudioAttachmentCache.class.getSimpleName();

    /**
     * Static, so shared by every instance; guards only the creation of the cache directory.
     */
    private static final Object helperLock = new Object();
    /**
     * Static; guards the two attachment maps together with the temp-file create, rename and delete
     * steps, so a key's map state and its files change together.
     */
    private static final Object fileLock = new Object();
    /**
     * Static; serializes whole clearExpired passes so two trims cannot count and delete the same
     * files at once.
     */
    private static final Object cacheLock = new Object();

    /* Table ref key and data */

    private static class CacheTable {

        /**
         * Projection used by getEntries. cursorToEntry looks columns up by name, so their order
         * here does not matter.
         */
        public static String[] columns = new String[] {
            "_id",
            "cache_key",
            "filename",
            "expires_at"
        };

        /**
         * The index on cache_key serves the per-key update and delete in saveEntry and
         * deleteEntry.
         */
        public static void createTable(SQLiteDatabase db) {
            // create table
            db.execSQL("CREATE TABLE IF NOT EXISTS audio_attachment_cache_entries(" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " cache_key TEXT," +
                    " filename TEXT," +
                    " expires_at INTEGER" +
                    ");");
            db.execSQL("CREATE INDEX IF NOT EXISTS audio_attachment_cache_entries_idx1" +
                    " ON audio_attachment_cache_entries(cache_key)");
        }

        /**
         * Rebuilds the table by copying its rows through a table named "temp". SELECT * only works
         * while the old and new tables have the same column count and order.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Ensures the table exists first, so the ALTER TABLE below does not fail on a database
            // that never had it.
            db.execSQL("CREATE TABLE IF NOT EXISTS audio_attachment_cache_entries(" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " cache_key TEXT," +
                    " filename TEXT," +
                    " expires_at INTEGER" +
                    ");");

            String tempName = "temp";
            // rename old table
            db.execSQL("ALTER TABLE audio_attachment_cache_entries RENAME TO " +
                    tempName + ";");

            // Recreates the empty table under the original name so the saved rows can be copied
            // back into it.
            createTable(db);

            // insert old rows

            db.execSQL("INSERT into audio_attachment_cache_entries" +
                    " SELECT * FROM " +
                    tempName + ";");
            // drop old table

            db.execSQL("DROP TABLE " +
                    tempName + ";");

        }

    }

    /* Data */

    private final Map<String, Attachment> attachmentsByKey = new HashMap<String, Attachment>();
    /**
     * attachmentsByKey holds downloads in progress, each paired with a .temp file;
     * pendingAttachments holds keys queued but not yet started. beginDownload moves a key from
     * pending to in-progress. completeDownload, discardEntry and removeEntries remove it from both
     * maps.
     */
    private final Map<String, Attachment> pendingAttachments = new HashMap<String, Attachment>();
    /**
     * Collaborators come from the constructor. apiClient opens download streams, and attachmentApi
     * is handed to ApiUtils when a converted URL is missing.
     */
    private UserAgentInfoProvider userAgentInfoProvider;
    private ApiClient apiClient;
    private AttachmentApi attachmentApi;

    /* Constructor */

    public FileBasedAudioAttachmentCache(UserAgentInfoProvider userAgentInfoProvider, ApiClient apiClient, AttachmentApi attachmentApi) {
        this.userAgentInfoProvider = userAgentInfoProvider;
        this.apiClient = apiClient;
        this.attachmentApi = attachmentApi;
    }

    /* Data access */

    private File getCacheFile(Context context, String cacheKey) {
        // If no external storage is available, the directory is null and the File constructor
        // treats the name as a plain relative path.
        return new File(getCacheDirectory(context), getFileName(cacheKey));
    }

    private String getFileName(String cacheKey) {
        // Example: key "a/b c" becomes "a%2Fb+c", so keys containing slashes never create
        // subdirectories.
        return encodeFileName(cacheKey);
    }

    /**
     * Returns non-temp files ordered oldest-modified first, which is the order clearExpired evicts
     * in. A null directory yields an empty array.
     */
    private File[] listSortedFiles(File matchingDir) {
        File[] localFiles = new File[0];
        if(matchingDir != null) {
            localFiles = matchingDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return !name.endsWith(".temp");
                }
            });
            // Each file's timestamp is read once into a Pair, so the sort compares fixed values
            // even if files are touched meanwhile.
            Pair[] pairs = new Pair[localFiles.length];

            for(int i =0; i < localFiles.length; i++) {
                pairs[i] = new Pair(localFiles[i]);
            }
            Arrays.sort(pairs);
            for(int i =0; i < localFiles.length; i++) {
                localFiles[i] = pairs[i].file;
            }
        }
        return localFiles;
    }

    private String getTempFileName(String cacheKey) {
        // The ".temp" suffix keeps in-progress files out of the size count and the eviction list,
        // because both filters reject names ending in it.
        return encodeFileName(cacheKey) + ".temp";
    }

    private SQLiteOpenHelper getDatabaseHelper(Context context) {
        // All cache table access goes through the app-wide helper instance.
        return PlanningCenterOnlineSQLiteHelper.getInstance(context);
    }

    private String getExpirationString(Attachment instance) {
        // Rehearsal mixes get an expiry string computed from now with an offset of 7. Any other
        // attachment uses its own expiresAt string, which completeDownload converts to
        // milliseconds.
        if(instance.isRehearsalMix() || instance.isRehearsalMixV2()) {
            return ApiDateUtils.getDateOffsetFromNow(7);
        }
        else {
            return instance.getExpiresAt();
        }
    }

    private void notifyCacheChanged(Context context) {
        // A null observer means every observer registered on cacheUri is told to reload.
        context.getContentResolver().notifyChange(AudioAttachmentCache.cacheUri, null);
    }

    /**
     * Upsert: the row is updated by key, and inserted only if no row matched, so a repeat download
     * of key K rewrites K's single row instead of adding a second one.
     */
    private void saveEntry(Context context, String cacheKey, String filename, long expirationMillis) {
        SQLiteDatabase db = getDatabase(context, true);
        ContentValues cv = buildContentValues(cacheKey, filename, expirationMillis);
        int count = db.update("audio_attachment_cache_entries", cv, "cache_key=?", new String[]{cacheKey});
        if (count == 0) {
            db.insert("audio_attachment_cache_entries", null, cv);
        }
        closeDatabase(context);
    }

    /**
     * Bumping lastModified to now moves the file to the end of the eviction order in clearExpired.
     * Any exception is swallowed, and nothing is notified when the file is absent.
     */
    private void touchFile(Context context, String cacheKey) {
        synchronized (fileLock) {
            try {
                File fi = getCacheFile(context, cacheKey);
                if (fi.exists()) {
                    fi.setLastModified(System.currentTimeMillis());
                    notifyCacheChanged(context);
                }
            }
            catch(Exception e) {
                // fail silently
            }
        }
    }

    /**
     * Drops the temp file, the table row and both map entries. A finished file with the same name
     * is left on disk.
     */
    private void discardEntry(Context context, String cacheKey) {
        synchronized (fileLock) {
            File tmpFile = new File(getCacheDirectory(context), getTempFileName(cacheKey));
            tmpFile.delete();
            deleteEntry(context, cacheKey);
            attachmentsByKey.remove(cacheKey);
            pendingAttachments.remove(cacheKey);
            notifyCacheChanged(context);
        }
    }

    /**
     * Both parts are required: a stray .temp file with no in-progress map entry does not count as
     * a partial download.
     */
    private boolean hasPartialDownload(Context context, String cacheKey) {
        File tmpFile = new File(getCacheDirectory(context), getTempFileName(cacheKey));
        return tmpFile.exists() && attachmentsByKey.containsKey(cacheKey);
    }

    /**
     * Sums file sizes recursively but skips .temp files, so bytes still downloading do not count
     * toward the cache limit. A null or missing directory gives 0.
     */
    private long calculateDirectorySize(File dir) {

        long size = 0;
        if(dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return !name.endsWith(".temp");
                }
            });
            for(int i = 0; i < files.length; i++) {
                if(files[i].isDirectory()) {
                    size += calculateDirectorySize(files[i]);
                }
                else {
                    size += files[i].length();
                }
            }
        }
        return size;
    }

    /**
     * Null where-arguments delete every row. The returned value is a constant 0, not a row count.
     */
    private int clearEntries(Context context) {
        SQLiteDatabase db = getDatabase(context, true);

        db.delete("audio_attachment_cache_entries", null, null);
        closeDatabase(context);
        return 0;
    }

    /**
     * renameTo moves the temp file onto the final name. The delete that follows removes the temp
     * file if the rename did not. The row is then saved with expiry milliseconds, and the key
     * leaves both maps, so hasPartialDownload is false afterwards.
     */
    private void completeDownload(Context context, String cacheKey, String attachmentFilename, String expiresAtString) {
        synchronized (fileLock) {
            File fi = new File(getCacheDirectory(context), getFileName(cacheKey));
            File tmpFile = new File(getCacheDirectory(context), getTempFileName(cacheKey));
            tmpFile.renameTo(fi);
            tmpFile.delete();
            saveEntry(context, cacheKey, attachmentFilename, ApiDateUtils.getFilesExpiryMillis(expiresAtString));
            attachmentsByKey.remove(cacheKey);
            pendingAttachments.remove(cacheKey);
            notifyCacheChanged(context);
        }
    }

    private ContentValues buildContentValues(String cacheKey, String filename, long expirationMillis) {
        ContentValues cv = new ContentValues();
        cv.put("cache_key", cacheKey);
        cv.put("filename", filename);
        cv.put("expires_at", expirationMillis);
        return cv;
    }

    /**
     * Only the key, filename (as entry name) and expiry are copied, so size and sizeUnit stay 0
     * and null.
     */
    private CacheEntry cursorToEntry(Cursor cursor) {
        CacheEntry cacheEntry = new CacheEntry();
        cacheEntry.setCacheKey(cursor.getString(cursor.getColumnIndexOrThrow("cache_key")));
        cacheEntry.setEntryName(cursor.getString(cursor.getColumnIndexOrThrow("filename")));
        cacheEntry.setExpiresAt(cursor.getLong(cursor.getColumnIndexOrThrow("expires_at")));
        return cacheEntry;
    }

    /**
     * Returns the number of rows removed, which is 0 when the key had no row.
     */
    private int deleteEntry(Context context, String cacheKey) {
        int count = 0;

        SQLiteDatabase db = getDatabase(context, true);

        count = db.delete("audio_attachment_cache_entries", "cache_key=?", new String[]{cacheKey});
        closeDatabase(context);
        return count;
    }

    /**
     * Creates an empty temp file and records the key as in progress. If createNewFile throws,
     * nothing is recorded and no notification is sent.
     */
    private void beginDownload(Context context, Attachment attachment, String cacheKey) {

        // create temp file, add to ref map
        synchronized (fileLock) {

            File tmpFile = new File(getCacheDirectory(context), getTempFileName(cacheKey));
            try {
                tmpFile.createNewFile();
                attachmentsByKey.put(cacheKey, attachment);
                pendingAttachments.remove(cacheKey);
                notifyCacheChanged(context);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Encodes the key with URLEncoder in UTF-8. If encoding throws, the raw key is used unchanged.
     */
    private String encodeFileName(String filename) {
        String result = "";
        try {
            result = URLEncoder.encode(filename, "UTF-8");
        } catch(Exception e) {
          result = filename;
        }
        return result;
    }

    /**
     * Returns <external files dir>/audio_file_cache, creating it if needed. Returns null when
     * storage is not mounted or getExternalFilesDir returns null.
     */
    private File getCacheDirectory(Context context) {
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            // treated as not mounted
        }
        // A NullPointerException above leaves state empty, and that does not equal MEDIA_MOUNTED.
        boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(state);
        File dir = null;
        if (externalStorageAvailable) {
            dir = context.getExternalFilesDir(null);
        }

        if (dir != null) {
            File cacheDir = new File(dir, "audio_file_cache");

            synchronized (helperLock) {
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
            }
            return cacheDir;
        }
        return null;
    }

    /**
     * Protected, so a subclass can supply a different database.
     */
    protected SQLiteDatabase getDatabase(Context context, boolean writeable) {
        return (writeable ? getDatabaseHelper(context).getWritableDatabase() : getDatabaseHelper(context).getReadableDatabase());
    }

    /* Interface */

    @Override
    public Uri getCacheUri(Context context, String cacheKey, boolean refreshLastModified) {

        // Only these calls refresh the modification time, so other lookups leave eviction order
        // unchanged.
        if(refreshLastModified) {
            touchFile(context, cacheKey);
        }

        // The URI is built whether or not the file exists.
        return Uri.fromFile(getCacheFile(context, cacheKey));
    }

    @Override
    public void clearAll(Context context) {

        // Runs under fileLock so no download can begin, rename or discard while files, rows and
        // maps are being wiped.
        synchronized (fileLock) {

            int count = 0;

            // Get files from directory

            File cacheDir = getCacheDirectory(context);
            if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
                // list() has no filter, so .temp files of downloads in progress are deleted as
                // well.
                String[] files = cacheDir.list();
                for (count = 0; count < files.length; count++) {
                    File fi = new File(cacheDir, files[count]);
                    fi.delete();
                }
            }

            // Get records from db

            clearEntries(context);
            attachmentsByKey.clear();
            pendingAttachments.clear();
        }
        notifyCacheChanged(context);

    }

    @Override
    public void clearExpired(Context context) {

        boolean expiredRemoved = false;

        // The directory is resolved outside cacheLock; inside, the trim runs in three passes:
        // orphaned rows, expired entries, then size eviction.
        File cacheDir = getCacheDirectory(context);

        synchronized (cacheLock) {

            // Starting byte total, excluding .temp files. The two later passes subtract from it as
            // they delete.
            long occupiedSpace = calculateDirectorySize(cacheDir);
            // 524288000 bytes, which is 500 × 1024 × 1024 (500 MiB).
            long maxSize = 524288000L;

            // Check for orphaned entries

            List<CacheEntry> entries = getEntries(context);
            // Removes rows whose file is gone, for example files evicted by an earlier size pass,
            // which deletes files but not their rows.
            for (CacheEntry e : entries) {
                if (!isCached(context, e.getCacheKey())) {
                    deleteEntry(context, e.getCacheKey());
                    expiredRemoved = true;
                }
            }

            // Check for expired entries to delete

            entries = getEntries(context);
            // expiresAt is milliseconds since the epoch, so a stored 0 counts as already expired.
            for (CacheEntry e : entries) {
                Date expirationDate = new Date(e.getExpiresAt());
                if (expirationDate.before(new Date())) {
                    File cacheFile = getCacheFile(context, e.getCacheKey());
                    if (cacheFile.exists()) {
                        // Subtracting here keeps the total current without rescanning the
                        // directory.
                        occupiedSpace -= cacheFile.length();
                        cacheFile.delete();
                    }
                    deleteEntry(context, e.getCacheKey());
                    expiredRemoved = true;
                }
            }

            // Check for space, deleting least recently modified files first

            if (occupiedSpace > maxSize) {
                // Example: at 520 MiB, deleting the oldest 30 MiB file leaves 490 MiB, which is at
                // or under the limit, so the loop stops.
                File[] files = listSortedFiles(cacheDir);

                for (File f : files) {
                    if (occupiedSpace <= maxSize) {
                        break;
                    }
                    occupiedSpace -= f.length();
                    f.delete();
                    expiredRemoved = true;
                }
            }

        }

        // Observers are notified only if a row or file was actually removed.
        if(expiredRemoved) {
            notifyCacheChanged(context);
        }

    }

    @Override
    public List<CacheEntry> getEntries(Context context) {
        List<CacheEntry> cacheEntries = new ArrayList<CacheEntry>();
        SQLiteDatabase db = getDatabase(context,false);
        Cursor cursor = db.query("audio_attachment_cache_entries", CacheTable.columns, null, null, null, null, "LOWER(filename) ASC");
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                cacheEntries.add(cursorToEntry(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        closeDatabase(context);
        return cacheEntries;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table creation and upgrade are delegated to CacheTable.
        CacheTable.createTable(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CacheTable.upgradeTable(db, oldVersion, newVersion);
    }

    /**
     * Returns true only when this call wrote a new file completely. An already cached key, or one
     * already downloading, returns false.
     */
    @Override
    public boolean downloadAttachment(Context context, Attachment attachment, String cacheKey) {

        // Break out if attachment is already cached

        boolean result = false;
        synchronized (fileLock) {

            // The check and beginDownload share one fileLock block, so two callers with the same
            // key cannot both start a download. A queued duplicate is dropped here.
            if(isCached(context, cacheKey) || hasPartialDownload(context, cacheKey)) {
                if(pendingAttachments.containsKey(cacheKey)) {
                    pendingAttachments.remove(cacheKey);
                    notifyCacheChanged(context);
                }
                return false;
            }
            else {
                beginDownload(context, attachment, cacheKey);
            }
        }

        // Get converted URL if necessary

        try {
            // The converted URL is resolved only when missing. If resolving fails, the entry is
            // discarded.
            if(attachment.getConvertedUrl() == null) {
                attachment.setConvertedUrl(ApiUtils.getInstance().getAttachmentUrl(attachment, attachmentApi, context));
            }
        }
        catch (Exception e) {
            discardEntry(context, cacheKey);
        }

        // Download the file

        InputStream fileIn = null;
        OutputStream fileOut = null;

        try {

            // FileOutputStream truncates the empty temp file created by beginDownload.
            File tmpFile = new File(getCacheDirectory(context), getTempFileName(cacheKey));

            InputStream streamIn = apiClient.openStream(context, attachment.getConvertedUrl());

            fileIn = new BufferedInputStream(streamIn, 8192);
            fileOut = new BufferedOutputStream(new FileOutputStream(tmpFile.getAbsolutePath()), 8192);
            // Copies byte by byte, but both ends use 8192-byte buffers, so most reads and writes
            // stay in memory.
            int val = -1;

            while ((val = fileIn.read()) != -1) {
                fileOut.write(val);
            }
            // Closing before completeDownload flushes the buffered bytes to the temp file, so the
            // rename moves the complete data.
            fileOut.close();

            completeDownload(context, cacheKey, attachment.getFilename(), getExpirationString(attachment));
            result = true;

        } catch (Exception e) {
            Log.e(TAG, "Error caching audio file with key " + cacheKey);
            Log.e(TAG, String.valueOf(e.getMessage()));
            discardEntry(context, cacheKey);
        } finally {

            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException ioe) {
                    Log.e(TAG, "Error closing input stream: " + ioe);
                }
            }
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException ioe) {
                    Log.e(TAG, "Error closing output stream: " + ioe);
                }
            }
        }

        // Discard partial downloads

        if(hasPartialDownload(context, cacheKey)) {
            discardEntry(context, cacheKey);
        }

        // Clear expired files

        if(result) {
            // The size limit is enforced after each new file. A fresh file is newest, so it is
            // evicted last.
            clearExpired(context);
        }

        return result;

    }

    @Override
    public void removeEntries(Context context, List<CacheEntry> cacheEntries) {

        if(cacheEntries != null && cacheEntries.size() > 0) {

            boolean entriesRemoved = false;

            synchronized (fileLock) {

                for (CacheEntry entry : cacheEntries) {
                    if(isCached(context, entry.getCacheKey())) {
                        File cacheFile = getCacheFile(context, entry.getCacheKey());
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                            deleteEntry(context, entry.getCacheKey());
                            attachmentsByKey.remove(entry.getCacheKey());
                            pendingAttachments.remove(entry.getCacheKey());
                            entriesRemoved = true;
                        }
                    }
                }

            }

            if(entriesRemoved) {
                notifyCacheChanged(context);
            }
        }

    }

    @Override
    public boolean isCached(Context context, String cacheKey) {
        File cacheFile = getCacheFile(context, cacheKey);
        return cacheFile.exists();
    }

    @Override
    public long getEntrySize(Context context, String cacheKey) {
        long fileSize = 0;
        File cacheFile  = getCacheFile(context, cacheKey);
        if(cacheFile.exists()) {
            fileSize = cacheFile.length();
        }
        return fileSize;
    }

    @Override
    public long getTotalSize(Context context) {
        synchronized (fileLock) {
            // Excludes .temp files, so downloads in progress are not counted.
            return calculateDirectorySize(getCacheDirectory(context));
        }
    }

    @Override
    public boolean isQueuedForCaching(Context context, String cacheKey) {
        synchronized (fileLock) {
            // True only between storeAttachment and beginDownload (or a discard).
            return pendingAttachments.containsKey(cacheKey);
        }
    }

    @Override
    public boolean isCaching(Context context, String cacheKey) {
        synchronized (fileLock) {
            // True only while the key has both a temp file and an in-progress map entry.
            return hasPartialDownload(context, cacheKey);
        }
    }

    @Override
    public void storeAttachment(Context context, Attachment attachment) {
        synchronized (fileLock) {
            // A key already queued is ignored and sends no notification. A key already cached is
            // still queued; downloadAttachment drops it later.
            if(!pendingAttachments.containsKey(attachment.generateCacheKey())) {
                pendingAttachments.put(attachment.generateCacheKey(), attachment);
                notifyCacheChanged(context);
            }
        }
    }


    /* Classes */

    // Orders files by last modification time, oldest first
    private static class Pair implements  Comparable {

        public File file;
        public long lastModified;

        public Pair(File f) {
            file = f;
            // Timestamp captured once, so the sort's ordering stays consistent even if the file is
            // touched during sorting.
            lastModified = f.lastModified();
        }



        @Override
        public int compareTo(Object another) {
            // Ascending by time: 100 versus 200 returns -1, so the older file sorts first.
            long another_time = ((Pair)another).lastModified;
            long this_time = lastModified;
            if (this_time < another_time) {
                return -1;
            }
            else if (this_time == another_time) {
                return 0;
            }
            else {
                return 1;
            }
        }
    }


    protected void closeDatabase(Context context) {
        // Closes the shared helper after each operation; the next getDatabase call reopens it.
        getDatabaseHelper(context).close();
    }


}
