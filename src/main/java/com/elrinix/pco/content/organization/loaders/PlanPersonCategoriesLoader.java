/*
 * Loads the plan person categories of a service type for one plan in the background. It marks
 * categories as excluded and sets reminder indexes from caller-supplied lists. When the plan's
 * permissions are below level 6, it narrows the list to categories the current person leads. It
 * reads through four helpers and observes the three URIs whose data feeds that result.
 */
package com.elrinix.pco.content.organization.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.PlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.organization.CategoryReminder;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class PlanPersonCategoriesLoader extends AsyncTaskLoaderBase<List<PlanPersonCategory>> {

    private int serviceTypeId;
    private int planId;
    /**
     * Null when built with the shorter constructor; loadInBackground then skips exclusion marking.
     * The same holds for categoryReminders.
     */
    private List<Integer> excludedCategoryIds;
    private List<CategoryReminder> categoryReminders;
    /**
     * Passed to getPlanPersonCategories as its includeArchived argument.
     */
    private boolean showAll;
    private PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper;
    private PlansDataHelper plansDataHelper;
    private PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper;
    private PeopleDataHelper peopleDataHelper;

    public PlanPersonCategoriesLoader(Context context, int serviceTypeId, int planId, List<Integer> excludedCategoryIds, List<CategoryReminder> categoryReminders, boolean showAll, PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper, PlansDataHelper plansDataHelper, PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper, PeopleDataHelper peopleDataHelper) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.excludedCategoryIds = excludedCategoryIds;
        this.categoryReminders = categoryReminders;
        this.showAll = showAll;
        this.planPersonCategoriesDataHelper = planPersonCategoriesDataHelper;
        this.plansDataHelper = plansDataHelper;
        this.personPlanPersonCategoriesDataHelper = personPlanPersonCategoriesDataHelper;
        this.peopleDataHelper = peopleDataHelper;
    }

    /**
     * Leaves excludedCategoryIds and categoryReminders null, so no category is marked excluded and
     * no reminder index is set.
     */
    public PlanPersonCategoriesLoader(Context context, int serviceTypeId, int planId, boolean showAll, PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper, PlansDataHelper plansDataHelper, PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper, PeopleDataHelper peopleDataHelper) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.showAll = showAll;
        this.planPersonCategoriesDataHelper = planPersonCategoriesDataHelper;
        this.plansDataHelper = plansDataHelper;
        this.personPlanPersonCategoriesDataHelper = personPlanPersonCategoriesDataHelper;
        this.peopleDataHelper = peopleDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // All three URIs are observed because loadInBackground reads from each of them: the
        // categories, the plan whose permissions gate the filter, and the person-category links
        // that supply the leader ids.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPersonCategories.CONTENT_URI,
                true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI,
                true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PersonPlanPersonCategories.CONTENT_URI,
                true, observer);
    }

    @Override
    public List<PlanPersonCategory> loadInBackground() {
        // Positions are not loaded (false); showAll decides whether archived categories are
        // included.
        List<PlanPersonCategory> planPersonCategories =
               planPersonCategoriesDataHelper.getPlanPersonCategories(serviceTypeId, false, showAll, getContext());
        // The plan is read even when the list is null; a null plan later turns the leader filter
        // off.
        Plan plan = plansDataHelper.getPlan(planId, getContext());
        // A null list is returned as is, with no marking or filtering.
        if (planPersonCategories != null)
        {
            if (excludedCategoryIds != null && excludedCategoryIds.size() > 0) {
                // Each excluded id is checked against every category with no break, so every
                // category carrying that id is marked. For example, excluded [4] over ids [3, 4,
                // 9] marks only 4.
                for (Integer categoryId : excludedCategoryIds) {
                    for (PlanPersonCategory planPersonCategory : planPersonCategories) {
                        if (planPersonCategory.getId() == categoryId.intValue()) {
                            planPersonCategory.setExcluded(true);
                        }
                    }
                }
            }
            if (categoryReminders != null && categoryReminders.size() > 0) {
                // The inner loop breaks at the first match, so one reminder sets one category.
                // When two reminders name the same category, the later one wins: reminders (7,
                // index 2) then (7, index 5) leave category 7 with index 5.
                for (CategoryReminder categoryReminder : categoryReminders) {
                    for (PlanPersonCategory planPersonCategory : planPersonCategories) {
                        if (categoryReminder.getCategoryId() == planPersonCategory.getId()) {
                            planPersonCategory.setReminderIndex(categoryReminder.getIndex());
                            break;
                        }
                    }
                }
            }

            // filter out if needed
            if (plan != null && !PermissionHelper.hasLevelAtLeast(plan.getPermissions(), 6)) {
                List<Integer> leaderPlanPCIds = personPlanPersonCategoriesDataHelper.getLeaderPlanPersonCategoryIds(peopleDataHelper.getCurrentPersonId(getContext()), getContext());

                // apply filter
                List<PlanPersonCategory> filteredPlanPCs = new ArrayList<>();
                for (PlanPersonCategory curPlanPC : planPersonCategories) {
                    // contains compares by equals, so ids match by value. For example, ids [3, 4,
                    // 9] with leader ids [4] keep only 4.
                    if (leaderPlanPCIds.contains(curPlanPC.getId())) {
                        filteredPlanPCs.add(curPlanPC);
                    }
                }

                // The helper's own list is cleared and refilled rather than replaced, so the
                // returned reference is the one the helper produced. The kept objects still carry
                // the excluded and reminder marks set above.
                planPersonCategories.clear();
                planPersonCategories.addAll(filteredPlanPCs);
            }
        }
        return planPersonCategories;
    }

    /**
     * Left empty: the list is dropped without cleanup.
     */
    @Override
    protected void onReleaseResources(List<PlanPersonCategory> planPersonCategories) {
    }
}
