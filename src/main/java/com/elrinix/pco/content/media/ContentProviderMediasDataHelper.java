/*
 * Stores and reads an organization's media records through the app's content provider. It also
 * keeps a per-organization media filter, a filtered-media link table, and sort and metadata
 * settings in the default shared preferences. Writes are collected as ContentProviderOperation
 * lists through the inherited addUpdateOperation and applied in one applyBatch call, so the steps
 * run in the order they were added; a failed batch is logged, not rethrown. Full syncs first mark
 * an organization's live rows deleted_ind='Y' and then write each incoming media back with 'N', so
 * rows absent from the new list stay marked. Reads turn cursor rows into Media objects column by
 * column, and sort preferences saved by saveSortBy and saveSortDirection feed the paged query in
 * getMedias.
 */
package com.elrinix.pco.content.media;

import com.google.gson.Gson;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.media.loaders.MediasByTypeWithFilteringLoader;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelper;
import com.elrinix.pco.content.properties.loaders.ItemCustomPropertiesLoader;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.media.MediaFilter;
import com.elrinix.pco.models.media.MediaMetadata;
import com.elrinix.pco.models.media.Medias;
import com.elrinix.pco.models.properties.CustomField;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * Builds on BaseContentProviderDataHelper, whose addUpdateOperation, moveCursorToFirst and
 * closeCursor it uses throughout. The class holds no Context; every method that touches the
 * provider or preferences takes one from the caller.
 */
