/*
 * Reads and writes song arrangements through the app's content provider. Arrangement objects
 * become ContentValues for update operations, and cursor rows become Arrangement objects again.
 * Writes are gathered as ContentProviderOperation lists. saveArrangements and saveBasicArrangement
 * append to a caller's list or, given null, build and apply their own. saveArrangement always
 * applies its own batch. Attachment, key and property writes from the injected helpers go into the
 * same list after the arrangement's own update. Listing queries filter on deleted_ind='N', so rows
 * soft-deleted by saveArrangements drop out of them.
 */
package com.elrinix.pco.content.songs;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelper;
import com.elrinix.pco.content.properties.loaders.ItemCustomPropertiesLoader;
import com.elrinix.pco.content.songs.loaders.ArrangementAttachmentsLoader;
import com.elrinix.pco.content.songs.loaders.ArrangementLoader;
import com.elrinix.pco.content.songs.loaders.SongArrangementsLoader;
import com.elrinix.pco.models.AttachmentContainer;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.songs.Arrangement;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

public class ContentProviderArrangementsDataHelper extends BaseContentProviderDataHelper implements ArrangementsDataHelper {

    private static final String logTag = ContentProviderArrangementsDataHelper.class.getCanonicalName();

    /**
     * Collaborators supplied by the constructor. They add attachment, property, key and
     * custom-field work to the same batches and loaders this class builds.
     */
    private AttachmentsDataHelper attachmentsDataHelper;
    private PropertiesDataHelper propertiesDataHelper;
    private KeysDataHelper keysDataHelper;
    private CustomFieldsDataHelper customFieldsDataHelper;

    public ContentProviderArrangementsDataHelper(AttachmentsDataHelper attachmentsDataHelper, PropertiesDataHelper propertiesDataHelper, KeysDataHelper keysDataHelper, CustomFieldsDataHelper customFieldsDataHelper) {
        this.attachmentsDataHelper = attachmentsDataHelper;
        this.propertiesDataHelper = propertiesDataHelper;
        this.keysDataHelper = keysDataHelper;
        this.customFieldsDataHelper = customFieldsDataHelper;
    }

