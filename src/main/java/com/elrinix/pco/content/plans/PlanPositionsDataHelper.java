/*
 * Declares a plan's position operations: batch and single saves, reads and counts by plan,
 * category, time and position name, and deletes and a quantity update that each return an int.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.models.plans.PlanPosition;

import java.util.ArrayList;
import java.util.List;

public interface PlanPositionsDataHelper {

    /**
     * The operations list is named batch here, where sibling helpers call it operations; it has
     * the same ContentProviderOperation list type.
     */
    void savePlanPositionsBatch(List<PlanPosition> positions, int planId, int serviceTypeId, int organizationId, ArrayList<ContentProviderOperation> batch, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, Context context);

    void savePlanPosition(PlanPosition planPosition, Context context);

    int countPlanPositionsForTeam(int planId, int categoryId, int timeId, Context context);

    int updatePlanPositionQuantity(int planId, int planPositionId, int quantity, Context context);

    List<PlanPosition> getPlanPositions(int planId, Context context);

    /**
     * deletePlanPositionsForTime narrows by time id as well, while deletePlanPositions below
     * matches plan, category and position name only.
     */
    int deletePlanPositionsForTime(int planId, int categoryId, int timeId, String positionName, Context context);

    List<PlanPosition> getPlanPositionsByName(int planId, int categoryId, String positionName, int timeId, Context context);

    int deletePlanPosition(int planId, int planPositionId, Context context);

    int countPlanPositions(int planId, int categoryId, Context context);

    List<PlanPosition> getPlanPositionsByType(int planId, int categoryId, String positionName, Context context);

    int deletePlanPositions(int planId, int categoryId, String positionName, Context context);
}