public class ContentProviderMediasDataHelper extends BaseContentProviderDataHelper
        implements MediasDataHelper {

    /**
     * Log tag, set to the fully qualified class name.
     */
    private static final String TAG = ContentProviderMediasDataHelper.class.getName();

    /**
     * One Gson instance serves every JSON conversion here: MediaFilter to and from the
     * medias_filters "filter" column, and MediaMetadata to and from shared preferences.
     */
    private Gson gsonHelper;
    /**
     * Adds attachment operations to saveMedia's batch and supplies the attachments loader, both
     * with owner type "Media".
     */
    private AttachmentsDataHelper attachmentsDataHelper;
    /**
     * Adds property operations to saveMedia's batch and is handed to the custom-fields loader,
     * with owner type "media" in lower case.
     */
    private PropertiesDataHelper propertiesDataHelper;
    /**
     * Passed only to the custom-fields loader in observeCustomFields.
     */
    private CustomFieldsDataHelper customFieldsDataHelper;

    /**
     * The three helpers are injected so that their operations can join this class's batches; the
     * Gson instance is created here once.
     */
    public ContentProviderMediasDataHelper(AttachmentsDataHelper attachmentsDataHelper,
                                           PropertiesDataHelper propertiesDataHelper,
                                           CustomFieldsDataHelper customFieldsDataHelper) {
        this.attachmentsDataHelper = attachmentsDataHelper;
        this.propertiesDataHelper = propertiesDataHelper;
        this.customFieldsDataHelper = customFieldsDataHelper;
        gsonHelper = new Gson();
    }

    /**
     * Reads the JSON in the "filter" column of the row the cursor is already on. Any exception,
     * whether the column is missing or the JSON is malformed, is logged and yields null instead of
     * propagating.
     */
    private MediaFilter parseMediaFilter(Cursor cursor) {
        MediaFilter mediaFilter = null;
        try {
            String filterJsonString = cursor.getString(cursor.getColumnIndexOrThrow("filter"));
            mediaFilter = gsonHelper.fromJson(filterJsonString, MediaFilter.class);
        } catch (Exception e) {
            Log.e(TAG, "Error parsing media filter...");
        }
        return mediaFilter;
    }

    /**
     * Copies fourteen named columns into a new Media. getColumnIndexOrThrow throws
     * IllegalArgumentException when a column is absent, so the MediasWithFiltering projection must
     * include every one, last_scheduled_id and last_scheduled_dates among them.
     */
    private Media parseMediaRow(Cursor cursor) {
        Media media = new Media();
        media.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        media.setLastScheduledId(cursor.getInt(cursor.getColumnIndexOrThrow("last_scheduled_id")));
        media.setMediaType(cursor.getString(cursor.getColumnIndexOrThrow("media_type")));
        media.setMediaTypeName(cursor.getString(cursor.getColumnIndexOrThrow("media_type_name")));
        media.setThemes(cursor.getString(cursor.getColumnIndexOrThrow("themes")));
        media.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("image_url")));
        media.setLength(cursor.getInt(cursor.getColumnIndexOrThrow("length")));
        media.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        media.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("notes")));
        media.setCreator(cursor.getString(cursor.getColumnIndexOrThrow("creator")));
        media.setPreviewUrl(cursor.getString(cursor.getColumnIndexOrThrow("preview_url")));
        media.setThumbnailUrl(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_url")));
        media.setFormattedLength(cursor.getString(cursor.getColumnIndexOrThrow("formatted_length")));
        media.setLastScheduledDates(cursor.getString(cursor.getColumnIndexOrThrow("last_scheduled_dates")));
        return media;
    }

    /**
     * Appends arguments to selectionArgs in the same order as the ? placeholders it writes.
     * Example: org 7 and search "hymn" give "organization_id=? AND deleted_ind='N' AND title LIKE
     * ?" with args ["7", "%hymn%"].
     */
    private String buildMediaSearchSelection(int organizationMediaId, String searchTerm, List<String> selectionArgs) {
        String selection;

        // The organization id goes in first because organization_id=? is the first placeholder;
        // the list must arrive empty for the positions to line up.
        selectionArgs.add(Integer.toString(organizationMediaId));
        selection = "organization_id=?" + " AND " + "deleted_ind" + "='N'";
        // A null or empty term leaves the title condition out entirely. Otherwise the term is
        // wrapped in % for a substring match, and any % or _ the user typed also act as LIKE
        // wildcards.
        if (searchTerm != null && !searchTerm.equals("")) {
            selection += " AND " + "title" + " LIKE ?";
            selectionArgs.add("%" + searchTerm + "%");
        }
        return selection;
    }

    /**
     * Reads the saved sort-by and sort-direction preferences, both defaulting to 0. Only sort-by 0
     * produces a clause, for example direction 1 gives "LOWER(title) DESC"; any other sort-by
     * value returns an empty string.
     */
    private String buildSortOrder(Context context) {
        StringBuilder sortClause = new StringBuilder();
        int savedSortBy = PreferenceManager.getDefaultSharedPreferences(context).getInt("com.elrinix.pco.content.media.saved_sort_by_value", 0);
        int savedSortDirection = PreferenceManager.getDefaultSharedPreferences(context).getInt("com.elrinix.pco.content.media.saved_sort_direction_value", 0);
        if (savedSortBy == 0) {
            sortClause.append("LOWER(title) ").append(toSortDirection(savedSortDirection));
        }
        return sortClause.toString();
    }

    private Cursor queryMediasWithFiltering(int organizationId, String searchTerm, String orderBy, Context context) {
        List<String> selectionArgsList = new ArrayList<String>();
        String selection = buildMediaSearchSelection(organizationId, searchTerm, selectionArgsList);
        String[] selectionArgs = new String[selectionArgsList.size()];
        selectionArgsList.toArray(selectionArgs);
        return context.getContentResolver().query(PCOContentProvider.MediasWithFiltering.CONTENT_URI, PCOContentProvider.MediasWithFiltering.PROJECTION, selection, selectionArgs, orderBy);
    }

    /**
     * Maps 1 to "DESC"; 0 and every other value fall to "ASC".
     */
    private String toSortDirection(int direction) {
        String sortDirection = "ASC";
        switch (direction) {
            case 1:
                sortDirection = "DESC";
                break;
            case 0:
            default:
                sortDirection = "ASC";
        }
        return sortDirection;
    }

    /**
     * Tells observers of the plan-item-medias URI to reload; a null observer means none is
     * excluded. saveMedia, updateMedia and saveMedias call it after a batch returns, syncMedias
     * does not.
     */
    private void notifyPlanItemMediasChanged(Context context) {
        context.getContentResolver().notifyChange(PCOContentProvider.PlanItemMedias.CONTENT_URI, null);
    }

    /**
     * Full medias row for a write. deleted_ind is set to 'N', so writing these values over a row
     * that a full sync marked 'Y' makes it live again.
     */
    private ContentValues buildMediaValues(Media media, int organizationId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", media.getId());
        contentValues.put("organization_id", organizationId);
        contentValues.put("last_scheduled_id", media.getLastScheduledId());
        contentValues.put("media_type", media.getMediaType());
        contentValues.put("media_type_name", media.getMediaTypeName());
        contentValues.put("themes", media.getThemes());
        contentValues.put("image_url", media.getImageUrl());
        contentValues.put("length", media.getLength());
        contentValues.put("title", media.getTitle());
        contentValues.put("notes", media.getNotes());
        contentValues.put("creator", media.getCreator());
        contentValues.put("preview_url", media.getPreviewUrl());
        contentValues.put("thumbnail_url", media.getThumbnailUrl());
        contentValues.put("formatted_length", media.getFormattedLength());
        contentValues.put("last_scheduled_dates", media.getLastScheduledDates());
        contentValues.put("deleted_ind", "N");
        return contentValues;
    }

    /**
     * Minimal filtered-medias row: just the organization, the media id and deleted_ind 'N', which
     * restores a link row that a full sync marked 'Y'.
     */
    private ContentValues buildFilteredMediaValues(Media media, int organizationId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("organization_id", organizationId);
        contentValues.put("id", media.getId());
        contentValues.put("deleted_ind", "N");
        return contentValues;
    }

    /**
     * The filter is stored as Gson JSON text in the "filter" column, with deleted_ind 'N' so a
     * cleared filter row comes back when overwritten.
     */
    private ContentValues buildMediaFilterValues(MediaFilter mediaFilter, int organizationId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("organization_id", organizationId);
        contentValues.put("filter", gsonHelper.toJson(mediaFilter));
        contentValues.put("deleted_ind", "N");
        return contentValues;
    }

    /**
     * Same as buildMediaValues minus last_scheduled_id and last_scheduled_dates, so updateMedia
     * does not write those two columns.
     */
    private ContentValues buildPlanItemMediaValues(Media media, int organizationId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", media.getId());
        contentValues.put("organization_id", organizationId);
        contentValues.put("media_type", media.getMediaType());
        contentValues.put("media_type_name", media.getMediaTypeName());
        contentValues.put("themes", media.getThemes());
        contentValues.put("image_url", media.getImageUrl());
        contentValues.put("length", media.getLength());
        contentValues.put("title", media.getTitle());
        contentValues.put("notes", media.getNotes());
        contentValues.put("creator", media.getCreator());
        contentValues.put("preview_url", media.getPreviewUrl());
        contentValues.put("thumbnail_url", media.getThumbnailUrl());
        contentValues.put("formatted_length", media.getFormattedLength());
        contentValues.put("deleted_ind", "N");
        return contentValues;
    }

    /**
     * Returns at once for a null media. Otherwise one batch holds the media row, then its
     * properties, then its attachments when requested, and plan-item observers are notified only
     * after applyBatch returns.
     */
    @Override
    public void saveMedia(Media media, int organizationId, boolean includeAttachments, Context context) {
        if (media == null) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ContentValues mediasValues = buildMediaValues(media, organizationId);
        // The insert-if-needed key travels inside the values of the update operation; the row is
        // matched on id alone, not on organization.
        mediasValues.put("medias.insert_if_needed_key", true);
        String selection = "id=?";
        String[] selectionArgs = {Integer.toString(media.getId())};
        addUpdateOperation(operations, PCOContentProvider.Medias.CONTENT_URI, selection, selectionArgs, mediasValues);

        // Properties are skipped when the media carries none; the owner type "media" is lower
        // case, matching observeCustomFields.
        if (media.getProperties() != null) {
            propertiesDataHelper.saveProperties(media.getProperties(), media.getId(), "media", operations, context);
        }

        // With includeAttachments false the stored attachments are left as they are.
        if (includeAttachments) {
            attachmentsDataHelper.replaceAttachments(media.getAttachments(), media.getId(), "Media", operations, context);
        }
        try {
            // If applyBatch throws RemoteException or OperationApplicationException the error is
            // logged and no notification is sent; other runtime exceptions are not caught here.
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            notifyPlanItemMediasChanged(context);
        } catch (RemoteException re) {
            Log.e(TAG, "Error saving media", re);
        } catch (OperationApplicationException oae) {
            Log.e(TAG, "Error saving media", oae);
        }
    }

    /**
     * A null list leaves the batch empty, but applyBatch is still called. No plan-item
     * notification follows this sync.
     */
    @Override
    public void syncMedias(List<Media> medias, MediaFilter mediaFilter, int organizationId, boolean fullSync, boolean hasFilter, OrganizationDataHelper organizationDataHelper, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (medias != null) {
            // Organization operations are added first, ahead of any media rows in the batch.
            organizationDataHelper.appendOrganizationIdOperations(organizationId, operations, context);

            // Full sync soft-deletes the organization's live medias and filtered-medias rows, then
            // the loop below writes 'N' back for every media in the list. Example: the
            // organization holds ids 1, 2 and 3 and the list has 2 and 3, so id 1 ends the batch
            // marked 'Y'.
            if (fullSync) {
                String deleteMediasSelection = "organization_id=?" + " AND " + "deleted_ind" + "='N'";
                String[] deleteMediasSelectionArgs = {Integer.toString(organizationId)};
                ContentValues mediasContentValues = new ContentValues();
                mediasContentValues.put("deleted_ind", "Y");
                addUpdateOperation(operations, PCOContentProvider.Medias.CONTENT_URI, deleteMediasSelection, deleteMediasSelectionArgs, mediasContentValues);

                String deleteFilteredMediasSelection = "organization_id=?" + " AND " + "deleted_ind" + "='N'";
                String[] deleteFilteredMediasSelectionArgs = {Integer.toString(organizationId)};
                ContentValues filteredMediasContentValues = new ContentValues();
                filteredMediasContentValues.put("deleted_ind", "Y");
                addUpdateOperation(operations, PCOContentProvider.FilteredMedias.CONTENT_URI, deleteFilteredMediasSelection, deleteFilteredMediasSelectionArgs, filteredMediasContentValues);

                // This selection has no deleted_ind condition, so a filter row cleared by
                // deleteMediaFilter is overwritten with the new JSON and set back to 'N'.
                String deleteMediaFilterSelection = "organization_id=?";
                String[] deleteMediaFilterSelectionArgs = {Integer.toString(organizationId)};
                ContentValues mediaFilterContentValues = buildMediaFilterValues(mediaFilter, organizationId);
                mediaFilterContentValues.put("medias_filters.insert_if_needed_key", true);
                addUpdateOperation(operations, PCOContentProvider.MediasFilters.CONTENT_URI, deleteMediaFilterSelection, deleteMediaFilterSelectionArgs, mediaFilterContentValues);

            }
            // Each media gets two operations: its full row in medias, matched on id, and its link
            // row in filtered medias, matched on organization and id together.
            if (medias.size() > 0) {
                for (Media media : medias) {
                    ContentValues contentValues = buildMediaValues(media, organizationId);
                    contentValues.put("medias.insert_if_needed_key", true);
                    String selection = "id=?";
                    String[] selectionArgs = {Integer.toString(media.getId())};
                    addUpdateOperation(operations, PCOContentProvider.Medias.CONTENT_URI, selection, selectionArgs, contentValues);

                    ContentValues filteredMediaContentValues = buildFilteredMediaValues(media, organizationId);
                    filteredMediaContentValues.put("filtered_medias.insert_if_needed_key", true);
                    String filteredMediaSelection = "organization_id=?" + " AND " + "id" + "=?";
                    String[] filteredMediaSelectionArgs = {Integer.toString(organizationId), Integer.toString(media.getId())};
                    addUpdateOperation(operations, PCOContentProvider.FilteredMedias.CONTENT_URI, filteredMediaSelection, filteredMediaSelectionArgs, filteredMediaContentValues);
                }
            }
        }
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException re) {
            Log.e(TAG, "Error saving filtered medias", re);
        } catch (OperationApplicationException oae) {
            Log.e(TAG, "Error saving filtered medias", oae);
        }
    }

    /**
     * A null filter leaves the batch empty, which is still applied. Otherwise the organization's
     * filter row is written with the new JSON, matched on organization_id alone.
     */
    @Override
    public void saveMediaFilter(int organizationId, MediaFilter mediaFilter, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (mediaFilter != null) {
            String deleteMediaFilterSelection = "organization_id=?";
            String[] deleteMediaFilterSelectionArgs = {Integer.toString(organizationId)};
            ContentValues mediaFilterContentValues = buildMediaFilterValues(mediaFilter, organizationId);
            mediaFilterContentValues.put("medias_filters.insert_if_needed_key", true);
            addUpdateOperation(operations, PCOContentProvider.MediasFilters.CONTENT_URI, deleteMediaFilterSelection, deleteMediaFilterSelectionArgs, mediaFilterContentValues);
        }
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException re) {
            Log.e(TAG, "Error saving media filter", re);
        } catch (OperationApplicationException oae) {
            Log.e(TAG, "Error saving media filter", oae);
        }

    }

    /**
     * Counts rows with this id that are not marked deleted, read from column 0 of the count(*)
     * projection; stays 0 when the cursor cannot be moved to its first row.
     */
    @Override
    public int countMediaItems(int mediaId, Context context) {
        int count = 0;
        String[] countColumns = new String[]{"count(*) AS count"};
        String selection = "id=?" + " AND " + "deleted_ind" + "='N'";
        String[] selectionArgs = {Integer.toString(mediaId)};

        Cursor c = context.getContentResolver().query(PCOContentProvider.Medias.CONTENT_URI, countColumns, selection, selectionArgs, null);
        if (moveCursorToFirst(c)) {
            count = c.getInt(0);
        }
        closeCursor(c);
        return count;
    }

    /**
     * Uses the same selection builder and URI as getMedias, so the total matches the rows that
     * paging walks through. The local named id holds the count.
     */
    @Override
    public int countFilteredMedias(int organizationId, String searchTerm, Context context) {
        int id = 0;
        String[] countColumns = new String[]{"count(*) AS count"};
        List<String> selectionArgsList = new ArrayList<String>();
        String selection = buildMediaSearchSelection(organizationId, searchTerm, selectionArgsList);
        String[] selectionArgs = new String[selectionArgsList.size()];
        selectionArgsList.toArray(selectionArgs);

        Cursor c = context.getContentResolver().query(PCOContentProvider.MediasWithFiltering.CONTENT_URI, countColumns, selection, selectionArgs, null);
        if (moveCursorToFirst(c)) {
            id = c.getInt(0);
        }
        closeCursor(c);
        return id;
    }

    /**
     * All querying and reloading is done by the returned loader, which receives the helper passed
     * in.
     */
    @Override
    public Loader<List<Media>> observeMedias(int organizationId, String mediaType, String searchTerm, MediasDataHelper mediasDataHelper, Context context) {
        return new MediasByTypeWithFilteringLoader(organizationId, mediaType, searchTerm, mediasDataHelper, context);
    }

    /**
     * The JSON is stored under a key suffixed with the organization id, for example "..._7".
     * apply() updates memory at once and writes to disk in the background, and the notification on
     * the base URI plus "/7" lets observers of that organization reload.
     */
    @Override
    public void saveMediaMetadata(int organizationId, MediaMetadata mediaMetadata, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        e.putString("com.elrinix.pco.content.media.saved_filtered_media_metadata_" + organizationId, gsonHelper.toJson(mediaMetadata));
        e.apply();
        context.getContentResolver().notifyChange(MediasDataHelper.filteredMediaMetadataUri.buildUpon().appendPath(String.valueOf(organizationId)).build(), null);
    }

    /**
     * Uses owner type "media", the same string saveMedia passes to saveProperties, so the loader
     * finds the properties stored there.
     */
    @Override
    public Loader<List<CustomField>> observeCustomFields(int organizationId, int mediaId, Context context) {
        return new ItemCustomPropertiesLoader(context, organizationId, mediaId, "media", false, customFieldsDataHelper, propertiesDataHelper);
    }

    /**
     * Returns the integer stored under the sort-direction key that saveSortDirection writes, or 0
     * when none is saved.
     */
    @Override
    public int getMediaCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("com.elrinix.pco.content.media.saved_sort_direction_value", 0);
    }

    /**
     * Reads the same fourteen columns as parseMediaRow. findMediasByType calls it on
     * MEDIA_LIST_PROJECTION cursors, which therefore must carry every one of those columns or
     * getColumnIndexOrThrow throws.
     */
    public Media parseMedia(Cursor cursor) {
        Media media = new Media();
        media.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        media.setLastScheduledId(cursor.getInt(cursor.getColumnIndexOrThrow("last_scheduled_id")));
        media.setMediaType(cursor.getString(cursor.getColumnIndexOrThrow("media_type")));
        media.setMediaTypeName(cursor.getString(cursor.getColumnIndexOrThrow("media_type_name")));
        media.setThemes(cursor.getString(cursor.getColumnIndexOrThrow("themes")));
        media.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("image_url")));
        media.setLength(cursor.getInt(cursor.getColumnIndexOrThrow("length")));
        media.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        media.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("notes")));
        media.setCreator(cursor.getString(cursor.getColumnIndexOrThrow("creator")));
        media.setPreviewUrl(cursor.getString(cursor.getColumnIndexOrThrow("preview_url")));
        media.setThumbnailUrl(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_url")));
        media.setFormattedLength(cursor.getString(cursor.getColumnIndexOrThrow("formatted_length")));
        media.setLastScheduledDates(cursor.getString(cursor.getColumnIndexOrThrow("last_scheduled_dates")));

        return media;
    }

    /**
     * buildSortOrder reads this value on the next getMedias call: 1 sorts DESC, anything else ASC.
     */
    @Override
    public void saveSortDirection(int sortDirection, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("com.elrinix.pco.content.media.saved_sort_direction_value", sortDirection);
        e.apply();
    }

    /**
     * Returns the integer stored under the sort-by key that saveSortBy writes, or 0 when none is
     * saved.
     */
    @Override
    public int getMediaFilterCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("com.elrinix.pco.content.media.saved_sort_by_value", 0);
    }

    /**
     * In buildSortOrder only the value 0 yields an ORDER BY on title; other values yield no sort
     * clause.
     */
    @Override
    public void saveSortBy(int sortBy, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("com.elrinix.pco.content.media.saved_sort_by_value", sortBy);
        e.apply();
    }

    /**
     * Returns null when nothing is saved for this organization or when the stored JSON fails to
     * parse; the failure is logged, not thrown.
     */
    @Override
    public MediaMetadata getMediaMetadata(int organizationId, Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String serializedMetaData = prefs.getString("com.elrinix.pco.content.media.saved_filtered_media_metadata_" + organizationId, null);
            MediaMetadata result = null;
            if (serializedMetaData != null) {
                result = gsonHelper.fromJson(serializedMetaData, MediaMetadata.class);
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Error parsing filtered media metadata...");
        }
        return null;
    }

    /**
     * Only a live filter row is read, and if several match just the first is parsed. Returns null
     * when none exists, for example after deleteMediaFilter, or when parsing fails.
     */
    @Override
    public MediaFilter getMediaFilter(int organizationId, Context context) {
        MediaFilter mediaFilter = null;
        String[] mediaFilterSelectionArgs = {Integer.toString(organizationId)};
        Cursor mfc = context.getContentResolver().query(PCOContentProvider.MediasFilters.CONTENT_URI, PCOContentProvider.MediasFilters.PROJECTION,
                "organization_id=?" + " AND " + "deleted_ind" + "='N'",
                mediaFilterSelectionArgs, null);
        if (moveCursorToFirst(mfc)) {
            mediaFilter = parseMediaFilter(mfc);
        }
        closeCursor(mfc);
        return mediaFilter;
    }

    /**
     * A narrower saveMedia: one batch with only the medias row built by buildPlanItemMediaValues,
     * no properties or attachments, followed by the plan-item notification. A null media does
     * nothing.
     */
    @Override
    public void updateMedia(Media media, int organizationId, Context context) {
        if (media == null) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ContentValues mediasValues = buildPlanItemMediaValues(media, organizationId);
        mediasValues.put("medias.insert_if_needed_key", true);
        String selection = "id=?";
        String[] selectionArgs = {Integer.toString(media.getId())};
        addUpdateOperation(operations, PCOContentProvider.Medias.CONTENT_URI, selection, selectionArgs, mediasValues);

        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            notifyPlanItemMediasChanged(context);
        } catch (RemoteException re) {
            Log.e(TAG, "Error saving plan item media media", re);
        } catch (OperationApplicationException oae) {
            Log.e(TAG, "Error saving plan item media", oae);
        }
    }

    /**
     * Returns null, not an empty list, when the cursor is null or has no rows, so callers must
     * check. Example: org 7, type "x" and no search give "organization_id=? AND media_type=? AND
     * deleted_ind='N'" with args ["7", "x"].
     */
    @Override
    public List<Media> findMediasByType(int organizationId, String mediaType, String searchTerm, Context context) {
        List<Media> result = null;
        List<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add(Integer.toString(organizationId));
        selectionArgs.add(mediaType);
        String select = "organization_id=?" + " AND " + "media_type" + "=?" + " AND " + "deleted_ind" + "='N'";
        if (searchTerm != null && !searchTerm.equals("")) {
            select += " AND " + "title" + " LIKE ?";
            selectionArgs.add("%" + searchTerm + "%");
        }
        // LOWER makes the title order case-insensitive; with no direction given it is ascending.
        String sortOrder = "LOWER(title)";
        String[] selectedArgsArray = new String[selectionArgs.size()];
        selectionArgs.toArray(selectedArgsArray);
        Cursor c = context.getContentResolver().query(PCOContentProvider.Medias.CONTENT_URI, PCOContentProvider.Medias.MEDIA_LIST_PROJECTION, select, selectedArgsArray, sortOrder);
        if (c != null && c.moveToFirst()) {
            result = new ArrayList<Media>();
            while (!c.isAfterLast()) {
                Media media = parseMedia(c);
                result.add(media);
                c.moveToNext();
            }
        }
        closeCursor(c);
        return result;
    }

    /**
     * The selection has no deleted_ind condition, so a row marked 'Y' by a full sync is still
     * returned. Null when no row has this id.
     */
    @Override
    public Media getMedia(int mediaId, Context context) {
        Media result = null;
        String selection = "id=?";
        String[] selectionArgs = {Integer.toString(mediaId)};
        String sortOrder = "LOWER(title)";
        Cursor c = context.getContentResolver().query(PCOContentProvider.Medias.CONTENT_URI, PCOContentProvider.Medias.SINGLE_MEDIA_PROJECTION, selection, selectionArgs, sortOrder);
        if (moveCursorToFirst(c)) {
            result = cursorToMedia(c);
        }
        closeCursor(c);
        return result;
    }

    /**
     * Removes the row through ContentResolver.delete rather than marking it 'Y' as the sync
     * methods do, and returns the provider's count of deleted rows. Filtered-medias rows and
     * properties are not touched by this call.
     */
    @Override
    public int deleteMedia(int mediaId, Context context) {
        int result = 0;
        String mediaSelection = "id=?";
        String[] mediaSelectionArgs = {Integer.toString(mediaId)};
        result = context.getContentResolver().delete(PCOContentProvider.Medias.CONTENT_URI, mediaSelection, mediaSelectionArgs);
        return result;
    }

    /**
     * Marks the organization's live filtered-medias rows and its filter row 'Y' in one batch; the
     * medias rows themselves stay live. Afterwards getMediaFilter returns null for this
     * organization.
     */
    @Override
    public void deleteMediaFilter(int organizationId, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        String deleteFilteredMediasSelection = "organization_id=?" + " AND " + "deleted_ind" + "='N'";
        String[] deleteFilteredMediasSelectionArgs = {Integer.toString(organizationId)};
        ContentValues filteredMediasContentValues = new ContentValues();
        filteredMediasContentValues.put("deleted_ind", "Y");
        addUpdateOperation(operations, PCOContentProvider.FilteredMedias.CONTENT_URI, deleteFilteredMediasSelection, deleteFilteredMediasSelectionArgs, filteredMediasContentValues);

        String deleteMediaFilterSelection = "organization_id=?" + " AND " + "deleted_ind" + "='N'";
        String[] deleteMediaFilterSelectionArgs = {Integer.toString(organizationId)};
        ContentValues mediaFilterContentValues = new ContentValues();
        mediaFilterContentValues.put("deleted_ind", "Y");
        addUpdateOperation(operations, PCOContentProvider.MediasFilters.CONTENT_URI, deleteMediaFilterSelection, deleteMediaFilterSelectionArgs, mediaFilterContentValues);
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException re) {
            Log.e(TAG, "Error clearing media filters", re);
        } catch (OperationApplicationException oae) {
            Log.e(TAG, "Error clearing media filters", oae);
        }
    }

    /**
     * Same query as getMedia, wrapped in a CursorLoader so it runs off the main thread; the caller
     * turns the cursor into a Media, for example with cursorToMedia.
     */
    @Override
    public Loader<Cursor> observeMediaCursor(int mediaId, Context context) {
        String select = "id=?";
        String[] selectionArgs = {Integer.toString(mediaId)};
        String sortOrder = "LOWER(title)";
        return new CursorLoader(
                context,
                PCOContentProvider.Medias.CONTENT_URI,
                PCOContentProvider.Medias.SINGLE_MEDIA_PROJECTION,
                select,
                selectionArgs,
                sortOrder
        );
    }

    /**
     * Full sync here is limited to one media type: only the organization's live rows whose
     * media_type equals whichFilter are marked 'Y', and rows of other types keep their state. Each
     * media in the list is then written back as live and plan-item observers are notified.
     */
    @Override
    public void saveMedias(Medias medias, String whichFilter, int organizationId, boolean fullSync, OrganizationDataHelper organizationDataHelper, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (medias != null) {
            organizationDataHelper.appendOrganizationIdOperations(organizationId, operations, context);

            if (fullSync) {
                String deleteMediasSelection = "organization_id=?" + " AND " + "media_type" + "=?" + " AND " + "deleted_ind" + "='N'";
                String[] deleteMediasSelectionArgs = {Integer.toString(organizationId), whichFilter};
                ContentValues mediasContentValues = new ContentValues();
                mediasContentValues.put("deleted_ind", "Y");
                addUpdateOperation(operations, PCOContentProvider.Medias.CONTENT_URI, deleteMediasSelection, deleteMediasSelectionArgs, mediasContentValues);
            }
            // With a null or empty item list the batch holds only the organization operations and,
            // on a full sync, the marking step, so every row of that type ends the batch marked
            // 'Y'.
            if (medias.getDataItemList() != null && medias.getDataItemList().size() > 0) {
                for (Media media : medias.getDataItemList()) {
                    ContentValues contentValues = buildMediaValues(media, organizationId);
                    contentValues.put("medias.insert_if_needed_key", true);
                    String selection = "id=?";
                    String[] selectionArgs = {Integer.toString(media.getId())};
                    addUpdateOperation(operations, PCOContentProvider.Medias.CONTENT_URI, selection, selectionArgs, contentValues);
                }
            }
        }
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            notifyPlanItemMediasChanged(context);
        } catch (RemoteException re) {
            Log.e(TAG, "Error saving medias by media filter type", re);
        } catch (OperationApplicationException oae) {
            Log.e(TAG, "Error saving medias by media filter type", oae);
        }
    }

    @Override
    public Loader<Cursor> observeAttachmentsCursor(int mediaId, Context context) {
        // Attachments are looked up with owner type "Media", matching replaceAttachments in
        // saveMedia. The two strings must stay identical.
        return attachmentsDataHelper.getAttachmentsLoader(mediaId, "Media", context);
    }

    /**
     * Paging is done by appending LIMIT and OFFSET to the sort clause passed as orderBy. Example:
     * sort-by 0, direction 0, limit 20 and offset 40 give "LOWER(title) ASC LIMIT 20 OFFSET 40".
     * The result is an empty list, never null, when nothing matches.
     */
    @Override
    public List<Media> getMedias(int organizationId, String searchTerm, int offset, int limit, Context context) {
        List<Media> result = new ArrayList<Media>();
        String sortOrder = buildSortOrder(context);
        Cursor c = queryMediasWithFiltering(
                organizationId,
                searchTerm,
                sortOrder + " LIMIT " + limit + " OFFSET " + offset,
                context
        );

        if (moveCursorToFirst(c)) {
            while (!c.isAfterLast()) {
                result.add(parseMediaRow(c));
                c.moveToNext();
            }
        }
        closeCursor(c);
        return result;
    }

    /**
     * Public form of the same fourteen-column mapping; getMedia uses it on SINGLE_MEDIA_PROJECTION
     * cursors, which must carry all of those columns.
     */
    @Override
    public Media cursorToMedia(Cursor c) {
        Media media = new Media();
        media.setId(c.getInt(c.getColumnIndexOrThrow("id")));
        media.setLastScheduledId(c.getInt(c.getColumnIndexOrThrow("last_scheduled_id")));
        media.setMediaType(c.getString(c.getColumnIndexOrThrow("media_type")));
        media.setMediaTypeName(c.getString(c.getColumnIndexOrThrow("media_type_name")));
        media.setThemes(c.getString(c.getColumnIndexOrThrow("themes")));
        media.setImageUrl(c.getString(c.getColumnIndexOrThrow("image_url")));
        media.setLength(c.getInt(c.getColumnIndexOrThrow("length")));
        media.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        media.setNotes(c.getString(c.getColumnIndexOrThrow("notes")));
        media.setCreator(c.getString(c.getColumnIndexOrThrow("creator")));
        media.setPreviewUrl(c.getString(c.getColumnIndexOrThrow("preview_url")));
        media.setThumbnailUrl(c.getString(c.getColumnIndexOrThrow("thumbnail_url")));
        media.setFormattedLength(c.getString(c.getColumnIndexOrThrow("formatted_length")));
        media.setLastScheduledDates(c.getString(c.getColumnIndexOrThrow("last_scheduled_dates")));
        return media;
    }
}
