/*
 * Builds a flat, sectioned list of the attachments of one arrangement and of each of its keys, for
 * display. loadInBackground reads the arrangement, its attachments and its keys through the local
 * data helpers. Each owner with at least one attachment contributes a header container followed by
 * one container per attachment. The loader registers its observer on the arrangements, keys and
 * attachments URIs, so changes to any of them reach it. If the arrangement is not found locally,
 * the result is an empty list, not null.
 */
package com.elrinix.pco.content.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentContainer;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Key;

import java.util.ArrayList;
import java.util.List;

public class ArrangementAttachmentsLoader extends AsyncTaskLoaderBase<List<AttachmentContainer>> {

    private ArrangementsDataHelper arrangementsDataHelper;
    private KeysDataHelper keysDataHelper;
    private AttachmentsDataHelper attachmentsDataHelper;
    private int arrangementId;

    public ArrangementAttachmentsLoader(Context context,
                                        int arrangementId,
                                        ArrangementsDataHelper arrangementsDataHelper,
                                        KeysDataHelper keysDataHelper,
                                        AttachmentsDataHelper attachmentsDataHelper) {
        super(context);
        this.arrangementId = arrangementId;
        this.arrangementsDataHelper = arrangementsDataHelper;
        this.keysDataHelper = keysDataHelper;
        this.attachmentsDataHelper = attachmentsDataHelper;
    }

    /**
     * Builds a key's header label from its starting and ending values. For example, starting "C"
     * and ending "D" give "[C-D]", while a null, empty or all-blank ending gives just "[C]".
     */
    private String formatKeyRange(Key key) {
        StringBuffer sb = new StringBuffer();
        if (key.getEnding() != null && !key.getEnding().trim().equals("")) {
            sb.append("[");
            sb.append(key.getStarting());
            sb.append("-");
            sb.append(key.getEnding());
            sb.append("]");
        } else {
            sb.append("[");
            sb.append(key.getStarting());
            sb.append("]");
        }
        return sb.toString();
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // With notifyForDescendants set to true, changes to individual rows under each of these
        // three URIs also reach the observer.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Arrangements.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Keys.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI, true, observer);
    }

    @Override
    public List<AttachmentContainer> loadInBackground() {
        List<AttachmentContainer> attachmentContainers = new ArrayList<>();
        Arrangement arrangement = arrangementsDataHelper.getArrangement(arrangementId, getContext(), true);
        // When the arrangement is missing, everything below is skipped and an empty list is
        // returned.
        if (arrangement != null) {
            // Arrangement-level attachments are looked up by the arrangement id with the owner
            // type "Arrangement".
            List<Attachment> attachments = attachmentsDataHelper.getAttachments(arrangementId, "Arrangement", getContext());
            if (attachments != null && attachments.size() > 0) {
                // Header rows carry the owner's label and id, the flag true and no attachment.
                // Attachment rows carry id 0, the flag false and the attachment itself. For two
                // arrangement attachments and one key with one attachment, the list is: header,
                // two rows, key header, one row.
                attachmentContainers.add(new AttachmentContainer(arrangement.getName(), arrangementId, true, null));
                for (Attachment a : attachments) {
                    attachmentContainers.add(new AttachmentContainer(a.getDisplayName(), 0, false, a));
                }
            }
            // Keys are read even when the arrangement has no attachments of its own, so key
            // sections can appear without an arrangement header.
            List<Key> keys = keysDataHelper.getKeys(arrangementId, getContext(), true);
            if (keys != null && keys.size() > 0) {
                for (Key k : keys) {
                    // Reuses the attachments variable. Each key's lookup uses that key's own id
                    // with the owner type "Key".
                    attachments = attachmentsDataHelper.getAttachments(k.getId(), "Key", getContext());
                    // A key without attachments adds no header, so it never shows as an empty
                    // section.
                    if (attachments != null && attachments.size() > 0) {
                        attachmentContainers.add(new AttachmentContainer(formatKeyRange(k), k.getId(), true, null));
                        for (Attachment a : attachments) {
                            attachmentContainers.add(new AttachmentContainer(a.getDisplayName(), 0, false, a));
                        }
                    }
                }
            }
        }
        return attachmentContainers;
    }

    @Override
    protected void onReleaseResources(List<AttachmentContainer> attachmentContainers) {
    }
}
