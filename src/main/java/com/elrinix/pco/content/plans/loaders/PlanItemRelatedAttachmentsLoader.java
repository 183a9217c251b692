/*
 * Loads the attachments of a single plan item and keeps only those the user may see. The service
 * type, the plan and the item's attachments are each read through their data helpers on the
 * loader's background thread. Each attachment is kept if the plan's attachment-type settings allow
 * it, or if the plan's permissions pass the level check. The observer is registered on the service
 * type, plan and attachment URIs, so a change to any of these can trigger a reload.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class PlanItemRelatedAttachmentsLoader extends AsyncTaskLoaderBase<List<Attachment>> {

    /* data */
    private int serviceTypeId;
    private int planId;
    private int planItemId;
    private String itemType;

    /* data helpers */
    private ServiceTypesDataHelper serviceTypesHelper;
    private PlansDataHelper plansHelper;
    private AttachmentsDataHelper attachmentsHelper;

    public PlanItemRelatedAttachmentsLoader(Context context, int serviceTypeId, int planId, int planItemId, String itemType, ServiceTypesDataHelper serviceTypesHelper, PlansDataHelper plansHelper, AttachmentsDataHelper attachmentsHelper) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planItemId = planItemId;
        this.itemType = itemType;
        this.serviceTypesHelper = serviceTypesHelper;
        this.attachmentsHelper = attachmentsHelper;
        this.plansHelper = plansHelper;
    }

    /**
     * Delegates to the attachment, passing whether the service type has attachment types enabled
     * and the plan's comma-separated attachment type ids.
     */
    private boolean isAttachmentViewable(ServiceType serviceType, Plan plan, Attachment attachment) {
        // without a plan or service type the attachment is treated as viewable
        if (plan == null || serviceType == null) {
            return true;
        } else {
            return attachment.isViewableForUserTypes(serviceType.isAttachmentTypesEnabled(), plan.getCommaSeparatedAttachmentTypeIds());
        }
    }

    /** true if the plan's permissions pass the permission check for level 4 */
    private boolean hasPlanPermission(Plan plan) {
        return plan != null && PermissionHelper.hasLevelAtLeast(plan.getPermissions(), 4);
    }


    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // The true flag also matches descendant URIs, so a change to any single row under these
        // tables notifies the observer.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.ServiceTypes.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI, true, observer);
    }

    @Override
    public List<Attachment> loadInBackground() {
        List<Attachment> attachments = null;
        List<Attachment> result = null;
        // Either lookup may return null; isAttachmentViewable then keeps every attachment.
        ServiceType serviceType = serviceTypesHelper.getServiceType(serviceTypeId, getContext());
        Plan plan = plansHelper.getPlan(planId, getContext());
        attachments = attachmentsHelper.getAttachments(planItemId, itemType, getContext());
        // A null or empty attachment list leaves the result null rather than an empty list, so
        // callers must handle both null and empty.
        if (attachments != null && attachments.size() > 0) {
            result = new ArrayList<Attachment>();
            for (Attachment currentAttachment : attachments) {
                // The permission check depends only on the plan, so with sufficient permission
                // every attachment is kept whatever its type.
                if (isAttachmentViewable(serviceType, plan, currentAttachment) || hasPlanPermission(plan)) {
                    result.add(currentAttachment);
                }
            }
        }
        // This is null when the item has no attachments, and an empty list when it has attachments
        // but none pass either check.
        return result;
    }

    @Override
    protected void onReleaseResources(List<Attachment> data) {
    }

}
