package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.loader.content.Loader;

/**
 * The factory builds this without a plans or service types helper, because the plans helper is
 * built over this one. Methods that need those helpers take them as call parameters.
 */
public interface PlanItemsDataHelper {

    Loader<List<Attachment>> fetchPlanAttachments(int organizationId, int serviceTypeId, int planId, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, Context context);

    Loader<List<Attachment>> fetchPlanItemAttachments(int organizationId, int serviceTypeId, int planId, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, Context context);

    Loader<List<Attachment>> fetchPlanItemAttachmentsForService(int organizationId, int serviceTypeId, int planId, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, Context context);

    Loader<List<Attachment>> fetchPlanItemAttachmentsByPosition(int organizationId, int serviceTypeId, int planId, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, Context context);

    /**
     * Looks up by attachment ids alone, so it needs none of the plan or helper parameters the
     * other attachment fetches take.
     */
    Loader<List<Attachment>> fetchAttachmentsByIds(List<Integer> attachmentIds, Context context);

    Loader<List<PlanItem>> fetchPlanItems(int serviceTypeId, boolean cacheFirst, Context context);

    Loader<Integer> fetchPlanItemCount(int planId, Context context);

    Loader<PlanItem> fetchPlanItem(int planItemId, Context context);

    Loader<Map<Integer, Map<Integer, PlanItemTime>>> fetchPlanItemTimesByPerson(int personId, Context context);

    /**
     * savePlanItemsBatch takes a whole list while savePlanItemOperation takes one item; both take
     * the same plan id and operations list.
     */
    void savePlanItemsBatch(List<PlanItem> planItems, int planId, ArrayList<ContentProviderOperation> operations, Context context);

    void savePlanItemOperation(PlanItem planItem, int planId, ArrayList<ContentProviderOperation> operations, Context context);

    void savePlanItemsForPlan(List<PlanItem> itemsToSave, int organizationId, int serviceTypeId, int planId, ArrayList<ContentProviderOperation> operations, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, boolean cacheFirst, boolean asyncCallback, Context context);

    void deletePlanItem(int planId, int itemId, Context context);

    List<Integer> getPlanItemIds(int planId, Context context);

    List<PlanItem> getPlanItems(int planId, Context context);

    List<PlanItem> getPlanItemsWithFlag(int planItemTimeId, boolean planItemTimesAsReminders, Context context);

    int countPlanItems(int planId, Context mContext);

    int countPlanItemsByType(int planId, Context context);

    PlanItem getPlanItem(int planItemId, Context mContext);
}
