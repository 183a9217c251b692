/*
 * Counts all attachments across a plan's items for display as a single number. It fetches the
 * plan's item ids, then adds two per-item counts from the attachments helper. The observer is
 * registered on the plan item, attachment and plan item attachment URIs, which cover every table
 * the counts come from.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;

import java.util.List;

public class PlanItemsAttachmentsCountLoader extends AsyncTaskLoaderBase<Integer> {
    /* data */
    private int planId;

    /* data helpers */
    private PlanItemsDataHelper planItemsHelper;
    private AttachmentsDataHelper attachmentsHelper;

    public PlanItemsAttachmentsCountLoader(Context context, int planId, PlanItemsDataHelper planItemsHelper, AttachmentsDataHelper attachmentsHelper) {
        super(context);
        // The helpers are set before planId; the order does not matter here because neither step
        // reads the other's field.
        setHelpers(planItemsHelper, attachmentsHelper);
        this.planId = planId;
    }

    private void setHelpers(PlanItemsDataHelper planItemsHelper, AttachmentsDataHelper attachmentsHelper) {
        this.planItemsHelper = planItemsHelper;
        this.attachmentsHelper = attachmentsHelper;
    }


    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItems.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItemAttachments.CONTENT_URI, true, observer);
    }

    @Override
    public Integer loadInBackground() {
        // The count starts at zero, so a plan with no items, or with a null id list, yields 0
        // rather than null.
        Integer count = 0;
        List<Integer> planItemIds = planItemsHelper.getPlanItemIds(planId, getContext());
        if (planItemIds != null && planItemIds.size() > 0) {
            for (Integer currentId : planItemIds) {
                // Each item contributes its attachments under the "Item" type plus its plan item
                // attachments. For example, item 1 with 2 and 1, and item 2 with 0 and 3, give a
                // total of 6.
                count = count + attachmentsHelper.getAttachmentCount(currentId, "Item", getContext()) + attachmentsHelper.getPlanItemAttachmentCount(currentId, getContext());
            }
        }
        return count;
    }

    @Override
    protected void onReleaseResources(Integer data) {
    }

}
