/*
 * Reads and writes audio play list item rows through the app content provider, turning each row
 * into an AudioPlayListItem with a nested Attachment and back again. Rows belong to the current
 * person through playlist_owner_id and are soft-deleted through deleted_ind. replaceItems builds
 * one batch that first marks the plan's or section's rows deleted and then writes each incoming
 * item, which un-deletes the rows it matches. getItems reads the undeleted rows in sequence order,
 * adds the attachment cache state and filters them by viewability using the plan and its service
 * type. The loader factories give this helper to the loaders they build.
 */
package com.elrinix.pco.content.media;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.media.loaders.AudioPlayListLoader;
import com.elrinix.pco.content.media.loaders.AudioPlayListTitleLoader;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

public class ContentProviderAudioPlayListItemsContentProviderDataHelper extends BaseContentProviderDataHelper implements AudioPlayListItemsDataHelper {

    /**
     * Log tag for failures of the batch in replaceItems.
     */
    private static final String TAG4 = ContentProviderAudioPlayListItemsContentProviderDataHelper.class.getSimpleName();

    /**
     * Asked in getItems whether each attachment is cached, caching or queued, keyed by the
     * attachment's generated cache key.
     */
    private AudioAttachmentCache attachmentCache;
    /**
     * Gives the current person id, used as playlist_owner_id to scope replaceItems, getItems and
     * setSkipForAttachment.
     */
    private PeopleDataHelper peopleDataHelper;

    public ContentProviderAudioPlayListItemsContentProviderDataHelper(AudioAttachmentCache attachmentCache, PeopleDataHelper peopleDataHelper) {
        super();
        this.attachmentCache = attachmentCache;
        this.peopleDataHelper = peopleDataHelper;
    }

