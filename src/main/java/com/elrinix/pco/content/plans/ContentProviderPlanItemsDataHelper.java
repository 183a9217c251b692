/*
 * Reads and writes the items of a plan through the app's content provider, turning cursor rows
 * into PlanItem objects and PlanItem objects back into ContentValues. Writes are queued as
 * ContentProviderOperation entries; each public save or delete method either appends to a list the
 * caller supplies or builds its own list and applies it in one applyBatch call. Saving or deleting
 * an item also rewrites the sequence column of the plan's other items, using queries made before
 * the batch runs, so the planned numbers reflect the rows as they stood when the operations were
 * built. Removal from a plan is mostly soft: rows carry deleted_ind 'N' or 'Y', and reads filter
 * on 'N'. Attachments, notes, times, medias, songs, arrangements and keys are saved through
 * injected helpers into the same batch, and the fetch methods wrap these helpers in Loader
 * objects.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import androidx.loader.content.Loader;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.PCOContentProvider.PlanItemAttachments;
import com.elrinix.pco.content.PCOContentProvider.PlanItems;
import com.elrinix.pco.content.PCOContentProvider.PlanItemsWithDetail;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.loaders.PlanItemLoader;
import com.elrinix.pco.content.plans.loaders.PlanItemMediaAttachmentsLoader;
import com.elrinix.pco.content.plans.loaders.PlanItemRelatedAttachmentsLoader;
import com.elrinix.pco.content.plans.loaders.PlanItemTimesByPlanItemIdLoader;
import com.elrinix.pco.content.plans.loaders.PlanItemsAttachmentsCountLoader;
import com.elrinix.pco.content.plans.loaders.PlanItemsWithDetailLoader;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Key;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Both the synchronous getters and the Loader factories are served by one instance, which hands
 * itself to several loaders so they can call back into the getters below.
 */
public class ContentProviderPlanItemsDataHelper extends BaseContentProviderDataHelper implements PlanItemsDataHelper {

    private static final String TAG = ContentProviderPlanItemsDataHelper.class.getSimpleName();

    // a lock we use to bulletproof the reordering that takes place when inserting a new plan item
    private static final Object LOCK = new Object();

    /**
     * Collaborators set once in the constructor; each writes its own tables into the operation
     * list this class passes it, and several are also handed on to loaders.
     */
    private KeysDataHelper keysHelper;

    private ArrangementsDataHelper arrangementsHelper;

    private SongsDataHelper songsHelper;

    private PlanItemNotesDataHelper planItemNotesHelper;

    private PlanItemTimesDataHelper planItemTimesHelper;

    private PlanItemMediasDataHelper planItemMediasHelper;

    private MediasDataHelper mediasHelper;

    private AttachmentsDataHelper attachmentsHelper;

    public ContentProviderPlanItemsDataHelper(KeysDataHelper keysHelper, ArrangementsDataHelper arrangementsHelper, SongsDataHelper songsHelper,
                                              PlanItemNotesDataHelper pnHelper, PlanItemTimesDataHelper ptHelper, PlanItemMediasDataHelper pmHelper,
                                              MediasDataHelper mediasHelper, AttachmentsDataHelper attachmentsHelper) {
        this.keysHelper = keysHelper;
        this.arrangementsHelper = arrangementsHelper;
        this.songsHelper = songsHelper;
        this.planItemNotesHelper = pnHelper;
        this.planItemTimesHelper = ptHelper;
        this.planItemMediasHelper = pmHelper;
        this.mediasHelper = mediasHelper;
        this.attachmentsHelper = attachmentsHelper;
    }

