/*
 * Declares the attachment storage operations: list, count and CursorLoader queries for attachments
 * tied to a linked object id and type or to a plan item, conversion of one cursor row into an
 * Attachment, and deletes and saves. The bulk write methods take a list of
 * ContentProviderOperation that other writes may share.
 */
package com.elrinix.pco.content.attachments;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.Loader;

import com.elrinix.pco.models.Attachment;

import java.util.ArrayList;
import java.util.List;

public interface AttachmentsDataHelper {

    List<Attachment> getAttachments(int linkedObjectId, String linkedObjectType, Context context);

    Attachment createAttachmentFromCursor(Cursor cursor);

    Loader<Cursor> getAttachmentCountLoader(int linkedObjectId, String linkedObjectType, Context context);

    int getPlanItemAttachmentCount(int planItemID, Context context);

    int getAttachmentCount(int linkedObjectId, String linkedObjectType, Context context);

    List<Attachment> getPlanItemAttachments(int planItemID, Context context);

    Loader<Cursor> getAttachmentsLoader(int linkedObjectId, String linkedObjectType, Context context);

    /**
     * Takes an ops list, as replaceAttachments and saveAttachments do, so a caller can gather this
     * change with others in one batch.
     */
    void deleteAttachments(int linkedObjectId, String linkedObjectType, ArrayList<ContentProviderOperation> ops, Context context);

    void deleteAttachment(String attachmentID, Context context);

    void replaceAttachments(List<Attachment> attachments, int linkedObjectId, String linkedObjectType, ArrayList<ContentProviderOperation> ops, Context context);

    public void saveAttachment(Attachment attachment, Context context);

    public void saveAttachments(List<Attachment> attachments, ArrayList<ContentProviderOperation> ops, Context context);

}
