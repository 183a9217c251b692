/*
 * Loads a plan's person categories from local storage and decorates each one for a single plan
 * time with three things: whether it is excluded from that time, its split-team attributes and its
 * reminder index. The steps run in a fixed order. First the exclusion flags are reset, then they
 * are cleared for the time's included categories. Next, stored split attributes are attached, and
 * when timeId is -1 or there is no stored attribute list, freshly built attributes replace them
 * for categories scheduled per time. Reminder indexes are applied last. Observers on the
 * categories, excluded-categories and reminders URIs trigger reloads.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.PlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.organization.RegularServiceTimesDataHelper;
import com.elrinix.pco.content.plans.MinistryTimeSplitTeamsAttributesDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.models.organization.CategoryReminder;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.RegularServiceTime;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributes;

import java.util.ArrayList;
import java.util.List;

public class PlanTimeCategoriesLoader extends AsyncTaskLoaderBase<List<PlanPersonCategory>> {

    private int planId;
    /**
     * The value -1 gets special handling: every category starts included, and attributes built
     * from the plan's regular service times overwrite stored split attributes.
     */
    private int timeId;

    private PlanPersonCategoriesDataHelper categoriesDataHelper;
    private PlanTimesDataHelper timesDataHelper;
    private MinistryTimeSplitTeamsAttributesDataHelper splitTeamsAttributesDataHelper;
    private RegularServiceTimesDataHelper regularServiceTimesDataHelper;

    public PlanTimeCategoriesLoader(Context context, int planId, int timeId,
                                    PlanPersonCategoriesDataHelper categoriesDataHelper,
                                    PlanTimesDataHelper timesDataHelper,
                                    MinistryTimeSplitTeamsAttributesDataHelper splitTeamsAttributesDataHelper,
                                    RegularServiceTimesDataHelper regularServiceTimesDataHelper) {
        super(context);
        this.planId = planId;
        this.timeId = timeId;
        this.categoriesDataHelper = categoriesDataHelper;
        this.timesDataHelper = timesDataHelper;
        this.splitTeamsAttributesDataHelper = splitTeamsAttributesDataHelper;
        this.regularServiceTimesDataHelper = regularServiceTimesDataHelper;
    }

    @Override
    protected void onReleaseResources(List<PlanPersonCategory> data) {

    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPersonCategories.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanTimeExcludedCategories.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanTimeCategoryReminders.CONTENT_URI, true, observer);
    }

    @Override
    public List<PlanPersonCategory> loadInBackground() {
        List<PlanPersonCategory> categories = categoriesDataHelper.getPlanPersonCategories(planId, false, false, getContext());
        if (categories != null) {
            List<Integer> includedCategoryIds = timesDataHelper.getIncludedCategoryIds(timeId, getContext());
            List<MinistryTimeSplitTeamsAttributes> splitTeamsAttributesList = splitTeamsAttributesDataHelper.getSplitTeamsAttributes(timeId, true, getContext());
            List<CategoryReminder> reminders = timesDataHelper.getCategoryReminders(timeId, getContext());
            for (PlanPersonCategory category : categories) {
                // Every flag is set here first, so that with any other timeId only the categories
                // named by includedCategoryIds end up included. Example: categories 1, 2 and 3
                // with included ids [2] leave 1 and 3 excluded.
                if (timeId == -1) {
                    category.setExcluded(false);
                }
                else {
                    category.setExcluded(true);
                }
            }
            if (includedCategoryIds != null && includedCategoryIds.size() > 0) {
                for (Integer includedCategoryId : includedCategoryIds) {
                    for (PlanPersonCategory category : categories) {
                        // The break stops at the first category with a matching id. Any later
                        // category with the same id stays excluded.
                        if (category.getId() == includedCategoryId.intValue()) {
                            category.setExcluded(false);
                            break;
                        }
                    }
                }
            }
            if (splitTeamsAttributesList != null && splitTeamsAttributesList.size() > 0) {
                for (MinistryTimeSplitTeamsAttributes splitAttributes : splitTeamsAttributesList) {
                    for (PlanPersonCategory category : categories) {
                        // There is no break here. If two attribute records share a team id, the
                        // later one in the list is the one left on the category.
                        if (category.getId() == splitAttributes.getTeamId()) {
                            // A null list of included regular service times is replaced by an
                            // empty one on the attributes object itself, so the list is never null
                            // once attached.
                            if (splitAttributes.getIncludedRegularServiceTimes() == null) {
                                splitAttributes.setIncludedRegularServiceTimes(new ArrayList<Integer>());
                            }
                            category.setMinistryTimeSplitTeamsAttributes(splitAttributes);
                        }
                    }
                }
            }
            // An empty, non-null split attributes list does not enter this branch, so with a real
            // timeId such categories receive no attributes from this loader. With timeId -1,
            // attributes attached above are overwritten for categories whose schedule-to value is
            // "time".
            if (timeId == -1 || splitTeamsAttributesList == null) {
                List<RegularServiceTime> regularServiceTimes = regularServiceTimesDataHelper.getRegularServiceTimes(planId, getContext());
                if (regularServiceTimes != null) {
                    List<Integer> regularServiceTimesIds = new ArrayList<Integer>();
                    for (RegularServiceTime rst : regularServiceTimes) {
                        regularServiceTimesIds.add(rst.getId());
                    }
                    for (PlanPersonCategory category : categories) {
                        // The new attributes are built from timeId, the category id, the "service"
                        // type and the ids of every regular service time of the plan, in the order
                        // the helper returns them.
                        if ("time".equals(category.getScheduleTo())) {
                            category.setMinistryTimeSplitTeamsAttributes(
                                    MinistryTimeSplitTeamsAttributes.newMinistryTimeSplitTeamsAttributes(
                                            timeId, category.getId(),
                                            "service",
                                            regularServiceTimesIds)
                            );
                        }
                    }
                }
            }
            if (reminders != null && reminders.size() > 0) {
                // Only the first category with the reminder's category id receives its index.
                // Categories without a reminder keep the index they were loaded with.
                for (CategoryReminder reminder : reminders) {
                    for (PlanPersonCategory category : categories) {
                        if (reminder.getCategoryId() == category.getId()) {
                            category.setReminderIndex(reminder.getIndex());
                            break;
                        }
                    }
                }
            }
        }
        return categories;
    }
}
