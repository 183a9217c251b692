/*
 * Flattens a plan's items and their attachments into one list of AttachmentContainer rows. For
 * each plan item it gathers the item's own attachments, looked up with type "Item", and then those
 * from getPlanItemAttachments. An item with any attachments contributes a marker row followed by
 * one row per attachment, and an item without attachments contributes nothing. The list is rebuilt
 * when plan items, attachments or plan-item attachments change.
 */
package com.elrinix.pco.content.plans.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentContainer;
import com.elrinix.pco.models.plans.PlanItem;

import java.util.ArrayList;
import java.util.List;

public class PlanItemsAttachmentsLiveData extends BaseContentLiveData<List<AttachmentContainer>> {

    private final PlanItemsDataHelper planItemsDataHelper;
    private final AttachmentsDataHelper attachmentsDataHelper;
    private final int planId;

    public PlanItemsAttachmentsLiveData(Context context, int planId, PlanItemsDataHelper planItemsDataHelper, AttachmentsDataHelper attachmentsDataHelper) {
        super(context);
        this.planId = planId;
        this.planItemsDataHelper = planItemsDataHelper;
        this.attachmentsDataHelper = attachmentsDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(this::loadAttachments);
    }

    @Override
    protected void registerObserver() {
        context.getContentResolver().registerContentObserver(PCOContentProvider.PlanItems.CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(PCOContentProvider.PlanItemAttachments.CONTENT_URI, true, observer);
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    private void loadAttachments() {
        List<PlanItem> planItems = planItemsDataHelper.getPlanItems(planId, context);

        // Stays null when the plan has no items, so observers receive null rather than an empty
        // list; a plan whose items all lack attachments yields an empty list instead.
        List<AttachmentContainer> attachmentContainers = null;

        // get planItems for plan
        if (planItems != null && planItems.size() > 0) {
            attachmentContainers = new ArrayList<>();

            for (PlanItem planItem : planItems) {
                List<Attachment> attachments = new ArrayList<>();

                // load attachments for planItems in plan
                List<Attachment> planItemAttachments = attachmentsDataHelper.getAttachments(planItem.getId(), "Item", context);
                if (planItemAttachments != null && planItemAttachments.size() > 0) {
                    attachments.addAll(planItemAttachments);
                }

                // These are appended after the Item attachments, so for an item with two Item
                // attachments and one from this call, the output is the marker row and then three
                // rows in that order.
                List<Attachment> songAttachments = attachmentsDataHelper.getPlanItemAttachments(planItem.getId(), context);
                if (songAttachments != null && songAttachments.size() > 0) {
                    attachments.addAll(songAttachments);
                }

                if (attachments.size() > 0) {
                    // add planItems with attachments to AttachmentContainer list, adding marker to indicate item
                    attachmentContainers.add(new AttachmentContainer(planItem.getTitle(), planItem.getId(), true, AttachmentContainer.generateUniqueIdentifier(String.valueOf(planItem.getId())), null));
                    for (Attachment attachment : attachments) {
                        // Attachment rows carry 0 in place of an item id and false for the marker
                        // flag, and their identifier is built from the item id, the linked object
                        // type and the attachment id. Each row also copies the item's arrangement
                        // id.
                        AttachmentContainer attachmentContainer = new AttachmentContainer(attachment.getFilename(), 0, false, AttachmentContainer.generateUniqueIdentifier(String.valueOf(planItem.getId()), attachment.getLinkedObjectType(), attachment.getId()), attachment);
                        attachmentContainer.setArrangementId(planItem.getArrangementId());
                        attachmentContainers.add(attachmentContainer);
                    }
                }
            }
        }
        postValueAsync(attachmentContainers);
    }
}
