/*
 * Fetches the plan people assigned to one team position of a plan from the plans API and returns
 * them sorted by person name. A failing fetch is logged and yields null, which is returned as is.
 * No content observer is registered here.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.plans.PlanPerson;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlanPositionPeopleLoader extends AsyncTaskLoaderBase<List<PlanPerson>> {

    public static final String TAG = PlanPositionPeopleLoader.class.getSimpleName();

    private int planId;
    private int teamId;
    private int positionId;

    private PlansApi plansApi;

    public PlanPositionPeopleLoader(Context context, int planId, int teamId, int positionId, PlansApi plansApi) {
        super(context);
        this.planId = planId;
        this.teamId = teamId;
        this.positionId = positionId;
        this.plansApi = plansApi;
    }

    @Override
    protected void onReleaseResources(List<PlanPerson> ppc) {

    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {

    }

    @Override
    public List<PlanPerson> loadInBackground() {
        List<PlanPerson> planPeople = null;
        try {
            planPeople = plansApi.fetchTeamPlanPeople(getContext(), planId, teamId, positionId);
        }
        catch (Exception e) {
            // Only the exception's string form is logged. The loader then returns null rather than
            // a partial list.
            Log.e(TAG, "Error loading new plan position people: " + e);
        }
        if (planPeople != null) {
            // Sorting happens in place on the list that the API returned.
            Collections.sort(planPeople, new Comparator<PlanPerson>() {

                @Override
                public int compare(PlanPerson lhs, PlanPerson rhs) {
                    // A null person or null name sorts after all named entries; such entries
                    // keep their order relative to each other. The sort is stable.
                    int rv = 0;
                    String lhsName = lhs != null ? lhs.getPersonName() : null;
                    String rhsName = rhs != null ? rhs.getPersonName() : null;
                    if (lhsName != null && rhsName != null) {
                        // String.compareTo orders by UTF-16 code unit, so the sort is
                        // case-sensitive: "Zoe" sorts before "adam".
                        rv = lhsName.compareTo(rhsName);
                    } else if (lhsName != null) {
                        rv = -1;
                    } else if (rhsName != null) {
                        rv = 1;
                    }
                    return rv;
                }
            });

        }
        return planPeople;
    }
}