    /**
     * Reads the cursor's current row. getColumnIndexOrThrow throws if the projection lacks any
     * column read here, so callers must query with the full PROJECTION. Viewable and cache flags
     * are not stored and are set later by getItems.
     */
    private AudioPlayListItem cursorToItem(Cursor cursor) {
        AudioPlayListItem item = new AudioPlayListItem();
        item.setId(cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
        item.setPlayListId(cursor.getInt(cursor.getColumnIndexOrThrow("playlist_id")));
        item.setPlayListSectionId(cursor.getInt(cursor.getColumnIndexOrThrow("playlist_section_id")));
        item.setPlayListSectionName(cursor.getString(cursor.getColumnIndexOrThrow("playlist_section_name")));
        Attachment attachment = new Attachment();
        attachment.setId(cursor.getString(cursor.getColumnIndexOrThrow("attachment_id")));
        attachment.setAttachmentType(cursor.getString(cursor.getColumnIndexOrThrow("attachment_type")));
        attachment.setFilename(cursor.getString(cursor.getColumnIndexOrThrow("attachment_filename")));
        attachment.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("attachment_url")));
        // Booleans are stored as integers, and any nonzero value reads as true.
        attachment.setStreamable(cursor.getInt(cursor.getColumnIndexOrThrow("attachment_streamable")) != 0);
        attachment.setWebStreamable(cursor.getInt(cursor.getColumnIndexOrThrow("attachment_web_streamable")) != 0);
        attachment.setDownloadable(cursor.getInt(cursor.getColumnIndexOrThrow("attachment_downloadable")) != 0);
        attachment.setAllowMp3Download(cursor.getInt(cursor.getColumnIndexOrThrow("attachment_allow_mp3_download")) != 0);
        attachment.setContentType(cursor.getString(cursor.getColumnIndexOrThrow("attachment_content_type")));
        attachment.setSecureLink(cursor.getString(cursor.getColumnIndexOrThrow("attachment_secure_link")));
        attachment.setSize(cursor.getInt(cursor.getColumnIndexOrThrow("attachment_size")));
        attachment.setCommaSeparatedAttachmentTypeIds(cursor.getString(cursor.getColumnIndexOrThrow("comma_separated_attachment_type_ids")));
        attachment.setRemoteLink(cursor.getString(cursor.getColumnIndexOrThrow("attachment_remote_link")));
        attachment.setExpiresAt(cursor.getString(cursor.getColumnIndexOrThrow("attachment_expires_at")));
        attachment.setPartImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("attachment_part_image_url")));
        attachment.setApiLink(cursor.getString(cursor.getColumnIndexOrThrow("attachment_api_link")));
        attachment.setHasPreview(cursor.getInt(cursor.getColumnIndexOrThrow("attachment_has_preview")) != 0);
        attachment.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("attachment_updated_at")));
        item.setAttachment(attachment);
        item.setArrangementBpm(cursor.getFloat(cursor.getColumnIndexOrThrow("arrangement_bpm")));
        item.setSongKeyName(cursor.getString(cursor.getColumnIndexOrThrow("song_key_name")));
        item.setArtworkUrl(cursor.getString(cursor.getColumnIndexOrThrow("artwork_url")));
        item.setArrangementName(cursor.getString(cursor.getColumnIndexOrThrow("arrangement_name")));
        item.setSongName(cursor.getString(cursor.getColumnIndexOrThrow("song_name")));
        item.setSequence(cursor.getInt(cursor.getColumnIndexOrThrow("sequence")));
        item.setSectionSequence(cursor.getInt(cursor.getColumnIndexOrThrow("section_sequence")));
        item.setLoopStart(cursor.getInt(cursor.getColumnIndexOrThrow("loop_start")));
        item.setLoopEnd(cursor.getInt(cursor.getColumnIndexOrThrow("loop_end")));
        item.setSkip(cursor.getInt(cursor.getColumnIndexOrThrow("skip")) != 0);
        return item;
    }

    /**
     * An ownerId of -1 leaves playlist_owner_id out, so an update keeps the stored owner.
     * loop_start, loop_end and skip are never written here, so updates keep the loop points and
     * skip the user set, and replaceItems adds skip itself.
     */
    private ContentValues toContentValues(AudioPlayListItem item, int ownerId) {
        ContentValues values = new ContentValues();
        values.put("playlist_id", item.getPlayListId());
        values.put("playlist_section_id", item.getPlayListSectionId());
        values.put("playlist_section_name", item.getPlayListSectionName());
        if (ownerId != -1) {
            values.put("playlist_owner_id", ownerId);
        }
        // With no attachment, every attachment column is left out of the values.
        if (item.getAttachment() != null) {
            Attachment attachment= item.getAttachment();
            values.put("attachment_id", attachment.getId());
            values.put("attachment_type", attachment.getAttachmentType());
            values.put("attachment_filename", attachment.getFilename());
            values.put("attachment_url", attachment.getUrl());
            values.put("attachment_streamable", attachment.isStreamable());
            values.put("attachment_web_streamable", attachment.isWebStreamable());
            values.put("attachment_downloadable", attachment.isDownloadable());
            values.put("attachment_allow_mp3_download", attachment.isAllowMp3Download());
            values.put("attachment_content_type", attachment.getContentType());
            values.put("attachment_secure_link", attachment.getSecureLink());
            values.put("attachment_size", attachment.getSize());
            values.put("comma_separated_attachment_type_ids", attachment.getCommaSeparatedAttachmentTypeIds());
            values.put("attachment_remote_link", attachment.getRemoteLink());
            values.put("attachment_expires_at", attachment.getExpiresAt());
            values.put("attachment_part_image_url", attachment.getPartImageUrl());
            values.put("attachment_api_link", attachment.getApiLink());
            values.put("attachment_has_preview", attachment.isHasPreview());
            values.put("attachment_updated_at", attachment.getUpdatedAt());
        }
        values.put("arrangement_bpm", item.getArrangementBpm());
        values.put("song_key_name", item.getSongKeyName());
        values.put("artwork_url", item.getArtworkUrl());
        values.put("arrangement_name", item.getArrangementName());
        values.put("song_name", item.getSongName());
        values.put("sequence", item.getSequence());
        values.put("section_sequence", item.getSectionSequence());
        // Always 'N', so writing an item revives a row that an earlier operation in the same batch
        // marked deleted.
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * Gives the new loader this helper plus the plan and service type helpers that getItems needs.
     */
    @Override
    public Loader<List<AudioPlayListItem>> createItemsLoader(int planId, int sectionId, PlansDataHelper plansHelper, ServiceTypesDataHelper serviceTypesDataHelper, Context context) {
        return new AudioPlayListLoader(context, planId, sectionId, this, plansHelper, serviceTypesDataHelper);
    }

    /**
     * Changes only loop_start of the row with this _id, with no owner or deleted check. It returns
     * 0 when no row has that id.
     */
    @Override
    public int setLoopStart(int itemId, int loopStart, Context context) {
        String[] selectionArgs = { Integer.toString(itemId) };
        ContentValues values = new ContentValues();
        values.put("loop_start", loopStart);
        return context.getContentResolver().update(PCOContentProvider.AudioPlayListItems.CONTENT_URI, values, "_id=?", selectionArgs);
    }

    @Override
    public int setLoopEnd(int itemId, int loopEnd, Context context) {
        String[] selectionArgs = { Integer.toString(itemId) };
        ContentValues values = new ContentValues();
        values.put("loop_end", loopEnd);
        return context.getContentResolver().update(PCOContentProvider.AudioPlayListItems.CONTENT_URI, values, "_id=?", selectionArgs);
    }

    /**
     * Writes both loop points in one update, so they cannot end up half-applied the way two
     * separate setLoopStart and setLoopEnd calls can.
     */
    @Override
    public int updateLoopPoints(int itemId, int loopStart, int loopEnd, Context context) {
        String[] selectionArgs = { Integer.toString(itemId) };
        ContentValues values = new ContentValues();
        values.put("loop_start", loopStart);
        values.put("loop_end", loopEnd);
        return context.getContentResolver().update(PCOContentProvider.AudioPlayListItems.CONTENT_URI, values, "_id=?", selectionArgs);
    }

    /**
     * Matches every row of the current person with this attachment, across all plans and sections
     * and including deleted rows. The returned count can therefore be greater than 1.
     */
    @Override
    public int setSkipForAttachment(String attachmentId, boolean skip, Context context) {
        String[] selectionArgs = { Integer.toString(peopleDataHelper.getCurrentPersonId(context)), attachmentId };
        ContentValues values = new ContentValues();
        values.put("skip", skip);
        return context.getContentResolver().update(PCOContentProvider.AudioPlayListItems.CONTENT_URI, values, "playlist_owner_id=? AND attachment_id=?", selectionArgs);
    }

    /**
     * Looks the row up by _id alone, whatever its owner or deleted_ind, and returns null when the
     * cursor has no first row.
     */
    @Override
    public AudioPlayListItem getItem(int itemId, Context context) {
        AudioPlayListItem itemFound = null;
        String[] selectionArgs = { Integer.toString(itemId) };
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.AudioPlayListItems.CONTENT_URI, PCOContentProvider.AudioPlayListItems.PROJECTION, "_id=?", selectionArgs, "sequence ASC, section_sequence ASC");
        if (moveCursorToFirst(cursor)) {
            itemFound = cursorToItem(cursor);
        }
        closeCursor(cursor);
        return itemFound;
    }

    /**
     * Every operation is queued into one applyBatch, so the lookups below see the rows as they
     * were before any of these updates ran.
     */
    @Override
    public void replaceItems(List<AudioPlayListItem> items, int planId, int sectionId, Context context) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        int ownerId = peopleDataHelper.getCurrentPersonId(context);
        String selection = null;
        String[] selectionArgs = null;
        // A sectionId of -1 selects the whole play list. Otherwise only that section is selected,
        // so planId 12, sectionId 3 and owner 7 give the args "12", "3", "7".
        if (sectionId == -1) {
            selection = "playlist_id=? AND playlist_owner_id=? AND deleted_ind='N'";
            String[] _selectionArgs = { Integer.toString(planId), Integer.toString(ownerId) };
            selectionArgs = _selectionArgs;
        } else {
            selection = "playlist_id=? AND playlist_section_id=? AND playlist_owner_id=? AND deleted_ind='N'";
            String[] _selectionArgs = { Integer.toString(planId), Integer.toString(sectionId), Integer.toString(ownerId) };
            selectionArgs = _selectionArgs;
        }

        ContentValues values = new ContentValues();
        values.put("deleted_ind", "Y");
        // Queued first, so rows missing from the new list stay deleted while listed items are
        // revived by their later update.
        addUpdateOperation(ops, PCOContentProvider.AudioPlayListItems.CONTENT_URI, selection, selectionArgs, values);

        // With a null or empty list, the batch holds only the delete operation, so every matching
        // row ends up marked deleted.
        if (items != null && items.size() > 0) {
            for (AudioPlayListItem item : items) {
                values = toContentValues(item, ownerId);
                // Marks the values with the provider's insert-if-needed key; the provider uses it
                // when this update matches no row.
                values.put("audio_playlist_items.insert_if_needed_key", true);
                // Uses each item's own section id, not sectionId, and no deleted_ind filter, so a
                // row the first operation marked deleted still matches.
                selection = "playlist_id=? AND playlist_section_id=? AND playlist_owner_id=? AND attachment_id=?";
                // Each item must have an attachment, because its id is read here and in the
                // lookup.
                String[] _selectionArgs = { Integer.toString(planId), Integer.toString(item.getPlayListSectionId()), Integer.toString(ownerId), item.getAttachment().getId() };
                selectionArgs = _selectionArgs;
                // check for existing record
                Cursor cursor = context.getContentResolver().query(PCOContentProvider.AudioPlayListItems.CONTENT_URI, PCOContentProvider.AudioPlayListItems.LOOKUP_PROJECTION, selection, selectionArgs, null);
                // For an existing row, skip is written only when the server sent a value;
                // otherwise the user's stored choice stays.
                if (moveCursorToFirst(cursor)) {
                    if (item.getAttachment().getSkip() != null) {
                        // only overwrite the stored value when the server sends one
                        if (item.getAttachment().getSkip()) {
                            values.put("skip", true);
                        } else {
                            values.put("skip", false);
                        }
                    }
                } else {
                    // A new item that is not viewable starts skipped. A viewable one is skipped
                    // only if the server says true; otherwise skip is left out of the values.
                    if (!item.isViewable()) {
                        values.put("skip", true);
                    } else {
                        // use skip value from server
                        if (item.getAttachment().getSkip() != null && item.getAttachment().getSkip()) {
                            values.put("skip", true);
                        }
                    }
                }
                // Closed before the operation is queued, because only the row's existence was
                // needed.
                closeCursor(cursor);
                addUpdateOperation(ops, PCOContentProvider.AudioPlayListItems.CONTENT_URI, selection, selectionArgs, values);
            }
        }

        // Failures are only logged. The caller gets no signal, and the rows stay as they were
        // before the call to the extent the provider applies nothing.
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
        } catch (RemoteException e) {
            Log.e(TAG4, "Error saving audio play list items", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG4, "Error saving audio play list items", e);
        }
    }

    /**
     * Marks every row of the plan deleted, across all owners and sections, and returns how many
     * rows changed.
     */
    @Override
    public int markPlayListDeleted(int planId, Context context) {
        String[] selectionArgs = { Integer.toString(planId) };
        ContentValues values = new ContentValues();
        values.put("deleted_ind", "Y");
        return context.getContentResolver().update(PCOContentProvider.AudioPlayListItems.CONTENT_URI, values, "playlist_id=?", selectionArgs);
    }

    /**
     * Returns null, not an empty list, when no rows match.
     */
    @Override
    public List<AudioPlayListItem> getItems(int planId, int sectionId, PlansDataHelper plansHelper, ServiceTypesDataHelper serviceTypesDataHelper, Context context) {
        List<AudioPlayListItem> itemsFound = null;
        String selection = null;
        String[] selectionArgs = null;
        int ownerId = peopleDataHelper.getCurrentPersonId(context);
        if (sectionId == -1) {
            selection = "playlist_id=? AND playlist_owner_id=? AND deleted_ind='N'";
            selectionArgs = new String[] { Integer.toString(planId), Integer.toString(ownerId) };
        } else {
            selection = "playlist_id=? AND playlist_section_id=? AND playlist_owner_id=? AND deleted_ind='N'";
            selectionArgs = new String[] { Integer.toString(planId), Integer.toString(sectionId), Integer.toString(ownerId) };
        }

        // Ordered by sequence, then by section_sequence within equal sequences.
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.AudioPlayListItems.CONTENT_URI, PCOContentProvider.AudioPlayListItems.PROJECTION, selection, selectionArgs, "sequence ASC, section_sequence ASC");
        if (moveCursorToFirst(cursor)) {
            itemsFound = new ArrayList<AudioPlayListItem>();
            while (cursor.isAfterLast() == false) {
                AudioPlayListItem item = cursorToItem(cursor);
                itemsFound.add(item);
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);
        // attachment cache integration
        ServiceType serviceType = null;
        Plan plan = null;
        // The plan and service type are fetched only when at least one row was found.
        if (itemsFound != null && itemsFound.size() > 0) {
            plan = plansHelper.getPlan(planId, context);
            // service type resolution
            if (plan != null) {
                serviceType = serviceTypesDataHelper.getServiceType(plan.getServiceTypeId(), context);
            }
            // end service type resolution
            List<AudioPlayListItem> itemsViewable = new ArrayList<>();
            for (AudioPlayListItem singleItem : itemsFound) {
                // The same cache key is used for all three cache checks.
                String cacheKey = singleItem.getAttachment().generateCacheKey();
                singleItem.setCached(attachmentCache.isCached(context, cacheKey));
                singleItem.setCaching(attachmentCache.isCaching(context, cacheKey));
                singleItem.setQueuedForCaching(attachmentCache.isQueuedForCaching(context, cacheKey));
                // If the plan or service type is missing, every item is kept as viewable.
                // Otherwise an item that the attachment types rule rejects is kept as not viewable
                // only when the plan permission level is at least 4, and is dropped otherwise.
                if (plan != null && serviceType != null) {
                    if (singleItem.getAttachment().isViewableForUserTypes(serviceType.isAttachmentTypesEnabled(), plan.getCommaSeparatedAttachmentTypeIds())) {
                        singleItem.setViewable(true);
                        itemsViewable.add(singleItem);
                    } else {
                        if (PermissionHelper.hasLevelAtLeast(plan.getPermissions(), 4)) {
                            singleItem.setViewable(false);
                            itemsViewable.add(singleItem);
                        }
                    }
                } else {
                    singleItem.setViewable(true);
                    itemsViewable.add(singleItem);
                }

            }
            // The result can become an empty list when every item is dropped.
            itemsFound = itemsViewable;
        }
        return itemsFound;
    }

    /**
     * Joins the plan's short dates and service type name with ", ", so "A" and "B" give "A, B".
     * Either part alone is returned without a separator, and a missing plan gives "".
     */
    @Override
    public String getPlanDescription(int planId, PlansDataHelper plansHelper, Context context) {
        StringBuilder sb = new StringBuilder();
        Plan plan = plansHelper.getPlan(planId, context);
        if (plan != null) {
            if (!TextUtils.isEmpty(plan.getShortDates())) {
                sb.append(plan.getShortDates());
            }
            if (!TextUtils.isEmpty(plan.getServiceTypeName())) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(plan.getServiceTypeName());
            }
        }
        return sb.toString();
    }

    /**
     * Gives the title loader this helper, so its text comes from getPlanDescription's rules.
     */
    @Override
    public Loader<String> createTitleLoader(int planId, PlansDataHelper plansHelper, Context context) {
        return new AudioPlayListTitleLoader(context, planId, plansHelper, this);
    }
}
