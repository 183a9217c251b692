/*
 * Builds, for one plan, a flat list that mixes plan items and their attachments, loading it off
 * the main thread through the two data helpers. For each plan item, the item's own attachments and
 * its plan-item attachments are gathered, then placed after an entry for the item. Items with no
 * attachments are left out entirely. One observer is registered on the plan-item, attachment and
 * plan-item-attachment URIs, so a change to any of them can trigger a new load for the same plan
 * id.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentContainer;
import com.elrinix.pco.models.plans.PlanItem;

import java.util.ArrayList;
import java.util.List;

public class PlanItemsAttachmentsLoader extends AsyncTaskLoaderBase<List<AttachmentContainer>> {

    private PlanItemsDataHelper planItemsHelper;
    private AttachmentsDataHelper attachmentsHelper;
    /**
     * Fixed at construction, so every reload queries the same plan.
     */
    private int planId;

    public PlanItemsAttachmentsLoader(Context context,
                                      int planId,
                                      PlanItemsDataHelper planItemsDataHelper,
                                      AttachmentsDataHelper attachmentsDataHelper) {
        super(context);
        setDataHelpers(planItemsDataHelper, attachmentsDataHelper);
        this.planId = planId;
    }

    private void setDataHelpers(PlanItemsDataHelper planItemsDataHelper, AttachmentsDataHelper attachmentsDataHelper) {
        planItemsHelper = planItemsDataHelper;
        attachmentsHelper = attachmentsDataHelper;
    }

    /**
     * Each URI is registered with descendants set to true, so changes to single rows under these
     * URIs also reach the same observer.
     */
    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItems.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItemAttachments.CONTENT_URI, true, observer);
    }

    @Override
    public List<AttachmentContainer> loadInBackground() {
        List<PlanItem> planItems = planItemsHelper.getPlanItems(planId, getContext());
        // Stays null when the plan has no items or the helper returns null, so callers get null
        // rather than an empty list. If items exist but none has attachments, the result is an
        // empty list instead.
        List<AttachmentContainer> attachments = null;
        if (planItems != null && planItems.size() > 0) {
            attachments = new ArrayList<>();
            for (PlanItem item : planItems) {
                List<Attachment> itemAttachments = new ArrayList<>();

                // The item's own attachments, fetched with the "Item" type string, are added
                // before the plan-item attachments, and that order is kept in the output.
                List<Attachment> itemTypeAttachments = attachmentsHelper.getAttachments(item.getId(), "Item", getContext());
                if (itemTypeAttachments != null && itemTypeAttachments.size() > 0) {
                    itemAttachments.addAll(itemTypeAttachments);
                }

                List<Attachment> planAttachmnents = attachmentsHelper.getPlanItemAttachments(item.getId(), getContext());
                if (planAttachmnents != null && planAttachmnents.size() > 0) {
                    itemAttachments.addAll(planAttachmnents);
                }

                // Example: item A with two attachments and item B with none gives [A, A's first
                // file, A's second file]; B adds nothing, not even its entry.
                if (itemAttachments.size() > 0) {
                    // The item entry carries the title and item id with true and no attachment.
                    // Each child entry instead carries the filename, id 0, false, the attachment
                    // itself and the item's arrangement id.
                    attachments.add(new AttachmentContainer(item.getTitle(),
                            item.getId(),
                            true,
                            null));
                    for (Attachment attachment : itemAttachments) {
                        AttachmentContainer attacmentContainer = new AttachmentContainer(attachment.getFilename(), 0, false, attachment);
                        attacmentContainer.setArrangementId(item.getArrangementId());
                        attachments.add(attacmentContainer);
                    }
                }
            }
        }
        return attachments;
    }

    /**
     * Left empty, so nothing is freed when a loaded list is discarded.
     */
    @Override
    protected void onReleaseResources(List<AttachmentContainer> attachmentContainers) {

    }
}
