/*
 * Declares the plan item operations. Asynchronous reads return AndroidX Loader objects,
 * synchronous reads return lists, counts or single items, and saves take the caller's
 * ContentProviderOperation list. The attachment fetches and the whole-plan save receive the
 * service types and plans helpers as arguments on each call instead of holding them.
 */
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

public interface PlanItemsDataHelper {

    /**
     * The four attachment fetchers, from here through fetchKeyAttachments, take identical
     * parameters, while fetchAttachmentsByIds below needs only a list of attachment ids.
     */
    Loader<List<Attachment>> fetchPlanItemAttachments(int serviceTypeId, int planId, int linkedObjectId, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, Context context);

    Loader<List<Attachment>> fetchArrangementAttachments(int serviceTypeId, int planId, int linkedObjectId, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, Context context);

    Loader<List<Attachment>> fetchSongAttachments(int serviceTypeId, int planId, int linkedObjectId, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, Context context);

    Loader<List<Attachment>> fetchKeyAttachments(int serviceTypeId, int planId, int linkedObjectId, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, Context context);

    Loader<List<Attachment>> fetchAttachmentsByIds(List<Integer> attachmentIds, Context context);

    Loader<List<PlanItem>> fetchPlanItems(int planId, boolean includeNotes, Context context);

    Loader<Integer> fetchPlanItemCount(int planId, Context context);

    Loader<PlanItem> fetchPlanItem(int planItemId, Context context);

    /**
     * Resolves to a two-level map with Integer keys at both levels and a PlanItemTime at each
     * leaf, for one plan id.
     */
    Loader<Map<Integer, Map<Integer, PlanItemTime>>> fetchPlanItemTimesByPlanItemId(int planId, Context context);

    /**
     * savePlanItemsBatch takes a whole list while savePlanItemOperation takes one item; both take
     * the same organization id and operations list.
     */
    void savePlanItemsBatch(List<PlanItem> planItems, int organizationId, ArrayList<ContentProviderOperation> operations, Context context);

    void savePlanItemOperation(PlanItem planItem, int organizationId, ArrayList<ContentProviderOperation> operations, Context context);

    /**
     * The widest save: besides the plan, service type and organization ids and the operations
     * list, it takes the service types and plans helpers and two flags, downloadAttachments and
     * downloadMediAndNotes.
     */
    void savePlanItemsForPlan(List<PlanItem> planItems, int planId, int serviceTypeId, int organizationId, ArrayList<ContentProviderOperation> operations, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, boolean downloadAttachments, boolean downloadMediAndNotes, Context context);

    void deletePlanItem(int planId, int itemId, Context context);

    List<Integer> getPlanItemIds(int planId, Context context);

    List<PlanItem> getPlanItems(int planId, Context context);

    /**
     * getPlanItemsWithFlag adds the includeNotes flag, which fetchPlanItems also takes, to the
     * plain getPlanItems lookup.
     */
    List<PlanItem> getPlanItemsWithFlag(int planId, boolean includeNotes, Context context);

    int countPlanItems(int planItemId, Context context);

    int countPlanItemsByType(int planId, Context context);

    PlanItem getPlanItem(int planItemId, Context context);
}
