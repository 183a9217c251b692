/*
 * Builds, on a background thread, the list of team ids a person belongs to for one service type.
 * It checks the plan's permissions first and returns an empty list below level 5. Ids come first
 * from the person's categories whose service type matches. Then come the categories of that
 * person's non-declined positions on the plan's team, skipping ids already present. Every input is
 * fetched through API calls, and no content observer is registered.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class TeamIdsForMessagingLoader extends AsyncTaskLoaderBase<List<Integer>> {

    private PeopleApi peopleApi;
    private PlansApi plansApi;

    private int serviceTypeId;
    private int planId;
    private int personId;

    public TeamIdsForMessagingLoader(Context context,
                                     int serviceTypeId,
                                     int planId,
                                     int personId,
                                     PeopleApi peopleApi,
                                     PlansApi plansApi) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.personId = personId;
        this.peopleApi = peopleApi;
        this.plansApi = plansApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {}


    @Override
    public List<Integer> loadInBackground() {
        // The list starts empty and is never replaced, so a missing plan, too low a permission or
        // null API results all yield an empty list, never null.
        List<Integer> teamIds = new ArrayList<Integer>();
        Plan plan = plansApi.fetchPlan(getContext(), serviceTypeId, planId);
        // only with plan permission level 5 or higher
        if (plan != null && PermissionHelper.hasLevelAtLeast(plan.getPermissions(), 5)) {
            List<PlanPersonCategory> teams = peopleApi.getPlanPersonCategories(getContext(), personId);
            if (teams != null && teams.size() > 0) {
                for (PlanPersonCategory team : teams) {
                    // Categories from other service types are dropped. For example, teams with
                    // service types 3, 7 and 3 and serviceTypeId 3 keep the first and third team.
                    if (team.getServiceTypeId() == serviceTypeId) {
                        teamIds.add(team.getId());
                    }
                }
            }
            List<PlanPerson> planPeople = plansApi.fetchTeamMembers(getContext(), serviceTypeId, planId);
            if (planPeople != null && planPeople.size() > 0) {
                for (PlanPerson planPerson : planPeople) {
                    // skip declined positions
                    if (planPerson.getPersonId() == personId && !"D".equals(planPerson.getStatus())) {
                        // Duplicates are only filtered in this loop. For example, categories
                        // giving [10, 12] plus positions in categories 12 and 15 give [10, 12,
                        // 15].
                        if (!teamIds.contains(planPerson.getCategoryId())) {
                            teamIds.add(planPerson.getCategoryId());
                        }
                    }
                }
            }
        }
        return teamIds;
    }

    @Override
    protected void onReleaseResources(List<Integer> integers) {

    }
}
