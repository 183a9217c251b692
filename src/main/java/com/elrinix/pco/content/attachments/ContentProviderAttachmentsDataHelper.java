/*
 * Stores attachment records through the app's content provider and reads them back, by linked
 * object id and type or by plan item id. Reads use ContentResolver queries or CursorLoaders and
 * turn rows into Attachment objects with createAttachmentFromCursor; the linked-object queries
 * skip rows whose deleted_ind is 'Y'. Deletes are updates that set deleted_ind to 'Y', and saves
 * are updates by id whose values, built by toContentValues, reset deleted_ind to 'N'. The bulk
 * write methods either append to a caller's operation list or, when given null, build and apply
 * their own batch.
 */
package com.elrinix.pco.content.attachments;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.Attachment;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderAttachmentsDataHelper extends BaseContentProviderDataHelper implements AttachmentsDataHelper {

    /**
     * Log tag, the fully qualified class name, used for each batch failure logged below.
     */
    private final static  String TAG = ContentProviderAttachmentsDataHelper.class.getName();

    /**
     * Maps each stored Attachment field to its column; includeIdField adds the id column, and
     * every caller in this class passes true.
     */
    private ContentValues toContentValues(Attachment attachment, boolean includeIdField) {
        ContentValues cvs = new ContentValues();

        if (includeIdField) {
            cvs.put("id", attachment.getId());
        }

        cvs.put("attachment_type", attachment.getAttachmentType());
        cvs.put("filename", attachment.getFilename());
        cvs.put("display_name", attachment.getDisplayName());
        cvs.put("url", attachment.getUrl());
        // Booleans go in as Boolean values; createAttachmentFromCursor reads them back with getInt
        // and treats any nonzero value as true.
        cvs.put("streamable", attachment.isStreamable());
        cvs.put("web_streamable", attachment.isWebStreamable());
        cvs.put("downloadable", attachment.isDownloadable());
        cvs.put("allow_mp3_download", attachment.isAllowMp3Download());
        cvs.put("created_at", attachment.getCreatedAt());
        cvs.put("created_by_id", attachment.getCreatedById());
        cvs.put("updated_at", attachment.getUpdatedAt());
        cvs.put("content_type", attachment.getContentType());
        cvs.put("secure_link", attachment.getSecureLink());
        cvs.put("size", attachment.getSize());
        cvs.put("linked_object_id", attachment.getLinkedObjectId());
        cvs.put("linked_object_type", attachment.getLinkedObjectType());
        cvs.put("comma_separated_page_order", attachment.getCommaSeparatedPageOrder());
        cvs.put("comma_separated_attachment_type_ids", attachment.getCommaSeparatedAttachmentTypeIds());
        cvs.put("remote_link", attachment.getRemoteLink());
        cvs.put("offset_x", attachment.getOffsetX());
        cvs.put("offset_y", attachment.getOffsetY());
        cvs.put("zoom", attachment.getZoom());
        cvs.put("annotation_user_id", attachment.getAnnotationUserId());
        cvs.put("api_link", attachment.getApiLink());
        cvs.put("has_preview", attachment.isHasPreview());
        // deleted_ind is forced to 'N', so any save through these values makes the row live again;
        // this is what lets replaceAttachments revive rows it tombstoned earlier in the same
        // batch.
        cvs.put("deleted_ind", "N");

        return cvs;
    }

    @Override
    public List<Attachment> getAttachments(int linkedObjectId, String linkedObjectType, Context context) {
        // Only live rows of the given object match; sorting on LOWER(display_name) makes the order
        // case-insensitive, so 'apple' comes before 'Banana'.
        String selection = "linked_object_id=? AND linked_object_type=? AND deleted_ind='N'";
        String[] arguments = {Integer.toString(linkedObjectId), linkedObjectType};
        String orderBy = "LOWER(display_name) ASC";
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Attachments.CONTENT_URI, PCOContentProvider.Attachments.PROJECTION, selection, arguments, orderBy);
        // Stays null when the query returns no rows, so callers get null rather than an empty
        // list.
        List<Attachment> attachments = null;
        if (moveCursorToFirst(cursor)) {
            attachments = new ArrayList<Attachment>();
            while (!cursor.isAfterLast()) {
                Attachment attachment = createAttachmentFromCursor(cursor);
                attachments.add(attachment);
                cursor.moveToNext();
            }
        }
        // Closed on every path, whether or not any rows were read.
        closeCursor(cursor);
        return attachments;
    }


    @Override
    public Loader<Cursor> getAttachmentCountLoader(int linkedObjectId, String linkedObjectType, Context context) {
        // The count(*) projection makes the loader deliver a single row whose only column holds
        // the number of live attachments.
        String[] projection = { "count(*) AS count" };
        String selection = "linked_object_id=? AND linked_object_type=? AND deleted_ind='N'";
        String[] arguments = {Integer.toString(linkedObjectId), linkedObjectType};
        return new CursorLoader(context, PCOContentProvider.Attachments.CONTENT_URI, projection, selection, arguments, null);
    }

    @Override
    public int getPlanItemAttachmentCount(int planItemId, Context context) {
        int count = 0;
        String[] arguments = {Integer.toString(planItemId)};
        // The plan item id is passed only as a selection argument with a null selection, so the
        // PlanItemAttachments URI's query decides how it is applied.
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.PlanItemAttachments.CONTENT_URI, null, null, arguments, null);
        if(moveCursorToFirst(cursor)){
            // The result is the number of rows returned, not a count(*) value; 0 is returned when
            // there are no rows.
            count = cursor.getCount();
        }
        closeCursor(cursor);
        return count;
    }

    @Override
    public int getAttachmentCount(int linkedObjectId, String linkedObjectType, Context context) {
        int count = 0;
        String[] projection = {"count(*) AS count"};
        String selection = "linked_object_id=? AND linked_object_type=? AND deleted_ind='N'";
        String[] arguments = {Integer.toString(linkedObjectId), linkedObjectType};
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.Attachments.CONTENT_URI, projection, selection, arguments, null);
        if(moveCursorToFirst(cursor)){
            // Column 0 holds the count(*) value, for example 3 when three live rows match;
            // tombstoned rows are excluded by the selection.
            count = cursor.getInt(0);
        }
        closeCursor(cursor);
        return count;
    }

    @Override
    public List<Attachment> getPlanItemAttachments(int planItemId, Context context) {
        // Null when no rows come back, matching getAttachments.
        List<Attachment> attachments = null;
        String[] arguments = {Integer.toString(planItemId)};
        // A null projection requests all columns, which createAttachmentFromCursor needs because
        // it looks each one up by name. No deleted_ind filter is applied here.
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.PlanItemAttachments.CONTENT_URI, null, null, arguments, null);
        if (moveCursorToFirst(cursor)) {
            attachments = new ArrayList<Attachment>();
            while (!cursor.isAfterLast()) {
                Attachment attachment = createAttachmentFromCursor(cursor);
                attachments.add(attachment);
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);
        return attachments;
    }

    @Override
    public Loader<Cursor> getAttachmentsLoader(int linkedObjectId, String linkedObjectType, Context context) {
        String selection = "linked_object_id=? AND linked_object_type=? AND deleted_ind='N'";
        String[] arguments = {Integer.toString(linkedObjectId), linkedObjectType};
        String orderBy = "LOWER(display_name) ASC";
        // Same selection and case-insensitive order as getAttachments, but run by a CursorLoader
        // instead of a direct query.
        return new CursorLoader(context, PCOContentProvider.Attachments.CONTENT_URI, PCOContentProvider.Attachments.PROJECTION, selection, arguments, orderBy);
    }

    @Override
    public void deleteAttachments(int linkedObjectId, String linkedObjectType, ArrayList<ContentProviderOperation> ops, Context context) {
        // True only when the caller passed no list, meaning this call owns the batch and must
        // apply it.
        boolean doApply = false;

        if (ops == null) {
            doApply = true;
            ops = new ArrayList<ContentProviderOperation>();
        }

        // logically delete items
        String selection = "linked_object_id=? AND linked_object_type=? AND deleted_ind='N'";
        String[] arguments = {Integer.toString(linkedObjectId), linkedObjectType};
        ContentValues cvs = new ContentValues();
        cvs.put("deleted_ind", "Y");
        // One update covers every live attachment of the object; the rows stay in the table with
        // deleted_ind 'Y'.
        addUpdateOperation(ops, PCOContentProvider.Attachments.CONTENT_URI, selection, arguments, cvs);

        // With a caller-supplied list nothing is applied here, and the caller must run applyBatch.
        // Failures are only logged, so callers are not told the delete failed.
        if (doApply) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException re) {
                Log.e(TAG, "Error (logically) deleting attachments", re);
            } catch (OperationApplicationException oae) {
                Log.e(TAG, "Error (logically) deleting attachments", oae);
            }
        }
    }

    @Override
    public void deleteAttachment(String attachmentId, Context context) {
        // Always builds and applies its own one-operation batch straight away, unlike the bulk
        // methods.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // tombstone delete item from local db
        String selection = "id=? AND deleted_ind='N'";
        // Matching only live rows means a repeated call on the same id updates no rows.
        String[] arguments = {attachmentId};
        ContentValues cvs = new ContentValues();
        cvs.put("deleted_ind", "Y");
        addUpdateOperation(ops, PCOContentProvider.Attachments.CONTENT_URI, selection, arguments, cvs);

        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
        } catch (RemoteException re) {
            Log.e(TAG, "Error (logically) deleting attachment", re);
        } catch (OperationApplicationException oae) {
            Log.e(TAG, "Error (logically) deleting attachment", oae);
        }

    }

    @Override
    public void replaceAttachments(List<Attachment> attachments, int linkedObjectId, String linkedObjectType, ArrayList<ContentProviderOperation> ops, Context context) {
        // A null list leaves existing attachments untouched, while an empty list tombstones them
        // all and saves nothing.
        if (attachments != null) {
            boolean doApply = false;

            // Passing this list on to deleteAttachments keeps the tombstone update in the same
            // batch, queued before the saves, instead of applied alone.
            if (ops == null) {
                doApply = true;
                ops = new ArrayList<ContentProviderOperation>();
            }

            // logically delete the existing items
            deleteAttachments(linkedObjectId, linkedObjectType, ops, context);

            // insert or overwrite the given attachments
            for (Attachment attachment : attachments) {
                // Order matters: the tombstone update is already queued, so each update by id
                // below sets deleted_ind back to 'N'. With existing A and B and a new list [B, C],
                // A ends 'Y' while B and C end 'N'. Attachments with a null id are skipped and
                // stay deleted.
                if (attachment.getId() != null) {
                    ContentValues cvs = toContentValues(attachment, true);
                    // Extra entry sent with the column values to the provider for this update by
                    // id; saveAttachment and saveAttachments set it the same way.
                    cvs.put("attachments.insert_if_needed_key", true);
                    String selection = "id=?";
                    String[] attachmentIdArg = {attachment.getId()};
                    addUpdateOperation(ops, PCOContentProvider.Attachments.CONTENT_URI, selection, attachmentIdArg, cvs);
                }
            }

            // Applied only when this call built the list; otherwise the caller applies the delete
            // and the saves together.
            if (doApply) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
                } catch (RemoteException re) {
                    Log.e(TAG, "Error saving attachments", re);
                } catch (OperationApplicationException oae) {
                    Log.e(TAG, "Error saving attachments", oae);
                }
            }
        }
    }

    @Override
    public void saveAttachment(Attachment attachment, Context context) {
        // A null attachment is ignored; otherwise one update by id is applied at once in its own
        // batch.
        if (attachment != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ContentValues cvs = toContentValues(attachment, true);
            cvs.put("attachments.insert_if_needed_key", true);
            String selection = "id=?";
            String[] attachmentIdArg = {attachment.getId()};
            addUpdateOperation(ops, PCOContentProvider.Attachments.CONTENT_URI, selection, attachmentIdArg, cvs);

            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException re) {
                Log.e(TAG, "Error saving attachment", re);
            } catch (OperationApplicationException oae) {
                Log.e(TAG, "Error saving attachment", oae);
            }
        }
    }

    @Override
    public void saveAttachments(List<Attachment> attachments, ArrayList<ContentProviderOperation> ops, Context context) {
        // Null or empty lists return before any batch is built or applied.
        if (attachments != null && attachments.size() > 0) {
            boolean doApply = false;

            if (ops == null) {
                doApply = true;
                ops = new ArrayList<ContentProviderOperation>();
            }

            for (Attachment attachment : attachments) {
                // Entries without an id are skipped, since each update selects its row by id.
                if (attachment.getId() != null) {
                    ContentValues cvs = toContentValues(attachment, true);
                    cvs.put("attachments.insert_if_needed_key", true);
                    String selection = "id=?";
                    String[] attachmentIdArg = {attachment.getId()};
                    addUpdateOperation(ops, PCOContentProvider.Attachments.CONTENT_URI, selection, attachmentIdArg, cvs);
                }
            }

            // Runs only for a list built here; failures are logged and not rethrown.
            if (doApply) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
                } catch (RemoteException re) {
                    Log.e(TAG, "Error saving attachments", re);
                } catch (OperationApplicationException oae) {
                    Log.e(TAG, "Error saving attachments", oae);
                }
            }
        }
    }

    @Override
    public Attachment createAttachmentFromCursor(Cursor cursor) {
        // Reads the cursor's current row without moving it, so callers step the cursor themselves.
        // Each column is looked up by name with getColumnIndexOrThrow, which throws
        // IllegalArgumentException if the projection lacks it.
        Attachment attachment = new Attachment();
        attachment.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
        attachment.setAttachmentType(cursor.getString(cursor.getColumnIndexOrThrow("attachment_type")));
        attachment.setFilename(cursor.getString(cursor.getColumnIndexOrThrow("filename")));
        attachment.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
        attachment.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
        // Integer flags map to booleans: 0 is false and any other value is true.
        attachment.setStreamable((cursor.getInt(cursor.getColumnIndexOrThrow("streamable")) == 0 ? false : true));
        attachment.setWebStreamable((cursor.getInt(cursor.getColumnIndexOrThrow("web_streamable")) == 0 ? false : true));
        attachment.setDownloadable((cursor.getInt(cursor.getColumnIndexOrThrow("downloadable")) == 0 ? false : true));
        attachment.setAllowMp3Download((cursor.getInt(cursor.getColumnIndexOrThrow("allow_mp3_download")) == 0 ? false : true));
        attachment.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
        // Read with getInt, so a null column value becomes 0.
        attachment.setCreatedById(cursor.getInt(cursor.getColumnIndexOrThrow("created_by_id")));
        attachment.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));
        attachment.setContentType(cursor.getString(cursor.getColumnIndexOrThrow("content_type")));
        attachment.setSecureLink(cursor.getString(cursor.getColumnIndexOrThrow("secure_link")));
        attachment.setSize(cursor.getInt(cursor.getColumnIndexOrThrow("size")));
        attachment.setLinkedObjectId(cursor.getInt(cursor.getColumnIndexOrThrow("linked_object_id")));
        attachment.setLinkedObjectType(cursor.getString(cursor.getColumnIndexOrThrow("linked_object_type")));
        attachment.setCommaSeparatedPageOrder(cursor.getString(cursor.getColumnIndexOrThrow("comma_separated_page_order")));
        attachment.setCommaSeparatedAttachmentTypeIds(cursor.getString(cursor.getColumnIndexOrThrow("comma_separated_attachment_type_ids")));
        attachment.setRemoteLink(cursor.getString(cursor.getColumnIndexOrThrow("remote_link")));
        attachment.setOffsetX(cursor.getFloat(cursor.getColumnIndexOrThrow("offset_x")));
        attachment.setOffsetY(cursor.getFloat(cursor.getColumnIndexOrThrow("offset_y")));
        attachment.setZoom(cursor.getFloat(cursor.getColumnIndexOrThrow("zoom")));
        attachment.setAnnotationUserId(cursor.getInt(cursor.getColumnIndexOrThrow("annotation_user_id")));
        attachment.setApiLink(cursor.getString(cursor.getColumnIndexOrThrow("api_link")));
        attachment.setHasPreview((cursor.getInt(cursor.getColumnIndexOrThrow("has_preview")) == 0 ? false : true));
        return attachment;
    }

}
