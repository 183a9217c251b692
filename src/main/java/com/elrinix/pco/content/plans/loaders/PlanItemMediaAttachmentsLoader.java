/*
 * Collects the attachments of several media records from local data into one list sorted by
 * filename, and registers an observer on the attachments URI. A null id list gives null; an empty
 * one gives an empty list.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.models.Attachment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlanItemMediaAttachmentsLoader extends AsyncTaskLoaderBase<List<Attachment>> {

    private List<Integer> mediaIds;
    private AttachmentsDataHelper attachmentsDataHelper;

    public PlanItemMediaAttachmentsLoader(Context context, List<Integer> mediaIds,
                                          AttachmentsDataHelper attachmentsDataHelper
    ) {
        super(context);
        // The list is stored by reference, so changes made to it by the caller before loading are
        // seen here.
        this.mediaIds = mediaIds;
        this.attachmentsDataHelper = attachmentsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI, true, observer);
    }

    @Override
    public List<Attachment> loadInBackground() {
        List<Attachment> attachments = null;
        // Each media id is looked up with the owner type "Media", and the results are concatenated
        // in id order before sorting; null results are skipped.
        if (mediaIds != null) {
            attachments = new ArrayList<Attachment>();
            for (Integer mediaId : mediaIds) {
                List<Attachment> tempAttachments = attachmentsDataHelper.getAttachments(mediaId, "Media", getContext());
                if (tempAttachments != null) {
                    attachments.addAll(tempAttachments);
                }
            }
        }
        // Collections.sort is stable, so attachments with equal filenames, including two null ones
        // that compare as 0, keep the order in which they were collected. For example, "b.pdf",
        // null, "A.doc" sorts to "A.doc", "b.pdf", null.
        if (attachments != null && attachments.size() > 0) {
            // Sorts by filename ignoring case; attachments with a null filename sort after the
            // others.
            Collections.sort(attachments, new Comparator<Attachment>() {
                @Override
                public int compare(Attachment attachment, Attachment attachment2) {
                    if (attachment.getFilename() != null && attachment2.getFilename() != null) {
                        return attachment.getFilename().compareToIgnoreCase(attachment2.getFilename());
                    }
                    if (attachment.getFilename() != null) {
                        return -1;
                    }
                    return attachment2.getFilename() == null ? 0 : 1;
                }
            });
        }
        return attachments;
    }

    @Override
    protected void onReleaseResources(List<Attachment> attachments) {}
}
