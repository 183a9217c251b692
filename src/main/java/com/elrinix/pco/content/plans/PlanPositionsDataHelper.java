package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.models.plans.PlanPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * The plans helper is built over this one, so savePlanPositionsBatch receives a PlansDataHelper
 * per call instead of holding one.
 */
public interface PlanPositionsDataHelper {

    void savePlanPositionsBatch(List<PlanPosition> planPositions, int organizationId, int serviceTypeId, int serviceId, ArrayList<ContentProviderOperation> operations, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, Context context);

    void savePlanPosition(PlanPosition planPosition, Context context);

    int countPlanPositionsForTeam(int servicePositionId, int organizationId, int serviceTypeId, Context context);

    int countPlanPositionsForSection(int servicePositionId, int organizationId, int serviceTypeId, Context context);

    List<PlanPosition> getPlanPositions(int teamId, Context context);

    int countPlanPositionsByName(int teamId, int organizationId, int serviceTypeId, String position, Context context);

    /**
     * This is the only lookup here that takes a limit on the number of positions returned.
     */
    List<PlanPosition> getPlanPositionsByName(int teamId, int organizationId, String position, int limit, Context context);

    int countPositionsByTime(int teamId, int personCategoryId, Context context);

    int countPlanPositions(int teamId, int personCategoryId, Context context);

    List<PlanPosition> getPlanPositionsByType(int teamId, int organizationId, String position, Context context);

    int countPlanPositionsByTitle(int teamId, int organizationId, String title, Context context);
}
