/*
 * Fetches one plan person, together with their plan conflicts, from the plans API off the main
 * thread. It then reorders the conflicts so that declined ones come last. Any exception from the
 * fetch is logged, and the loader then delivers null. No content observer is registered here.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.plans.PlanPerson;

import java.util.ArrayList;
import java.util.List;

public class PlanPersonWithConflictsLoader extends AsyncTaskLoaderBase<PlanPerson> {

    public static final String TAG = PlanPersonWithConflictsLoader.class.getSimpleName();

    private int planId;
    private int personId;
    private int teamId;
    private int positionId;

    private PlansApi plansApi;

    public PlanPersonWithConflictsLoader(Context context, int planId, int personId,
                                         int teamId, int positionId, PlansApi plansApi) {
        super(context);
        this.planId = planId;
        this.personId = personId;
        this.teamId = teamId;
        this.positionId = positionId;
        this.plansApi = plansApi;
    }

    @Override
    protected void onReleaseResources(PlanPerson ppc) {

    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {

    }

    @Override
    public PlanPerson loadInBackground() {
        PlanPerson ppc = null;
        try {
            ppc = plansApi.fetchPlanPersonWithAssignment(
                    getContext(), planId, personId, teamId, positionId, -1
            );
        }
        catch (Exception e) {
            // The exception is swallowed, so ppc stays null and the caller must handle a null
            // result.
            Log.e(TAG, "Error loading plan person with conflicts: " + e);
        }
        if (ppc != null && ppc.getPlanConflicts() != null && ppc.getPlanConflicts().size() > 0) {
            // Declined conflicts go to the end of the list
            List<PlanPerson> active = new ArrayList<PlanPerson>();
            List<PlanPerson> declined = new ArrayList<PlanPerson>();
            for (PlanPerson pplnC : ppc.getPlanConflicts()) {
                // Status "D" goes to the declined group. Every other status, including an
                // unexpected one, counts as active.
                if (!pplnC.getStatus().equals("D")) {
                    active.add(pplnC);
                } else {
                    declined.add(pplnC);
                }
            }
            // The same list object is cleared and refilled, so the PlanPerson keeps its list while
            // the order becomes active conflicts first, then declined ones. Each group keeps its
            // original order. Example: statuses [D, C, D, U] become [C, U, D, D].
            ppc.getPlanConflicts().clear();
            ppc.getPlanConflicts().addAll(active);
            ppc.getPlanConflicts().addAll(declined);
        }
        return ppc;
    }
}
