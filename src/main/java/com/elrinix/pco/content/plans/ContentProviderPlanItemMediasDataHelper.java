/*
 * Keeps the ordered list of media attached to a plan item in a join table, through the content
 * provider. Saving first updates each media record through the injected media helper. It then
 * soft-deletes the item's existing join rows and upserts one row per list position. Reading
 * returns the media ids of the item's live join rows. As in the other helpers, a batch is created
 * and applied here only when the caller passes none.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.models.media.Media;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderPlanItemMediasDataHelper extends BaseContentProviderDataHelper implements PlanItemMediasDataHelper {

    private static final String TAG = ContentProviderPlanItemMediasDataHelper.class
            .getName();

    /**
     * Injected through the constructor and used only to update each media record during
     * `saveMedias`.
     */
    private MediasDataHelper mediasDataHelper;

    public ContentProviderPlanItemMediasDataHelper(
            MediasDataHelper mediasDataHelper
    ) {
        this.mediasDataHelper = mediasDataHelper;
    }

    /**
     * `i` becomes the `sequence` column, which records the media's position in the list.
     */
    private ContentValues createPlanItemMediaValues(Media media, int planItemId, int i) {

        ContentValues values = new ContentValues();

        values.put("plan_item_id", planItemId);
        values.put("media_id", media.getId());
        values.put("sequence", i);
        values.put("deleted_ind", "N");

        return values;
    }

    @Override
    public void saveMedias(
            List<Media> medias,
            int planItemId,
            int organizationId,
            ArrayList<ContentProviderOperation> ops,
            Context context
    ) {

        // Null returns without changes. An empty list still marks every join row of the item
        // deleted.
        if (medias == null) {
            return;
        }

        boolean batchStartedInMethod = false;
        if (ops == null) {
            ops = new ArrayList<ContentProviderOperation>();
            batchStartedInMethod = true;
        }

        String[] selArgs = {Integer.toString(planItemId)};
        ContentValues planItemMediasOldRecordsDeletedValues = new ContentValues();
        planItemMediasOldRecordsDeletedValues.put("deleted_ind",
                "Y");

        // mark existing medias deleted
        addUpdateOperation(ops, PCOContentProvider.PlanItemMedias.CONTENT_URI,
                "plan_item_id=?", selArgs,
                planItemMediasOldRecordsDeletedValues);

        // Join rows are keyed by (plan_item_id, sequence) rather than by media id, so a reorder
        // rewrites which media sits in each slot. Example: [M7, M9] stores slot 0 = 7 and slot 1 =
        // 9. A later save of [M9] updates slot 0 to 9, and slot 1 stays marked 'Y'.
        int i = 0;
        for (Media media : medias) {

            // This call takes no ops list, so whatever it writes is not part of this batch and is
            // not undone if the batch fails.
            mediasDataHelper.updateMedia(media, organizationId, context);

            ContentValues planItemMediasValues = createPlanItemMediaValues(
                    media, planItemId, i);

            planItemMediasValues.put(
                    "plan_item_medias.insert_if_needed_key",
                    true);

            String[] mediaSelArgs = {Integer.toString(planItemId),
                    Integer.toString(i)};

            addUpdateOperation(ops, PCOContentProvider.PlanItemMedias.CONTENT_URI,
                    "plan_item_id=? AND "
                            + "sequence=?", mediaSelArgs,
                    planItemMediasValues);
            i++;
        }

        // As elsewhere, `applyBatch` failures are only logged.
        if (batchStartedInMethod) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving plan item medias", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving plan item medias", e);
            }
        }
    }

    @Override
    public List<Integer> getMediaIds(
            int planItemId,
            Context context
    ) {
        List<Integer> mediaIds = null;
        String[] selArgs = {Integer.toString(planItemId)};

        // No sort order is passed, so the returned ids are not explicitly ordered by `sequence`.
        Cursor mediaIdsCursor = context.getContentResolver().query(
                PCOContentProvider.PlanItemMedias.CONTENT_URI,
                PCOContentProvider.PlanItemMedias.PROJECTION,
                "plan_item_id=? AND deleted_ind='N'",
                selArgs,
                null
        );
        if (moveCursorToFirst(mediaIdsCursor)) {
            mediaIds = new ArrayList<Integer>();
            while (!mediaIdsCursor.isAfterLast()) {
                int mediaId = mediaIdsCursor.getInt(mediaIdsCursor.getColumnIndexOrThrow("media_id"));
                mediaIds.add(Integer.valueOf(mediaId));
                mediaIdsCursor.moveToNext();
            }
        }
        closeCursor(mediaIdsCursor);
        // Null when the item has no live media rows.
        return mediaIds;
    }

}