    /**
     * Maps every stored column. includeId controls whether id is written; each save path in this
     * class passes true.
     */
    private ContentValues toContentValues(Arrangement arrangement, boolean includeId) {
        ContentValues values = new ContentValues();
        if (includeId) {
            values.put("id", arrangement.getId());
        }
        values.put("name", arrangement.getName());
        values.put("bpm", arrangement.getBpm());
        values.put("length", arrangement.getLength());
        values.put("sequence", arrangement.getSequence());
        values.put("meter", arrangement.getMeter());
        values.put("song_id", arrangement.getSongId());
        values.put("updated_by_id", arrangement.getUpdatedById());
        values.put("created_by_id", arrangement.getCreatedById());
        values.put("updated_at", arrangement.getUpdatedAt());
        values.put("created_at", arrangement.getCreatedAt());
        values.put("notes", arrangement.getNotes());
        values.put("chord_chart", arrangement.getChordChart());
        values.put("chord_chart_key", arrangement.getChordChartKey());
        values.put("chord_chart_font", arrangement.getChordChartFont());
        values.put("chord_chart_columns", arrangement.getChordChartColumns());
        values.put("chord_chart_font_size", arrangement.getChordChartFontSize());
        values.put("has_chords", arrangement.isHasChords());
        values.put("has_chord_chart", arrangement.isHasChordChart());
        values.put("isrc", arrangement.getIsrc());
        values.put("rehearsal_mix_id", arrangement.getRehearsalMixId());

        // Always writes deleted_ind 'N', so saving an arrangement clears a soft-delete mark an
        // earlier saveArrangements set on that row.
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * Only seven columns, with no deleted_ind. A basic save therefore leaves the other columns and
     * the soft-delete mark of an existing row untouched.
     */
    private ContentValues toBasicContentValues(Arrangement arrangement) {
        ContentValues values = new ContentValues();
        values.put("id", arrangement.getId());
        values.put("name", arrangement.getName());
        values.put("bpm", arrangement.getBpm());
        values.put("length", arrangement.getLength());
        values.put("sequence", arrangement.getSequence());
        values.put("meter", arrangement.getMeter());
        values.put("song_id", arrangement.getSongId());
        return values;
    }

    @Override
    public Loader<List<CustomField>> getCustomFieldsLoader(int organizationId, int songId, boolean includeValues, Context context) {
        // The item type string "arrangement" and songId go to the loader together with both
        // property-related helpers.
        return new ItemCustomPropertiesLoader(
                context,
                organizationId,
                songId,
                "arrangement",
                includeValues,
                customFieldsDataHelper,
                propertiesDataHelper
        );
    }

    @Override
    public int countArrangements(int arrangementId, Context context) {
        int count = 0;
        // Returns a single row with the count as its first column, read by index 0 below.
        String[] projection = { "count(*) AS count" };
        String arrangementSelection = "id=?";
        String[] selectionArgs = { Integer.toString(arrangementId) };
        Cursor cursor =
                context.getContentResolver().query(
                        PCOContentProvider.Arrangements.CONTENT_URI,
                        projection,
                        arrangementSelection,
                        selectionArgs,
                        null);
        // With no row reported, count stays 0.
        if (moveCursorToFirst(cursor)) {
            count = cursor.getInt(0);
        }
        closeCursor(cursor);
        return count;
    }

    @Override
    public Arrangement getArrangement(int arrangementId, Context context, boolean basicFieldsOnly) {
        Arrangement arrangement = null;
        // The projection must match basicFieldsOnly: cursorToArrangement uses
        // getColumnIndexOrThrow, so reading full fields from a basic projection would throw.
        String[] projection = basicFieldsOnly ?
                PCOContentProvider.Arrangements.BASIC_PROJECTION :
                PCOContentProvider.Arrangements.FULL_PROJECTION;
        // There is no deleted_ind filter here, so an arrangement soft-deleted by saveArrangements
        // is still returned by id.
        String arrangementSelection = "id=?";
        String[] selectionArgs = { Integer.toString(arrangementId) };
        Cursor cursor =
                context.getContentResolver().query(
                        PCOContentProvider.Arrangements.CONTENT_URI,
                        projection,
                        arrangementSelection,
                        selectionArgs,
                        null);
        // Returns null when no row matches.
        if (moveCursorToFirst(cursor)) {
            arrangement = cursorToArrangement(cursor, basicFieldsOnly);
        }
        closeCursor(cursor);
        return arrangement;
    }

    @Override
    public void saveArrangements(List<Arrangement> arrangements, int songId, boolean includeAttachments, boolean includeKeys, boolean replaceKeys, ArrayList<ContentProviderOperation> operationList, Context context) {
        // A null list does nothing at all. An empty list still adds the soft-delete step, which
        // marks every live arrangement of the song as deleted.
        if (arrangements != null) {
            boolean batchSelfContained = false;
            ArrayList<ContentProviderOperation> operations;
            // batchSelfContained records whether this call owns the batch and so must apply it
            // itself.
            if (operationList == null) {
                batchSelfContained = true;
                operations = new ArrayList<>();
            } else {
                operations = operationList;
            }
            String deleteSelection = "song_id=? AND deleted_ind='N'";
            String[] deleteSelectionArgs = {
                    Integer.toString(songId)
            };

            // mark all as deleted
            ContentValues deleteValues = new ContentValues();
            deleteValues.put("deleted_ind", "Y");
            // The soft-delete must come before the per-arrangement updates. Each update then sets
            // deleted_ind back to 'N' through toContentValues, so only arrangements absent from
            // the list stay deleted. For example, if song 7 has live arrangements 1, 2 and 3 and
            // the list holds 1 and 3, all three become 'Y', then 1 and 3 return to 'N', and 2
            // stays 'Y'.
            addUpdateOperation(operations, PCOContentProvider.Arrangements.CONTENT_URI, deleteSelection, deleteSelectionArgs, deleteValues);

            for (Arrangement arrangement : arrangements) {
                ContentValues values = toContentValues(arrangement, true);
                // The arrangements.insert_if_needed_key entry rides in the update values on top of
                // the columns; saveBasicArrangement and saveArrangement set the same key.
                values.put("arrangements.insert_if_needed_key", Boolean.TRUE);
                String updateSelection = "id=?";
                String[] updateSelectionArgs = {
                        Integer.toString(arrangement.getId())
                };
                // The row is matched on the arrangement's own id. Its song_id column comes from
                // the object, not from the songId parameter used in the delete step.
                addUpdateOperation(operations, PCOContentProvider.Arrangements.CONTENT_URI, updateSelection, updateSelectionArgs, values);
                // Unlike saveArrangement, this path writes no properties, only attachments and
                // keys when asked.
                if (includeAttachments) {
                    attachmentsDataHelper.replaceAttachments(arrangement.getAttachments(), arrangement.getId(), "Arrangement", operations, context);
                }
                if (includeKeys) {
                    keysDataHelper.saveKeysBatch(arrangement.getKeys(), arrangement.getId(), replaceKeys, operations, context);
                }
            }
            // When the caller supplied the list, nothing is applied here; the caller must apply
            // it.
            if (batchSelfContained) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                } catch (RemoteException e) {
                    Log.e(logTag, "Error saving arrangements", e);
                } catch (OperationApplicationException e) {
                    Log.e(logTag, "Error saving arrangements", e);
                }
            }
        }

    }

    @Override
    public int deleteArrangement(int arrangementId, Context context) {
        String selection = "id=?";
        String[] selectionArgs = { Integer.toString(arrangementId) };
        // A hard delete, unlike the deleted_ind mark in saveArrangements. It returns the row count
        // reported by the resolver.
        return context.getContentResolver().delete(PCOContentProvider.Arrangements.CONTENT_URI, selection, selectionArgs);
    }


    @Override
    public Loader<List<Arrangement>> loadSongArrangements(int songId, Context context) {
        return new SongArrangementsLoader(context, songId, this);
    }

    @Override
    public Loader<Arrangement> loadArrangement(int id, Context context) {
        return new ArrangementLoader(context, id, this);
    }

    @Override
    public Loader<Cursor> loadSongArrangementsCursor(int songId, Context context) {
        // Full projection, live rows only, sorted by name without regard to case. The CursorLoader
        // runs this query away from the main thread.
        String[] projection = PCOContentProvider.Arrangements.FULL_PROJECTION;
        String songIdSelection = "song_id=? AND deleted_ind='N'";
        String[] selectionArgs = { Integer.toString(songId) };
        String sort = "LOWER(name) ASC";
        return new CursorLoader(context, PCOContentProvider.Arrangements.CONTENT_URI, projection, songIdSelection, selectionArgs, sort);
    }

    @Override
    public Arrangement cursorToArrangement(Cursor cursor, boolean basicFieldsOnly) {
        // Reads the cursor's current row and never moves the cursor; callers position it first.
        Arrangement arrangement = new Arrangement();
        arrangement.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        arrangement.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        arrangement.setBpm(cursor.getFloat(cursor.getColumnIndexOrThrow("bpm")));
        arrangement.setLength(cursor.getInt(cursor.getColumnIndexOrThrow("length")));
        arrangement.setSequence(cursor.getString(cursor.getColumnIndexOrThrow("sequence")));
        arrangement.setMeter(cursor.getString(cursor.getColumnIndexOrThrow("meter")));
        // In basic mode song_id and every later field stay unset on the returned object, even when
        // the cursor holds them.
        if (!basicFieldsOnly) {
            arrangement.setSongId(cursor.getInt(cursor.getColumnIndexOrThrow("song_id")));
            arrangement.setUpdatedById(cursor.getInt(cursor.getColumnIndexOrThrow("updated_by_id")));
            arrangement.setCreatedById(cursor.getInt(cursor.getColumnIndexOrThrow("created_by_id")));
            arrangement.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));
            arrangement.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
            arrangement.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("notes")));
            arrangement.setChordChart(cursor.getString(cursor.getColumnIndexOrThrow("chord_chart")));
            arrangement.setChordChartKey(cursor.getString(cursor.getColumnIndexOrThrow("chord_chart_key")));
            arrangement.setChordChartFont(cursor.getString(cursor.getColumnIndexOrThrow("chord_chart_font")));
            arrangement.setChordChartColumns(cursor.getInt(cursor.getColumnIndexOrThrow("chord_chart_columns")));
            arrangement.setChordChartFontSize(cursor.getInt(cursor.getColumnIndexOrThrow("chord_chart_font_size")));
            // Booleans are stored as integers, and any non-zero value counts as true. has_chords 1
            // gives true, 0 gives false.
            arrangement.setHasChords(cursor.getInt(cursor.getColumnIndexOrThrow("has_chords")) != 0);
            arrangement.setHasChordChart(cursor.getInt(cursor.getColumnIndexOrThrow("has_chord_chart")) != 0);
            arrangement.setIsrc(cursor.getString(cursor.getColumnIndexOrThrow("isrc")));
            arrangement.setRehearsalMixId(cursor.getString(cursor.getColumnIndexOrThrow("rehearsal_mix_id")));
        }
        return arrangement;
    }

    @Override
    public void saveBasicArrangement(Arrangement arrangement, ArrayList<ContentProviderOperation> operations, Context context) {
        // A null arrangement is ignored.
        if (arrangement != null) {
            ContentValues values = toBasicContentValues(arrangement);
            values.put("arrangements.insert_if_needed_key", Boolean.TRUE);
            String updateSelection = "id=?";
            String[] updateSelectionArgs = {
                    Integer.toString(arrangement.getId())
            };
            boolean batchSelfContained = false;
            // Given null, the method builds its own list and applies it below. Otherwise the
            // update is only appended to the caller's list.
            if (operations == null) {
                batchSelfContained = true;
                operations = new ArrayList<>();
            }
            addUpdateOperation(operations, PCOContentProvider.Arrangements.CONTENT_URI, updateSelection, updateSelectionArgs, values);
            if (batchSelfContained) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                } catch (RemoteException e) {
                    Log.e(logTag, "Error saving plan item arrangement", e);
                } catch (OperationApplicationException e) {
                    Log.e(logTag, "Error saving plan item arrangement", e);
                }
            }
        }
    }

    @Override
    public void saveArrangement(Arrangement arrangement, boolean includeAttachments, boolean includeKeys, boolean replaceKeys, Context context) {
        if (arrangement != null) {
            ContentValues values = toContentValues(arrangement, true);
            values.put("arrangements.insert_if_needed_key", Boolean.TRUE);
            String updateSelection = "id=?";
            String[] updateSelectionArgs = {
                    Integer.toString(arrangement.getId())
            };
            // Always a fresh batch, so the whole save is applied in this call. The arrangement
            // update goes first, then properties, attachments and keys.
            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            addUpdateOperation(batch, PCOContentProvider.Arrangements.CONTENT_URI, updateSelection, updateSelectionArgs, values);
            // Properties are written only when the arrangement carries them; a null list leaves
            // existing properties as they are.
            if (arrangement.getProperties() != null) {
                propertiesDataHelper.saveProperties(arrangement.getProperties(), arrangement.getId(), "arrangement", batch, context);
            }
            if (includeAttachments) {
                attachmentsDataHelper.replaceAttachments(arrangement.getAttachments(), arrangement.getId(), "Arrangement", batch, context);
            }
            if (includeKeys) {
                keysDataHelper.saveKeysBatch(arrangement.getKeys(), arrangement.getId(), replaceKeys, batch, context);
            }
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
            } catch (RemoteException e) {
                Log.e(logTag, "Error saving arrangement", e);
            } catch (OperationApplicationException e) {
                Log.e(logTag, "Error saving arrangement", e);
            }
        }

    }

    @Override
    public List<Arrangement> getArrangements(int songId, Context context) {
        List<Arrangement> arrangements = new ArrayList<>();
        // Basic projection, so every returned Arrangement carries only the six basic fields read
        // by cursorToArrangement(cursor, true).
        String[] projection = PCOContentProvider.Arrangements.BASIC_PROJECTION;
        String arrangementSelection = "song_id=? AND deleted_ind='N'";
        String[] selectionArgs = { Integer.toString(songId) };

        String sort = "LOWER(name) ASC";

        Cursor cursor =
                context.getContentResolver().query(
                        PCOContentProvider.Arrangements.CONTENT_URI,
                        projection,
                        arrangementSelection,
                        selectionArgs,
                        sort);

        // Walks from the first row until past the last, adding one arrangement per row. With no
        // rows the list is returned empty, never null.
        if (moveCursorToFirst(cursor)) {
            while (!cursor.isAfterLast()) {
                arrangements.add(cursorToArrangement(cursor, true));
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);
        return arrangements;

    }

    @Override
    public Loader<List<AttachmentContainer>> getAttachmentsLoader(int arrangementId, Context context) {
        // The loader gets this helper together with the keys and attachments helpers.
        return new ArrangementAttachmentsLoader(context, arrangementId, this, keysDataHelper, attachmentsDataHelper);
    }

}