    @Override
    public List<PlanItem> getPlanItems(int planId, Context context) {
        String where = "plan_id=? AND deleted_ind='N'";
        String[] whereArgs = new String[]{Integer.toString(planId)};
        String sortOrder = "sequence ASC";
        Cursor cursor = context.getContentResolver().query(PlanItems.CONTENT_URI, PlanItems.PROJECTION, where, whereArgs, sortOrder);
        boolean moved = moveCursorToFirst(cursor);
        // Stays null for an empty result, so callers must check for null before iterating.
        List<PlanItem> planItems = null;
        if (moved) {
            planItems = new ArrayList<PlanItem>();
            while (!cursor.isAfterLast()) {
                PlanItem planItem = planItemFromCursor(cursor);
                planItems.add(planItem);
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);
        return planItems;
    }

    @Override
    public List<PlanItem> getPlanItemsWithFlag(int planId, boolean includeNotes, Context context) {
        String where = "plan_id=? AND deleted_ind='N'";
        String[] whereArgs = new String[]{Integer.toString(planId)};
        String sortOrder = "sequence ASC";
        Cursor cursor = context.getContentResolver().query(
                PlanItemsWithDetail.CONTENT_URI, PlanItemsWithDetail.PROJECTION, where, whereArgs, sortOrder);
        List<PlanItem> planItems = null;
        // Null and empty cursors are checked inline here instead of through moveCursorToFirst,
        // with the same outcome: the method returns null.
        if (cursor != null && cursor.moveToFirst()) {
            planItems = new ArrayList<PlanItem>();
            while (!cursor.isAfterLast()) {
                PlanItem planItem = planItemWithDetailFromCursor(cursor);
                if(includeNotes) {
                    planItem.setPlanItemNotes(planItemNotesHelper.getPlanItemNotes(planItem.getId(), context));
                }
                planItems.add(planItem);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return planItems;
    }

    // after deleting a plan item that existed, the remaining sequences are renumbered
    @Override
    public void deletePlanItem(int planId, int planItemId, Context context) {
        // The delete is queued first and the renumbering updates after it, all in one batch
        // applied at the end.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        String where = "plan_id=? AND id=?";
        String[] whereArgs = new String[]{Integer.toString(planId), Integer.toString(planItemId)};
        addDeleteOperation(operations, PCOContentProvider.PlanItems.CONTENT_URI, where, whereArgs);
        // This existence check runs before the batch is applied, so it sees the row as it is now;
        // countPlanItems matches on id alone, so a soft-deleted row still counts as existing.
        int count = countPlanItems(planItemId, context);
        // For an id that is not stored, no renumbering is queued and the delete operation simply
        // matches no row.
        boolean needsReorder = count != 0;
        if (needsReorder) {
            // The renumber query excludes planItemId itself, so its numbers do not depend on the
            // delete having run yet.
            renumberPlanItemsExcluding(planId, planItemId, operations, context);
        }
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException re) {
            Log.e(TAG, "Error deleting plan item", re);
        } catch (OperationApplicationException oae) {
            Log.e(TAG, "Error deleting plan item", oae);
        }
    }

    @Override
    public List<Integer> getPlanItemIds(int planId, Context context) {
        String[] projection = new String[]{"id"};
        String where = "plan_id=? AND deleted_ind='N'";
        String[] whereArgs = new String[]{Integer.toString(planId)};
        String sortOrder = "sequence ASC";
        Cursor cursor = context.getContentResolver()
                .query(PlanItems.CONTENT_URI, projection, where, whereArgs, sortOrder);
        boolean moved = moveCursorToFirst(cursor);
        List<Integer> planItemIds = null;
        if (moved) {
            planItemIds = new ArrayList<Integer>();
            while (!cursor.isAfterLast()) {
                int planItemId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                planItemIds.add(planItemId);
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);
        return planItemIds;
    }

    @Override
    public void savePlanItemOperation(PlanItem planItem, int organizationId, ArrayList<ContentProviderOperation> operations, Context context) {
        // With a null list the method owns the batch and applies it before leaving the lock; with
        // a caller's list it only appends, and the caller applies the batch later, after the lock
        // is released.
        boolean localBatch = false;
        if (operations == null) {
            localBatch = true;
            operations = new ArrayList<ContentProviderOperation>();
        }

        // synchronize to reliably handle the plan item sequences
        synchronized (LOCK) {
            // An id with no row yet marks a new item; this count also includes soft-deleted rows,
            // so a previously deleted item is treated as existing.
            int count = countPlanItems(planItem.getId(), context);
            boolean needsInsert = count == 0;
            // if this is a new plan item, reorder all the plan items at and above this plan item's sequence
            if (needsInsert) {
                // Example: inserting at sequence 3 into a plan holding items at 1, 2, 3, 4 queues
                // updates moving the items at 3 and 4 to 4 and 5, leaving 3 free for the new item.
                shiftSequences(planItem.getPlanId(), planItem.getSequence(), operations, context);
            } else {
                // For an existing item, only a clash decides whether to shift; if no other
                // non-deleted item holds the target sequence, the others keep their numbers.
                int sequenceCount = countPlanItemsAtSequence(planItem.getPlanId(), planItem.getSequence(), context);
                // The count can include the item itself if it already sits at this sequence;
                // shiftSequencesExcluding then skips it, so only other items move.
                boolean sequenceKeyed = sequenceCount > 0;
                if (sequenceKeyed) {
                    shiftSequencesExcluding(planItem.getPlanId(), planItem.getSequence(), planItem.getId(), operations, context);
                }

            }

            // build the plan item
            ContentValues planItemValues = planItemValues(planItem, true);
            // The update carries this extra key along with the column values; savePlanItemsForPlan
            // sends the same key, so both paths write an item row the same way.
            planItemValues.put("plan_items.insert_if_needed_key", true);
            String where = "plan_id=? AND id=?";
            String[] whereArgs = new String[]{Integer.toString(planItem.getPlanId()), Integer.toString(planItem.getId())};
            // The item's own update is queued after the sequence shifts, so within the batch the
            // other rows move before this row takes its sequence.
            addUpdateOperation(operations, PCOContentProvider.PlanItems.CONTENT_URI, where, whereArgs, planItemValues);

            // build our plan item attachments
            saveItemAttachments(planItem, operations, context);

            // children
            savePlanItemChildren(planItem, organizationId, operations, context);
            if (localBatch) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                } catch (RemoteException re) {
                    Log.e(TAG, "Error saving plan item", re);
                } catch (OperationApplicationException oae) {
                    Log.e(TAG, "Error saving plan item", oae);
                }
            }
        }
    }

    /**
     * Maps one row of PlanItems.PROJECTION onto a PlanItem; the projection must include every
     * column named here, because getColumnIndexOrThrow throws IllegalArgumentException for any
     * absent column.
     */
    public PlanItem planItemFromCursor(Cursor cursor) {
        PlanItem planItem = new PlanItem();
        planItem.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        planItem.setPlanId(cursor.getInt(cursor.getColumnIndexOrThrow("plan_id")));
        planItem.setLengthFormatted(cursor.getString(cursor.getColumnIndexOrThrow("length_formatted")));
        planItem.setItemType(cursor.getString(cursor.getColumnIndexOrThrow("item_type")));
        planItem.setKeyName(cursor.getString(cursor.getColumnIndexOrThrow("key_name")));
        planItem.setSequence(cursor.getInt(cursor.getColumnIndexOrThrow("sequence")));
        planItem.setArrangmentSequenceToS(cursor.getString(cursor.getColumnIndexOrThrow("arrangement_sequence_to_s")));
        planItem.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
        planItem.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        planItem.setMusicStandAttachmentId(cursor.getString(cursor.getColumnIndexOrThrow("music_stand_attachment_id")));
        planItem.setSongId(cursor.getInt(cursor.getColumnIndexOrThrow("song_id")));
        planItem.setArrangementId(cursor.getInt(cursor.getColumnIndexOrThrow("arrangement_id")));
        // Booleans are stored as integers, and any nonzero value reads as true.
        planItem.setPostService(cursor.getInt(cursor.getColumnIndexOrThrow("is_post_service")) != 0);
        planItem.setCommentsCount(cursor.getInt(cursor.getColumnIndexOrThrow("comments_count")));
        planItem.setHeader(cursor.getInt(cursor.getColumnIndexOrThrow("is_header")) != 0);
        planItem.setKeyId(cursor.getInt(cursor.getColumnIndexOrThrow("key_id")));
        planItem.setCcliRecorded(cursor.getInt(cursor.getColumnIndexOrThrow("ccli_recorded")));
        planItem.setLength(cursor.getInt(cursor.getColumnIndexOrThrow("length")));
        planItem.setCcliPrintSingle(cursor.getInt(cursor.getColumnIndexOrThrow("ccli_print_single")));
        planItem.setCcliPrintCollected(cursor.getInt(cursor.getColumnIndexOrThrow("ccli_print_collected")));
        planItem.setPreservice(cursor.getInt(cursor.getColumnIndexOrThrow("is_preservice")) != 0);
        planItem.setDetail(cursor.getString(cursor.getColumnIndexOrThrow("detail")));
        planItem.setCcliScreen(cursor.getInt(cursor.getColumnIndexOrThrow("ccli_screen")));
        planItem.setCcliCustomArrangement(cursor.getInt(cursor.getColumnIndexOrThrow("ccli_custom_arrangement")));
        planItem.setDomId(cursor.getString(cursor.getColumnIndexOrThrow("dom_id")));
        planItem.setSelectedLayoutId(cursor.getString(cursor.getColumnIndexOrThrow("selected_layout_id")));
        return planItem;
    }

    // reads a row of plan items with detail, which also carries the arrangement and key columns
    public PlanItem planItemWithDetailFromCursor(Cursor cursor) {
        PlanItem planItem = new PlanItem();
        planItem.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        planItem.setPlanId(cursor.getInt(cursor.getColumnIndexOrThrow("plan_id")));
        planItem.setLengthFormatted(cursor.getString(cursor.getColumnIndexOrThrow("length_formatted")));
        planItem.setItemType(cursor.getString(cursor.getColumnIndexOrThrow("item_type")));
        // In this view key_name belongs to the joined key, so the item's own key name is read from
        // plan_item_key_name instead.
        planItem.setKeyName(cursor.getString(cursor.getColumnIndexOrThrow("plan_item_key_name")));
        planItem.setSequence(cursor.getInt(cursor.getColumnIndexOrThrow("sequence")));
        planItem.setArrangmentSequenceToS(cursor.getString(cursor.getColumnIndexOrThrow("arrangement_sequence_to_s")));
        planItem.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
        planItem.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        planItem.setMusicStandAttachmentId(cursor.getString(cursor.getColumnIndexOrThrow("music_stand_attachment_id")));
        planItem.setSongId(cursor.getInt(cursor.getColumnIndexOrThrow("song_id")));
        planItem.setArrangementId(cursor.getInt(cursor.getColumnIndexOrThrow("arrangement_id")));
        Arrangement arrangement = new Arrangement();
        arrangement.setId(cursor.getInt(cursor.getColumnIndexOrThrow("arrangement_id")));
        arrangement.setName(cursor.getString(cursor.getColumnIndexOrThrow("arrangement_name")));
        arrangement.setBpm(cursor.getFloat(cursor.getColumnIndexOrThrow("arrangement_bpm")));
        arrangement.setLength(cursor.getInt(cursor.getColumnIndexOrThrow("arrangement_length")));
        arrangement.setMeter(cursor.getString(cursor.getColumnIndexOrThrow("arrangement_meter")));
        planItem.setArrangement(arrangement);
        planItem.setPostService(cursor.getInt(cursor.getColumnIndexOrThrow("is_post_service")) != 0);
        planItem.setCommentsCount(cursor.getInt(cursor.getColumnIndexOrThrow("comments_count")));
        planItem.setHeader(cursor.getInt(cursor.getColumnIndexOrThrow("is_header")) != 0);
        planItem.setKeyId(cursor.getInt(cursor.getColumnIndexOrThrow("key_id")));
        Key key = new Key();
        key.setId(cursor.getInt(cursor.getColumnIndexOrThrow("key_id")));
        key.setStarting(cursor.getString(cursor.getColumnIndexOrThrow("key_starting")));
        key.setEnding(cursor.getString(cursor.getColumnIndexOrThrow("key_ending")));
        key.setName(cursor.getString(cursor.getColumnIndexOrThrow("key_name")));
        planItem.setKey(key);
        planItem.setCcliRecorded(cursor.getInt(cursor.getColumnIndexOrThrow("ccli_recorded")));
        planItem.setLength(cursor.getInt(cursor.getColumnIndexOrThrow("length")));
        planItem.setCcliPrintSingle(cursor.getInt(cursor.getColumnIndexOrThrow("ccli_print_single")));
        planItem.setCcliPrintCollected(cursor.getInt(cursor.getColumnIndexOrThrow("ccli_print_collected")));
        planItem.setPreservice(cursor.getInt(cursor.getColumnIndexOrThrow("is_preservice")) != 0);
        planItem.setDetail(cursor.getString(cursor.getColumnIndexOrThrow("detail")));
        planItem.setCcliScreen(cursor.getInt(cursor.getColumnIndexOrThrow("ccli_screen")));
        planItem.setCcliCustomArrangement(cursor.getInt(cursor.getColumnIndexOrThrow("ccli_custom_arrangement")));
        planItem.setDomId(cursor.getString(cursor.getColumnIndexOrThrow("dom_id")));
        return planItem;
    }


    /**
     * Counts non-deleted items of a plan at one exact sequence; returns 0 when moveCursorToFirst
     * reports no row.
     */
    private int countPlanItemsAtSequence(int planId, int sequence, Context context) {
        String[] projection = new String[] { "count(*) AS count"};
        String where = "plan_id=? AND sequence=? AND deleted_ind='N'";
        String[] whereArgs = new String[]{Integer.toString(planId), Integer.toString(sequence) };
        Cursor cursor = context.getContentResolver().query(PlanItems.CONTENT_URI, projection, where, whereArgs, null);
        int count = 0;
        if (moveCursorToFirst(cursor)) {
            count = cursor.getInt(0);
        }
        closeCursor(cursor);
        return count;
    }

    /**
     * Converts a PlanItem into column values; with includeIds false, plan_id and id are left out,
     * though every call in this class passes true.
     */
    private ContentValues planItemValues(PlanItem planItem, boolean includeIds) {
        ContentValues planItemValues = new ContentValues();
        if (includeIds) {
            planItemValues.put("plan_id", planItem.getPlanId());
            planItemValues.put("id", planItem.getId());
        }
        planItemValues.put("length_formatted", planItem.getLengthFormatted());
        planItemValues.put("item_type", planItem.getItemType());
        planItemValues.put("key_name", planItem.getKeyName());
        planItemValues.put("sequence", planItem.getSequence());
        planItemValues.put("arrangement_sequence_to_s", planItem.getArrangmentSequenceToS());
        planItemValues.put("description", planItem.getDescription());
        planItemValues.put("title", planItem.getTitle());
        planItemValues.put("music_stand_attachment_id", planItem.getMusicStandAttachmentId());
        planItemValues.put("song_id", planItem.getSongId());
        planItemValues.put("arrangement_id", planItem.getArrangementId());
        planItemValues.put("is_post_service", planItem.isPostService());
        planItemValues.put("comments_count", planItem.getCommentsCount());
        planItemValues.put("is_header", planItem.isHeader());
        planItemValues.put("key_id", planItem.getKeyId());
        planItemValues.put("ccli_recorded", planItem.getCcliRecorded());
        planItemValues.put("length", planItem.getLength());
        planItemValues.put("ccli_print_single", planItem.getCcliPrintSingle());
        planItemValues.put("ccli_print_collected", planItem.getCcliPrintCollected());
        planItemValues.put("is_preservice", planItem.isPreservice());
        planItemValues.put("detail", planItem.getDetail());
        planItemValues.put("ccli_screen", planItem.getCcliScreen());
        planItemValues.put("ccli_custom_arrangement", planItem.getCcliCustomArrangement());
        planItemValues.put("dom_id", planItem.getDomId());
        planItemValues.put("selected_layout_id", planItem.getSelectedLayoutId());
        // Every saved row is written as not deleted, which is how savePlanItemsForPlan restores
        // the items it receives after marking the whole plan deleted.
        planItemValues.put("deleted_ind", "N");
        return planItemValues;
    }

    // called during a delete operation to recalculate the sequences
    private int renumberPlanItemsExcluding(int planId, int planItemId, ArrayList<ContentProviderOperation> operations, Context context) {
        int count = 0;
        String where = "plan_id=? AND id!=? AND deleted_ind='N'";
        String[] whereArgs = new String[]{Integer.toString(planId), Integer.toString(planItemId) };
        String sortOrder = "sequence ASC";
        Cursor cursor = context.getContentResolver().query(PlanItems.CONTENT_URI, PlanItems.PROJECTION, where, whereArgs, sortOrder);
        boolean moved = moveCursorToFirst(cursor);
        if (moved) {
            count = cursor.getCount();
            int newSequence = 1;
            while (!cursor.isAfterLast()) {
                PlanItem planItem = planItemFromCursor(cursor);
                // Each update targets the row by id alone, which is enough because the cursor rows
                // come from one plan.
                String whereStr = "id=?";
                String[] whereVals = new String[]{Integer.toString(planItem.getId())};
                ContentValues planItemValues = new ContentValues();
                planItemValues.put("sequence", newSequence);
                addUpdateOperation(operations, PlanItems.CONTENT_URI, whereStr,
                        whereVals, planItemValues);
                cursor.moveToNext();
                // The counter advances once per row, so existing gaps or duplicate sequences are
                // also flattened into a run starting at 1.
                newSequence++;
            }
        }
        closeCursor(cursor);
        return count;
    }

    // called when something is inserted between two existing sequences
    private int shiftSequences(int planId, int sequence, ArrayList<ContentProviderOperation> operations, Context context) {
        int count = 0;
        String where = "plan_id=? AND sequence>=? AND deleted_ind='N'";
        String[] whereArgs = new String[]{Integer.toString(planId), Integer.toString(sequence) };
        String sortOrder = "sequence ASC";
        Cursor cursor = context.getContentResolver().query(PlanItems.CONTENT_URI, PlanItems.PROJECTION, where, whereArgs, sortOrder);
        boolean moved = moveCursorToFirst(cursor);
        if (moved) {
            count = cursor.getCount();
            int newSequence = sequence + 1;
            while (!cursor.isAfterLast()) {
                PlanItem planItem = planItemFromCursor(cursor);
                String whereStr = "id=?";
                String[] whereVals = new String[]{Integer.toString(planItem.getId())};
                ContentValues planItemValues = new ContentValues();
                planItemValues.put("sequence", newSequence);
                addUpdateOperation(operations, PlanItems.CONTENT_URI, whereStr,
                        whereVals, planItemValues);
                cursor.moveToNext();
                newSequence++;
            }
        }
        closeCursor(cursor);
        return count;
    }

    // called when an existing plan item takes a sequence already in use by another one
    private int shiftSequencesExcluding(int planId, int sequence, int planItemId, ArrayList<ContentProviderOperation> operations, Context context) {
        int count = 0;
        String where = "plan_id=? AND sequence>=? AND id!=? AND deleted_ind='N'";
        String[] whereArgs = new String[]{Integer.toString(planId), Integer.toString(sequence), Integer.toString(planItemId) };
        String sortOrder = "sequence ASC";
        Cursor cursor = context.getContentResolver().query(PlanItems.CONTENT_URI, PlanItems.PROJECTION, where, whereArgs, sortOrder);
        boolean moved = moveCursorToFirst(cursor);
        if (moved) {
            count = cursor.getCount();
            int newSequence = sequence + 1;
            while (!cursor.isAfterLast()) {
                PlanItem planItem = planItemFromCursor(cursor);
                String whereStr = "id=?";
                String[] whereVals = new String[]{Integer.toString(planItem.getId())};
                ContentValues planItemValues = new ContentValues();
                planItemValues.put("sequence", newSequence);
                addUpdateOperation(operations, PlanItems.CONTENT_URI, whereStr,
                        whereVals,  planItemValues);
                cursor.moveToNext();
                newSequence++;
            }
        }
        closeCursor(cursor);
        return count;
    }

    @Override
    public void savePlanItemsBatch(List<PlanItem> planItems, int organizationId, ArrayList<ContentProviderOperation> operations,
                                     Context context) {
        boolean localBatch = false;
        if (operations == null) {
            localBatch = true;
            operations = new ArrayList<ContentProviderOperation>();
        }
        // A null list writes nothing, but a locally built empty batch is still applied.
        if (planItems != null) {
            for (PlanItem planItem : planItems) {
                songsHelper.addSongOperations(planItem.getSong(), organizationId, operations, context);
                arrangementsHelper.saveBasicArrangement(planItem.getArrangement(), operations, context);
            }
        }
        if (localBatch) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            } catch (RemoteException re) {
                Log.e(TAG, "Error saving plan items song info", re);
            } catch (OperationApplicationException oae) {
                Log.e(TAG, "Error saving plan items song info", oae);
            }
        }
    }

    // saves the attachments of the plan item and of its medias, then links them to the plan item
    private void saveItemAttachments(PlanItem planItem, ArrayList<ContentProviderOperation> operations, Context context) {
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        attachments.addAll(planItem.getAttachments());
        for (Media media : planItem.getMedias()) {
            attachments.addAll(media.getAttachments());
        }
        attachmentsHelper.saveAttachments(attachments, operations, context);
        saveAttachmentLinks(attachments, planItem.getId(), operations, context);
    }

    /**
     * Delete-then-insert replaces the item's link rows, so links to attachments absent from the
     * list are dropped.
     */
    private void saveAttachmentLinks(List<Attachment> attachments, int planItemId, ArrayList<ContentProviderOperation> operations, Context context) {
        String where = "plan_item_id=?";
        String[] whereArgs = new String[]{Integer.toString(planItemId)};
        // The delete is queued even when the list is null or empty, which leaves the item with no
        // link rows.
        addDeleteOperation(operations, PlanItemAttachments.CONTENT_URI, where, whereArgs);
        if (attachments != null && attachments.size() > 0) {
            for (Attachment attachment : attachments) {
                // attachments linked to the item itself get no link row
                if (!attachment.getLinkedObjectType().equals("Item")) {
                    ContentValues planItemAttachmentValues = new ContentValues();
                    planItemAttachmentValues.put("plan_item_id", planItemId);
                    planItemAttachmentValues.put("attachment_id", attachment.getId());
                    addInsertOperation(operations, PlanItemAttachments.CONTENT_URI, planItemAttachmentValues);
                };
            }
        }
    }

    /**
     * Queues the song, arrangement, key, notes, times and medias of one item; notes, times and
     * medias are keyed by the plan item id passed here.
     */
    private void savePlanItemChildren(PlanItem planItem, int organizationId, ArrayList<ContentProviderOperation> operations, Context context) {
        songsHelper.addSongOperations(planItem.getSong(), organizationId, operations, context);
        arrangementsHelper.saveBasicArrangement(planItem.getArrangement(), operations, context);
        keysHelper.queueKeyOperation(planItem.getKey(), operations, context);
        planItemNotesHelper.savePlanItemNotes(planItem.getPlanItemNotes(), planItem.getId(), operations, context);
        planItemTimesHelper.savePlanItemTimeBatch(planItem.getPlanItemTimes(), planItem.getId(), operations, context);
        planItemMediasHelper.saveMedias(planItem.getMedias(), planItem.getId(), organizationId, operations, context);
    }

    /**
     * The four attachment fetchers build the same loader and differ only in the linked object type
     * string passed to it: "Song", "Arrangement", "Key" or "Item".
     */
    @Override
    public Loader<List<Attachment>> fetchSongAttachments(int serviceTypeId, int planId, int linkedObjectId, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, Context context) {
        return new PlanItemRelatedAttachmentsLoader(context, serviceTypeId, planId, linkedObjectId, "Song", serviceTypesDataHelper, plansDataHelper, attachmentsHelper);
    }

    @Override
    public Loader<List<Attachment>> fetchArrangementAttachments(int serviceTypeId, int planId, int linkedObjectId, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, Context context) {
        return new PlanItemRelatedAttachmentsLoader(context, serviceTypeId, planId, linkedObjectId, "Arrangement", serviceTypesDataHelper, plansDataHelper, attachmentsHelper);
    }

    @Override
    public Loader<List<Attachment>> fetchKeyAttachments(int serviceTypeId, int planId, int linkedObjectId, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, Context context) {
        return new PlanItemRelatedAttachmentsLoader(context, serviceTypeId, planId, linkedObjectId, "Key", serviceTypesDataHelper, plansDataHelper, attachmentsHelper);
    }

    @Override
    public Loader<List<Attachment>> fetchPlanItemAttachments(int serviceTypeId, int planId, int linkedObjectId, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, Context context) {
        return new PlanItemRelatedAttachmentsLoader(context, serviceTypeId, planId, linkedObjectId, "Item", serviceTypesDataHelper, plansDataHelper, attachmentsHelper);
    }

    /**
     * Loads attachments by a list of ids, through the attachments helper, instead of by linked
     * object.
     */
    @Override
    public Loader<List<Attachment>> fetchAttachmentsByIds(List<Integer> attachmentIds, Context context) {
        return new PlanItemMediaAttachmentsLoader(context, attachmentIds, attachmentsHelper);
    }

    @Override
    public Loader<List<PlanItem>> fetchPlanItems(int planId, boolean includeNotes, Context context) {
        // The loader receives this helper so it can call back into the getters of this class.
        return new PlanItemsWithDetailLoader(context, planId, includeNotes, this);
    }

    @Override
    public Loader<PlanItem> fetchPlanItem(int planItemId, Context context) {
        return new PlanItemLoader(context, planItemId, this, arrangementsHelper, keysHelper, songsHelper, planItemMediasHelper, mediasHelper, planItemNotesHelper, planItemTimesHelper);
    }

    @Override
    public PlanItem getPlanItem(int planItemId, Context context) {
        String where = "id=?";
        String[] whereArgs = new String[]{Integer.toString(planItemId)};
        // With at most one row expected per id, the sort order has no effect on the result.
        String sortOrder = "sequence ASC";
        Cursor cursor = context.getContentResolver().query(PlanItems.CONTENT_URI, PlanItems.PROJECTION, where, whereArgs, sortOrder);
        boolean moved = moveCursorToFirst(cursor);
        PlanItem planItem = null;
        if (moved) {
            planItem = planItemFromCursor(cursor);
        }
        closeCursor(cursor);
        return planItem;
    }

    @Override
    public Loader<Integer> fetchPlanItemCount(int planId, Context context) {
        return new PlanItemsAttachmentsCountLoader(context, planId, this, attachmentsHelper);
    }

    @Override
    public Loader<Map<Integer,Map<Integer,PlanItemTime>>> fetchPlanItemTimesByPlanItemId(int planId, Context context) {
        return new PlanItemTimesByPlanItemIdLoader(context, planId, this, planItemTimesHelper);
    }

    @Override
    public int countPlanItems(int planItemId, Context context) {
        String[] projection = new String[] { "count(*) AS count"};
        String where = "id=?";
        String[] whereArgs = new String[]{Integer.toString(planItemId)};
        Cursor cursor = context.getContentResolver().query(PlanItems.CONTENT_URI, projection, where, whereArgs, null);
        int count = 0;
        if (moveCursorToFirst(cursor)) {
            count = cursor.getInt(0);
        }
        closeCursor(cursor);
        return count;
    }

    @Override
    public int countPlanItemsByType(int planId, Context context) {
        String[] projection = new String[] { "count(*) AS count"};
        String where = "plan_id=? AND deleted_ind='N'";
        String[] whereArgs = new String[]{Integer.toString(planId) };
        Cursor cursor = context.getContentResolver().query(PlanItems.CONTENT_URI, projection, where, whereArgs, null);
        int count = 0;
        if (moveCursorToFirst(cursor)) {
            count = cursor.getInt(0);
        }
        closeCursor(cursor);
        return count;
    }

    @Override
    public void savePlanItemsForPlan(List<PlanItem> planItems, int planId, int serviceTypeId, int organizationId, ArrayList<ContentProviderOperation> operations,
                                     ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, boolean downloadAttachments,
                                     boolean downloadMediAndNotes, Context context) {
        boolean localBatch = false;
        if (operations == null) {
            localBatch = true;
            operations = new ArrayList<ContentProviderOperation>();
        };
        // A null list changes nothing, but a non-null empty list still marks every item of the
        // plan as deleted.
        if (planItems != null) {
            // The service type and plan operations are queued ahead of the item rows in the same
            // batch.
            serviceTypesDataHelper.appendServiceTypeIdOperations(serviceTypeId, organizationId, operations, context);
            plansDataHelper.addPlanOperations(planId, serviceTypeId, operations, context);
            String planItemDeleteWhere = "plan_id=? AND deleted_ind='N'";
            String[] planItemDeleteWhereArgs = new String[]{Integer.toString(planId) };
            ContentValues v = new ContentValues();
            v.put("deleted_ind", "Y");
            // This mark must come before the per-item writes in the list; placed after them, it
            // would also hide the items just saved.
            addUpdateOperation(operations, PlanItems.CONTENT_URI, planItemDeleteWhere, planItemDeleteWhereArgs, v);
            for (PlanItem planItem : planItems) {
                ContentValues planItemValues = planItemValues(planItem, true);
                planItemValues.put("plan_items.insert_if_needed_key", true);
                String where = "plan_id=? AND id=?";
                String[] whereArgs = new String[]{Integer.toString(planItem.getPlanId()), Integer.toString(planItem.getId())};
                // Sequences are written as given, with no shifting, because the whole plan's list
                // is replaced at once.
                addUpdateOperation(operations, PCOContentProvider.PlanItems.CONTENT_URI, where, whereArgs, planItemValues);
                // Both download flags gate extra writes; with both false, only the plan item rows
                // themselves are saved.
                if(downloadAttachments) {
                    saveItemAttachments(planItem, operations, context);
                }
                if(downloadMediAndNotes) {
                    savePlanItemChildren(planItem, organizationId, operations, context);
                }
            }
        }
        if (localBatch) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            } catch (RemoteException re) {
                Log.e(TAG, "Error saving plan items", re);
            } catch (OperationApplicationException oae) {
                Log.e(TAG, "Error saving plan items", oae);
            }
        }
    }
}
