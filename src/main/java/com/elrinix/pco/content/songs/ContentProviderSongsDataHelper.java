/*
 * Caches songs in the app's content provider and reads them back as Song objects. Writes are
 * gathered as ContentProviderOperation lists and sent in one applyBatch call. Rows are marked
 * deleted by setting deleted_ind to 'Y' rather than removed, and every read filters on
 * deleted_ind='N'. Each organization's current song filter is kept as Gson JSON in a songs_filters
 * row. Sort choice, view flag and per-organization metadata live in default SharedPreferences.
 * buildSortOrder turns the stored sort preferences into the ORDER BY and LIMIT/OFFSET text that
 * getSongsPage sends to the filtered-songs query.
 */
package com.elrinix.pco.content.songs;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelper;
import com.elrinix.pco.content.properties.loaders.ItemCustomPropertiesLoader;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongsFilter;
import com.elrinix.pco.models.songs.SongsMetadata;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderSongsDataHelper extends BaseContentProviderDataHelper implements SongsDataHelper
{

    private static final String LOG_TAG = ContentProviderSongsDataHelper.class.getName();

    /**
     * Injected collaborators that queue their own writes into the same operation list that
     * saveSong builds, so a song and its children land in one batch.
     */
    private AttachmentsDataHelper attachmentsDataHelper;

    private PropertiesDataHelper propertiesDataHelper;

    private ArrangementsDataHelper arrangementsDataHelper;

    private CustomFieldsDataHelper customFieldsDataHelper;

    /**
     * One Gson instance serializes the filter into the songs_filters filter column and the
     * metadata into SharedPreferences; the same instance parses both back.
     */
    private Gson jsonMapper;

    public ContentProviderSongsDataHelper(AttachmentsDataHelper attachmentsDataHelper, PropertiesDataHelper propertiesDataHelper,
                                   ArrangementsDataHelper arrangementsDataHelper, CustomFieldsDataHelper customFieldsDataHelper)
    {
        super();
        this.attachmentsDataHelper = attachmentsDataHelper;
        this.propertiesDataHelper = propertiesDataHelper;
        this.arrangementsDataHelper = arrangementsDataHelper;
        this.customFieldsDataHelper = customFieldsDataHelper;
        jsonMapper = new Gson();
    }

    @Override
    public Loader<Cursor> getSongAttachmentsCursorLiveData(int songId, Context ctxt)
    {
        // The item type "Song" must match the string saveSong passes to replaceAttachments, or the
        // loader will not find the rows written there.
        return attachmentsDataHelper.getAttachmentsLoader(songId, "Song", ctxt);
    }

    @Override
    public void addSongOperations(Song song, int organizationId, ArrayList<ContentProviderOperation> opList, Context ctxt)
    {
        // With a null opList the method builds its own list and applies it at once; with a
        // caller's list it only appends, and the caller must apply the batch. A null song does
        // nothing in either case.
        boolean newOpList = false;
        if (song != null)
        {
            if (opList == null)
            {
                newOpList = true;
                opList = new ArrayList<>();
            }
            ContentValues songValues = buildSongValues(song, organizationId);
            // The flag travels with the update values for id=?, so it reaches the provider's
            // update for this song's row.
            songValues.put("songs.insert_if_needed_key", true);
            String where = "id=?";
            String[] selectionArgs = new String[] { Integer.toString(song.getId()) };
            // buildSongValues writes the detail columns but not deleted_ind or the last-scheduled
            // columns, which only songToContentValues writes.
            addUpdateOperation(opList, PCOContentProvider.Songs.CONTENT_URI, where, selectionArgs, songValues);
            if (newOpList)
            {
                try
                {
                    // Both failure types are only logged, so the caller gets no signal that the
                    // write failed.
                    ctxt.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, opList);
                } catch (RemoteException e)
                {
                    Log.e(LOG_TAG, "Error saving plan item song", e);
                } catch (OperationApplicationException e)
                {
                    Log.e(LOG_TAG, "Error saving plan item song", e);
                }
            }

        }
    }

    @Override
    public int getSongsCountForFilter(int songId, Context ctxt)
    {
        // Counts rows with exactly this id that are not marked deleted, so the result is read from
        // column 0 of the single aggregate row.
        String[] projection = new String[] { "count(*) AS count" };
        String selection = "id=? AND deleted_ind='N'";
        String[] selectionArgs = new String[] { Integer.toString(songId) };
        Cursor cursor = ctxt.getContentResolver().query(PCOContentProvider.Songs.CONTENT_URI, projection, selection, selectionArgs, null);
        int count = 0;
        if (moveCursorToFirst(cursor))
        {
            // If the cursor is null or empty, count stays 0.
            count = cursor.getInt(0);
        }
        closeCursor(cursor);
        return count;
    }

    @Override
    public void saveSong(Song song, int organizationId, boolean basicInfo, boolean saveAttachments, boolean saveArrangements,
                         boolean saveArrangementsChildren, boolean saveKeysForArrangements, boolean saveSequencesForArrangements,
                         Context context)
    {
        if (song != null)
        {
            // All writes for the song and its optional children share this one list and reach the
            // provider in a single applyBatch call.
            ArrayList<ContentProviderOperation> opList = new ArrayList<>();
            // basicInfo true limits the values to id, title, hidden, the last-scheduled columns
            // and deleted_ind, so the other stored columns are not overwritten.
            ContentValues songValues = songToContentValues(song, organizationId, basicInfo);
            songValues.put("songs.insert_if_needed_key", true);
            String where = "id=?";
            String[] selectionArgs = new String[] { Integer.toString(song.getId()) };
            addUpdateOperation(opList, PCOContentProvider.Songs.CONTENT_URI, where, selectionArgs, songValues);
            // Properties are written whenever present, regardless of the save flags; "song" must
            // match the type getCustomFieldsLiveData loads with.
            if (song.getProperties() != null)
            {
                propertiesDataHelper.saveProperties(song.getProperties(), song.getId(),
                        "song", opList, context);
            }
            if (saveAttachments)
            {
                attachmentsDataHelper.replaceAttachments(song.getAttachments(), song.getId(),
                        "Song", opList, context);
            }
            if (saveArrangements)
            {
                // The three child flags pass through unchanged, so whether keys and sequences are
                // saved is decided inside arrangementsDataHelper.
                arrangementsDataHelper.saveArrangements(song.getArrangements(), song.getId(), saveArrangementsChildren,
                        saveKeysForArrangements, saveSequencesForArrangements, opList, context);
            }
            try
            {
                // Failures are logged and swallowed, so a caller cannot tell whether the song was
                // stored.
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, opList);
            } catch (RemoteException e)
            {
                Log.e(LOG_TAG, "Error saving song", e);
            } catch (OperationApplicationException e)
            {
                Log.e(LOG_TAG, "Error saving song", e);
            }
        }
    }

    @Override
    public Loader<List<CustomField>> getCustomFieldsLiveData(int organizationId, int songId, boolean isBasicItem, Context ctxt)
    {
        // Uses the same "song" type string that saveSong passes to saveProperties.
        return new ItemCustomPropertiesLoader(ctxt, organizationId, songId, "song",
                isBasicItem, customFieldsDataHelper, propertiesDataHelper);
    }

    @Override
    public Song getSongFromCursor(Cursor cursor, boolean isBasicItem)
    {
        Song item = new Song();
        // getColumnIndexOrThrow throws if a column is missing, so the cursor's projection must
        // carry every column read for the chosen isBasicItem value.
        item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        item.setLastScheduledAt(cursor.getString(cursor.getColumnIndexOrThrow("last_scheduled_at")));
        item.setLastScheduledShortDates(cursor.getString(cursor.getColumnIndexOrThrow("last_scheduled_short_dates")));
        // Basic items stop after the four list columns; getSong passes BASIC_PROJECTION in exactly
        // that case, so the flag and projection must agree.
        if (!isBasicItem)
        {
            item.setCreatedById(cursor.getInt(cursor.getColumnIndexOrThrow("created_by_id")));
            item.setThemes(cursor.getString(cursor.getColumnIndexOrThrow("themes")));
            item.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow("author")));
            item.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
            item.setLastPlanId(cursor.getInt(cursor.getColumnIndexOrThrow("last_plan_id")));
            item.setUpdatedById(cursor.getInt(cursor.getColumnIndexOrThrow("updated_by_id")));
            item.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("notes")));
            item.setAdmin(cursor.getString(cursor.getColumnIndexOrThrow("admin")));
            item.setStreamable(cursor.getString(cursor.getColumnIndexOrThrow("streamable")));
            item.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));
            // hidden is read as an int, where any nonzero value means hidden.
            item.setHidden(cursor.getInt(cursor.getColumnIndexOrThrow("hidden")) != 0);
            item.setCcliId(cursor.getInt(cursor.getColumnIndexOrThrow("ccli_id")));
            item.setCopyright(cursor.getString(cursor.getColumnIndexOrThrow("copyright")));
        }
        return item;
    }

    /**
     * Stores the flag under the saved_view_last_scheduled key. isViewLastScheduled reads the same key back,
     * defaulting to false.
     */
    @Override
    public void setViewLastScheduled(boolean viewLastScheduled, Context ctxt)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctxt).edit();
        editor.putBoolean("com.elrinix.pco.content.songs.saved_view_last_scheduled", viewLastScheduled);
        editor.apply();
    }

    /**
     * Reads the key that saveSortDirection writes. buildSortOrder reads the same key as the sort
     * direction, where 1 means DESC. Defaults to 0.
     */
    @Override
    public int getSortDirection(Context ctxt)
    {
        return PreferenceManager.getDefaultSharedPreferences(ctxt).getInt("com.elrinix.pco.content.songs.saved_sort_direction_value", 0);
    }

    /**
     * Rebuilds an organization's song list in one batch. Order matters: the organization row
     * and soft-deletes come before the per-song upserts. Each upsert writes deleted_ind='N', so
     * songs in the new list survive and all others stay marked 'Y'. With null songs nothing is
     * queued and an empty batch is applied.
     */
    @Override
    public void saveSongs(List<Song> songs, SongsFilter songsFilter, int organizationId, boolean saveFilter, boolean sync,
                          OrganizationDataHelper organizationDataHelper, Context ctxt)
    {
        // Even when songs is null this empty list is still applied below.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (songs != null)
        {
            organizationDataHelper.appendOrganizationIdOperations(organizationId, operations, ctxt);

            // Without saveFilter nothing is marked deleted first, so the songs are written over
            // the existing rows and old ones stay visible.
            if (saveFilter)
            {

                String where = "organization_id=? AND deleted_ind='N'";
                String[] selectionArgs = new String[] { Integer.toString(organizationId) };
                ContentValues deletedValues = new ContentValues();
                deletedValues.put("deleted_ind", "Y");
                // Marks every live song of the organization deleted; the per-song writes below set
                // deleted_ind back to 'N' for songs in the list.
                addUpdateOperation(operations, PCOContentProvider.Songs.CONTENT_URI, where, selectionArgs, deletedValues);

                where = "organization_id=? AND deleted_ind='N'";
                selectionArgs = new String[] { Integer.toString(organizationId) };
                deletedValues = new ContentValues();
                deletedValues.put("deleted_ind", "Y");
                // Clears the organization's filtered-song membership the same way, so only songs
                // in this list end up in the filtered set.
                addUpdateOperation(operations, PCOContentProvider.FilteredSongs.CONTENT_URI, where, selectionArgs, deletedValues);

                where = "organization_id=?";
                selectionArgs = new String[] { Integer.toString(organizationId) };
                ContentValues songsFilterValues = filterToContentValues(songsFilter, organizationId);
                songsFilterValues.put("songs_filters.insert_if_needed_key", true);
                // Writes the organization's filter JSON with deleted_ind 'N' into the
                // songs_filters row selected by organization_id.
                addUpdateOperation(operations, PCOContentProvider.SongsFilters.CONTENT_URI, where, selectionArgs, songsFilterValues);
            }
            if (songs.size() > 0)
            {
                for (Song song : songs)
                {
                    // Full values are used here, so each listed song gets every detail column and
                    // a fresh last_scheduled_at_order_index.
                    ContentValues songValues = songToContentValues(song, organizationId, false);
                    songValues.put("songs.insert_if_needed_key", true);
                    String where = "id=?";
                    String[] selectionArgs = new String[] { Integer.toString(song.getId()) };
                    addUpdateOperation(operations, PCOContentProvider.Songs.CONTENT_URI, where, selectionArgs, songValues);

                    ContentValues filteredSongValues = buildFilteredSongValues(song, organizationId);
                    filteredSongValues.put("filtered_songs.insert_if_needed_key", true);
                    where = "organization_id=? AND id=?";
                    selectionArgs = new String[] { Integer.toString(organizationId), Integer.toString(song.getId()) };
                    // The filtered-song row is selected by both organization and song id, so the
                    // same song can belong to the filtered set of more than one organization.
                    addUpdateOperation(operations, PCOContentProvider.FilteredSongs.CONTENT_URI, where, selectionArgs, filteredSongValues);
                }
            }
        }
        try
        {
            // All queued operations go in one call; a failure is only logged.
            ctxt.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e)
        {
            Log.e(LOG_TAG, "Error saving filtered songs", e);
        } catch (OperationApplicationException e)
        {
            Log.e(LOG_TAG, "Error saving filtered songs", e);
        }
    }

    public SongsFilter cursorToSongsFilter(Cursor cursor)
    {
        // Returns null when the filter column is missing, holds null, or cannot be parsed, since
        // Gson returns null for null input and any exception is caught.
        SongsFilter songsFilter = null;
        try {
            String filterJson = cursor.getString(cursor.getColumnIndexOrThrow("filter"));
            songsFilter = jsonMapper.fromJson(filterJson, SongsFilter.class);
        } catch (Exception e)
        {
            Log.e(LOG_TAG, "Error parsing songs filter...");
        }
        return songsFilter;
    }

    /**
     * Writes filterId under the sort-direction key read by getSortDirection and buildSortOrder.
     * apply() updates the in-memory value at once and persists in the background.
     */
    @Override
    public void saveSortDirection(int sortDirection, Context ctxt)
    {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(ctxt).edit();
        prefEditor.putInt("com.elrinix.pco.content.songs.saved_sort_direction_value", sortDirection);
        prefEditor.apply();
    }

    /**
     * Reads the same columns as getSongFromCursor with the same basic and full split; getSongsPage
     * uses it with basic items.
     */
    public Song cursorToSongItem(Cursor cursor, boolean isBasicItem)
    {
        Song item = new Song();
        item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        item.setLastScheduledAt(cursor.getString(cursor.getColumnIndexOrThrow("last_scheduled_at")));
        item.setLastScheduledShortDates(cursor.getString(cursor.getColumnIndexOrThrow("last_scheduled_short_dates")));
        if (!isBasicItem)
        {
            item.setCreatedById(cursor.getInt(cursor.getColumnIndexOrThrow("created_by_id")));
            item.setThemes(cursor.getString(cursor.getColumnIndexOrThrow("themes")));
            item.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow("author")));
            item.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
            item.setLastPlanId(cursor.getInt(cursor.getColumnIndexOrThrow("last_plan_id")));
            item.setUpdatedById(cursor.getInt(cursor.getColumnIndexOrThrow("updated_by_id")));
            item.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("notes")));
            item.setAdmin(cursor.getString(cursor.getColumnIndexOrThrow("admin")));
            item.setStreamable(cursor.getString(cursor.getColumnIndexOrThrow("streamable")));
            item.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));
            item.setHidden(cursor.getInt(cursor.getColumnIndexOrThrow("hidden")) != 0);
            item.setCcliId(cursor.getInt(cursor.getColumnIndexOrThrow("ccli_id")));
            item.setCopyright(cursor.getString(cursor.getColumnIndexOrThrow("copyright")));
        }
        return item;
    }

    /**
     * Reads the key that saveSortBy writes. buildSortOrder uses it as the sort field: 0 is title,
     * 1 is last scheduled. Defaults to 0.
     */
    @Override
    public int getSortBy(Context ctxt)
    {
        return PreferenceManager.getDefaultSharedPreferences(ctxt).getInt("com.elrinix.pco.content.songs.saved_sort_by_value", 0);
    }

    @Override
    public void saveSortBy(int sortBy, Context ctxt)
    {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(ctxt).edit();
        prefEditor.putInt("com.elrinix.pco.content.songs.saved_sort_by_value", sortBy);
        prefEditor.apply();
    }

    @Override
    public SongsMetadata getSongsMetadata(int organizationId, Context ctxt) {
        SongsMetadata songsMetadata = null;
        try
        {
            // The key ends with the organization id, so each organization's metadata is stored
            // separately; organization 7 uses the key ending in _7.
            String json = PreferenceManager.getDefaultSharedPreferences(ctxt)
                    .getString("com.elrinix.pco.content.songs.saved_filtered_songs_metadata_" + organizationId, null);
            if (json != null)
            {
                // Returns null when nothing was saved for this organization or the JSON fails to
                // parse.
                songsMetadata = jsonMapper.fromJson(json, SongsMetadata.class);
            }
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "Error parsing filtered people metadata...");
        }
        return songsMetadata;
    }

    @Override
    public Loader<Cursor> getSongCursorLiveData(int songId, Context ctxt)
    {
        String where = "id=?";
        String[] selectionArgs = new String[] { Integer.toString(songId) };

        // Uses the full projection and no sort order; a matching song yields one row and an
        // unknown id an empty cursor.
        return new CursorLoader(ctxt, PCOContentProvider.Songs.CONTENT_URI, PCOContentProvider.Songs.PROJECTION, where, selectionArgs, null);
    }

    @Override
    public List<Song> getSongsPage(int organizationId, int offset, int pageSize, Context ctxt) {
        List<Song> songs = new ArrayList<>();
        // An example: sortBy 1 and direction 1 give "last_scheduled_at_order_index DESC,
        // LOWER(title) ASC".
        String sortOrder = buildSortOrder(ctxt);
        // With offset 40 and pageSize 20 the text ends in " LIMIT 20 OFFSET 40", giving the third
        // page of 20. For a sortBy other than 0 or 1 buildSortOrder returns an empty string, and
        // only this clause is sent.
        sortOrder += " LIMIT " + pageSize + " OFFSET " + offset;
        Cursor cursor = queryFilteredSongs(organizationId, sortOrder, ctxt);
        if (moveCursorToFirst(cursor))
        {
            while (!cursor.isAfterLast())
            {
                // Page rows are read as basic items, so SongsWithFiltering.PROJECTION must include
                // the four basic columns.
                Song song = cursorToSongItem(cursor, true);
                songs.add(song);
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);

        return songs;
    }

    @Override
    public boolean isViewLastScheduled(Context ctxt) {
        return PreferenceManager.getDefaultSharedPreferences(ctxt).getBoolean("com.elrinix.pco.content.songs.saved_view_last_scheduled", false);
    }

    @Override
    public Song getSong(int songId, Context ctxt, boolean basicInfo) {
        String[] projection = PCOContentProvider.Songs.PROJECTION;
        // basicInfo selects the smaller projection, and the same flag tells getSongFromCursor
        // which columns to read, so the two cannot disagree.
        if (basicInfo)
        {
            projection = PCOContentProvider.Songs.BASIC_PROJECTION;
        }
        String selection = "id=?";
        String[] selectionArgs = new String[] { Integer.toString(songId) };
        Cursor cursor = ctxt.getContentResolver().query(PCOContentProvider.Songs.CONTENT_URI, projection, selection, selectionArgs, null);
        Song song = null;
        if (moveCursorToFirst(cursor))
        {
            // Returns null for a missing id or a null cursor.
            song = getSongFromCursor(cursor, basicInfo);
        }
        closeCursor(cursor);
        return song;
    }

    @Override
    public void clearSongsFilter(int organizationId, Context ctxt) {
        // Marks the organization's filtered-song rows and its filter row as deleted in one batch;
        // the songs rows themselves are left as they are.
        ArrayList<ContentProviderOperation> opList = new ArrayList<>();
        String where = "organization_id=? AND deleted_ind='N'";
        String[] selectionArgs = new String[] { Integer.toString(organizationId) };
        ContentValues deletedValues = new ContentValues();
        deletedValues.put("deleted_ind", "Y");
        addUpdateOperation(opList, PCOContentProvider.FilteredSongs.CONTENT_URI, where, selectionArgs, deletedValues);
        where = "organization_id=? AND deleted_ind='N'";
        selectionArgs = new String[] { Integer.toString(organizationId) };
        deletedValues = new ContentValues();
        deletedValues.put("deleted_ind", "Y");
        addUpdateOperation(opList, PCOContentProvider.SongsFilters.CONTENT_URI, where, selectionArgs, deletedValues);
        try
        {
            ctxt.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, opList);
        } catch (RemoteException e)
        {
            Log.e(LOG_TAG, "Error clearing songs filters", e);
        } catch (OperationApplicationException e)
        {
            Log.e(LOG_TAG, "Error clearing songs filters", e);
        }
    }

    @Override
    public int getSongsCount(int organizationId, Context ctxt) {

        // Counts through the SongsWithFiltering URI with the same organization selection as
        // queryFilteredSongs, so the count matches the rows getSongsPage can page through.
        String[] projection = new String[] { "count(*) AS count" };
        List<String> selectionArgsList = new ArrayList<>();
        String where = buildOrganizationSelection(organizationId, selectionArgsList);
        String[] selectionArgs = new String[selectionArgsList.size()];
        selectionArgsList.toArray(selectionArgs);
        Cursor cursor = ctxt.getContentResolver().query(PCOContentProvider.SongsWithFiltering.CONTENT_URI, projection, where, selectionArgs, null);
        int count = 0;
        if (moveCursorToFirst(cursor))
        {
            count = cursor.getInt(0);
        }
        closeCursor(cursor);
        return count;
    }

    @Override
    public void saveSongsFilter(int organizationId, SongsFilter songsFilter, Context ctxt) {
        ArrayList<ContentProviderOperation> opList = new ArrayList<>();
        // A null filter queues nothing, and an empty batch is applied.
        if (songsFilter != null)
        {
            String where = "organization_id=?";
            String[] selectionArgs = new String[] { Integer.toString(organizationId) };
            ContentValues peopleFilterValues = filterToContentValues(songsFilter, organizationId);
            peopleFilterValues.put("songs_filters.insert_if_needed_key", true);
            // Writes to the organization_id row with deleted_ind 'N', so a filter cleared by
            // clearSongsFilter becomes visible to getSongsFilter again.
            addUpdateOperation(opList, PCOContentProvider.SongsFilters.CONTENT_URI, where, selectionArgs, peopleFilterValues);
        }
        try
        {
            ctxt.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, opList);
        } catch (RemoteException e)
        {
            Log.e(LOG_TAG, "Error saving songs filter", e);
        } catch (OperationApplicationException e)
        {
            Log.e(LOG_TAG, "Error saving songs filter", e);
        }
    }

    @Override
    public void saveSongsMetadata(int organizationId, SongsMetadata songsMetadata, Context ctxt) {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(ctxt).edit();
        // Writes under the same per-organization key that getSongsMetadata reads; a null
        // songsMetadata is serialized by Gson rather than skipped.
        prefEditor.putString("com.elrinix.pco.content.songs.saved_filtered_songs_metadata_" + organizationId, jsonMapper.toJson(songsMetadata));
        prefEditor.apply();
        // Observers registered on the metadata URI with this organization id appended are
        // notified. apply() has already updated the in-memory preferences, so a reader they
        // trigger sees the new value.
        ctxt.getContentResolver().notifyChange(SongsDataHelper.filteredSongsMetadataUri.buildUpon().appendPath(String.valueOf(organizationId)).build(), null);
    }

    @Override
    public SongsFilter getSongsFilter(int organizationId, Context ctxt)
    {
        // Only a filter row not marked deleted is returned, so after clearSongsFilter this yields
        // null until a new filter is saved.
        String where = "organization_id=? AND deleted_ind='N'";
        String[] selectionArgs = new String[] { Integer.toString(organizationId) };
        Cursor songsFilterCursor = ctxt.getContentResolver().query(PCOContentProvider.SongsFilters.CONTENT_URI,
                PCOContentProvider.SongsFilters.PROJECTION, where, selectionArgs, null);
        SongsFilter songsFilter = null;
        if (moveCursorToFirst(songsFilterCursor))
        {
            // Only the first matching row is parsed.
            songsFilter = cursorToSongsFilter(songsFilterCursor);
        }
        closeCursor(songsFilterCursor);
        return songsFilter;
    }

    private String buildOrganizationSelection(int orgId, List<String> selections)
    {
        StringBuilder sb = new StringBuilder();
        // The organization id is appended as the placeholder is written, so the argument list and
        // the single ? stay in step. The result is "organization_id=? AND deleted_ind='N'".
        selections.add(Integer.toString(orgId));
        sb.append("organization_id");
        sb.append("=?");
        sb.append(" AND ");
        sb.append("deleted_ind");
        sb.append("='N'");
        return sb.toString();
    }

    private String buildSortOrder(Context ctxt)
    {
        StringBuilder sb = new StringBuilder();

        // Both values are read straight from preferences with default 0, so with nothing saved the
        // order is title ascending.
        int sortBy = PreferenceManager.getDefaultSharedPreferences(ctxt).getInt("com.elrinix.pco.content.songs.saved_sort_by_value", 0);
        int sortDirection = PreferenceManager.getDefaultSharedPreferences(ctxt).getInt("com.elrinix.pco.content.songs.saved_sort_direction_value", 0);

        // sortBy 0 sorts by lowercased title in the chosen direction, then breaks ties by last
        // scheduled time, always ascending.
        if (sortBy == 0)
        {
            sb.append("LOWER(");
            sb.append("title");
            sb.append(") ");
            sb.append(getSortDirectionKeyword(sortDirection));
            sb.append(", ");
            sb.append("last_scheduled_at_order_index");
            sb.append(" ");
            sb.append(getSortDirectionKeyword(0));
        }
        else if (sortBy == 1)
        {
            // sortBy 1 sorts by the numeric last-scheduled index in the chosen direction, then
            // breaks ties by lowercased title ascending.
            sb.append("last_scheduled_at_order_index");
            sb.append(" ");
            sb.append(getSortDirectionKeyword(sortDirection));
            sb.append(", ");
            sb.append("LOWER(");
            sb.append("title");
            sb.append(") ");
            sb.append(getSortDirectionKeyword(0));
        }
        // Any sortBy other than 0 or 1 leaves the builder empty and returns "".
        return sb.toString();
    }

    private Cursor queryFilteredSongs(int orgId, String orderBy, Context ctxt)
    {
        List<String> where = new ArrayList<>();
        // The list receives the organization id as its only argument while the selection text is
        // built.
        String selection = buildOrganizationSelection(orgId, where);

        String[] selectionArgs = new String[where.size()];
        where.toArray(selectionArgs);

        // The orderBy text may carry a LIMIT and OFFSET tail, as getSongsPage appends, and is
        // passed to the provider as the sort order.
        return ctxt.getContentResolver().query(PCOContentProvider.SongsWithFiltering.CONTENT_URI, PCOContentProvider.SongsWithFiltering.PROJECTION, selection, selectionArgs, orderBy);
    }

    private String getSortDirectionKeyword(int direction)
    {
        String sortDirection = "ASC";
        // Only 1 maps to DESC; 0 and every other value give ASC.
        if (direction == 1)
        {
            sortDirection = "DESC";
        }
        return sortDirection;
    }

    private ContentValues songToContentValues(Song song, int organizationId, boolean isBasicItem)
    {
        ContentValues cv = new ContentValues();
        cv.put("organization_id", organizationId);
        cv.put("id", song.getId());
        cv.put("title", song.getTitle());
        cv.put("hidden", song.isHidden());
        cv.put("last_scheduled_at", song.getLastScheduledAt());
        // Stores what ApiDateUtils.getApiTimeMillis returns for the last-scheduled string;
        // buildSortOrder sorts on this column rather than on the text column.
        cv.put("last_scheduled_at_order_index", ApiDateUtils.getApiTimeMillis(song.getLastScheduledAt()));
        cv.put("last_scheduled_short_dates", song.getLastScheduledShortDates());
        // Basic saves skip these columns, so an update keeps whatever values they already hold.
        if (!isBasicItem)
        {
            cv.put("created_by_id", song.getCreatedById());
            cv.put("themes", song.getThemes());
            cv.put("author", song.getAuthor());
            cv.put("created_at", song.getCreatedAt());
            cv.put("last_plan_id", song.getLastPlanId());
            cv.put("updated_by_id", song.getUpdatedById());
            cv.put("notes", song.getNotes());
            cv.put("admin", song.getAdmin());
            cv.put("streamable", song.getStreamable());
            cv.put("updated_at", song.getUpdatedAt());
            cv.put("ccli_id", song.getCcliId());
            cv.put("copyright", song.getCopyright());
        }
        // Every write through here revives the row, which is how saveSongs keeps songs in the new
        // list after marking all of them deleted.
        cv.put("deleted_ind", "N");
        return cv;
    }

    private ContentValues buildFilteredSongValues(Song song, int organizationId) {
        ContentValues deletedValues = new ContentValues();
        deletedValues.put("organization_id", organizationId);
        // Only membership is stored: organization, song id and a live deleted_ind. The song's data
        // comes from the songs rows.
        deletedValues.put("id", song.getId());
        deletedValues.put("deleted_ind", "N");
        return deletedValues;
    }

    private ContentValues buildSongValues(Song song, int organizationId) {
        // Used by addSongOperations; unlike songToContentValues it writes no last-scheduled
        // columns and no deleted_ind.
        ContentValues filteredSongValues = new ContentValues();
        filteredSongValues.put("organization_id", organizationId);
        filteredSongValues.put("id", song.getId());
        filteredSongValues.put("title", song.getTitle());
        filteredSongValues.put("created_by_id", song.getCreatedById());
        filteredSongValues.put("themes", song.getThemes());
        filteredSongValues.put("author", song.getAuthor());
        filteredSongValues.put("created_at", song.getCreatedAt());
        filteredSongValues.put("last_plan_id", song.getLastPlanId());
        filteredSongValues.put("updated_by_id", song.getUpdatedById());
        filteredSongValues.put("notes", song.getNotes());
        filteredSongValues.put("admin", song.getAdmin());
        filteredSongValues.put("streamable", song.getStreamable());
        filteredSongValues.put("updated_at", song.getUpdatedAt());
        filteredSongValues.put("hidden", song.isHidden());
        filteredSongValues.put("ccli_id", song.getCcliId());
        filteredSongValues.put("copyright", song.getCopyright());
        return filteredSongValues;
    }

    private ContentValues filterToContentValues(SongsFilter songsFilter, int organizationId) {
        ContentValues songsFilterValues = new ContentValues();
        songsFilterValues.put("organization_id", organizationId);
        // The whole filter is stored as one JSON string, and cursorToSongsFilter parses it back
        // with the same Gson instance.
        songsFilterValues.put("filter", jsonMapper.toJson(songsFilter));
        songsFilterValues.put("deleted_ind", "N");
        return songsFilterValues;
    }
}
