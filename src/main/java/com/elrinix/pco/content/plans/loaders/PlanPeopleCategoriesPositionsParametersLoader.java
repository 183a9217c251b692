/*
 * Builds the ordered list of category and time rows for one plan's team view. The viewing person's
 * own categories come first. They are followed by a totals row when includeEmpty is set, or by the
 * other categories' rows when it is not. loadInBackground reads the plan, its categories, people,
 * service times and needed positions through the data helpers. It turns each category into rows
 * with buildParametersForTimes or buildCategoryParameters and drops duplicate category and time id
 * pairs through addIfAbsent. sortByTimeOrder puts multi-time categories into plan time order. The
 * time pattern and time zone fixed at construction shape every time title.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.PlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlanPositionsDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPeopleCategoryPositionsParameters;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A row is keyed by category id and time id. Category id -1 marks the totals row and -2 the
 * placeholder. Time id -1 marks an unassigned row or the single row of a category that is not
 * multi-time.
 */
public class PlanPeopleCategoriesPositionsParametersLoader extends AsyncTaskLoaderBase<List<PlanPeopleCategoryPositionsParameters>> {

    private final int serviceTypeId;

    private final int planId;

    /**
     * Person whose own assignments and category memberships make up the first, my-team part of the
     * result.
     */
    private final int personId;

    /**
     * When true the result ends with a totals row and other categories are not listed. When false
     * their rows follow the my-team rows.
     */
    private final boolean includeEmpty;

    /**
     * Not final because the constructor swaps the 12-hour default for "HH:mm" when use24HourTime
     * is set. For multi-day plans an "EEE " weekday prefix is added in front of it.
     */
    private String timeFormat;

    private final String timeZone;

    /**
     * When true, a category gets a row for every plan time rather than only for the times its
     * people hold or its positions need.
     */
    private final boolean byTimeSlot;

    private final PlanPersonCategoriesDataHelper personCategoriesHelper;

    private final PlanTimesDataHelper planTimesHelper;

    private final PlanPeopleDataHelper planPeopleHelper;

    private final PlanPositionsDataHelper planPositionsHelper;

    private final PlansDataHelper plansHelper;

    private final PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesHelper;

    public PlanPeopleCategoriesPositionsParametersLoader(Context context,
                                                         int serviceTypeId,
                                                         int planId,
                                                         int personId,
                                                         PlanPersonCategoriesDataHelper personCategoriesHelper,
                                                         PlanPeopleDataHelper planPeopleHelper,
                                                         PlanTimesDataHelper planTimesHelper,
                                                         PlanPositionsDataHelper planPositionsHelper,
                                                         PlansDataHelper plansHelper,
                                                         PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesHelper,
                                                         boolean includeEmpty,
                                                         boolean use24HourTime,
                                                         String timeZone,
                                                         boolean byTimeSlot) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.personId = personId;
        this.personCategoriesHelper = personCategoriesHelper;
        this.planPeopleHelper = planPeopleHelper;
        this.planTimesHelper = planTimesHelper;
        this.planPositionsHelper = planPositionsHelper;
        this.plansHelper = plansHelper;
        this.personPlanPersonCategoriesHelper = personPlanPersonCategoriesHelper;
        this.includeEmpty = includeEmpty;
        this.timeZone = timeZone;
        this.byTimeSlot = byTimeSlot;
        // Default 12-hour pattern, replaced on the next lines for 24-hour display.
        this.timeFormat = "h:mm a";
        if (use24HourTime) {
            timeFormat = "HH:mm";
        }
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPersonCategories.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPositions.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPeople.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanTimes.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PersonPlanPersonCategories.CONTENT_URI, true, observer);
    }

    /**
     * Appends only when no row with the same category id and time id is present. The first row for
     * a pair wins and later titles for it are dropped. Each call scans the list linearly.
     */
    private void addIfAbsent(List<PlanPeopleCategoryPositionsParameters> parameters, PlanPeopleCategoryPositionsParameters parametersToAdd) {
        if (!containsParameters(parameters, parametersToAdd)) {
            parameters.add(parametersToAdd);
        }
    }

    /**
     * Returns true once any person in the category holds none of the plan time ids. Example: times
     * "4,9" against plan times 5 and 6 match nothing, so the result is true. With an empty
     * planTimes list, any person in the category counts as unassigned.
     */
    private boolean hasUnassignedPerson(PlanPersonCategory planPersonCategory,
                                        List<PlanPerson> planPeople,
                                        List<PlanTime> planTimes) {

        boolean hasUnassignedPerson = false;

        for (PlanPerson planPerson : planPeople) {
            if (planPersonCategory.getId() == planPerson.getCategoryId()) {
                List<String> planPersonTimes = StringUtils.split(planPerson.getTimes(), ",");
                // A person is unassigned when none of the plan times are among their times
                boolean noTimesFound = true;
                for (PlanTime planTime : planTimes) {
                    if (planPersonTimes.contains(Integer.toString(planTime.getId()))) {
                        noTimesFound = false;
                        break;
                    }
                }
                if (noTimesFound) {
                    hasUnassignedPerson = true;
                }
            }
            // Stops at the first unassigned person, since one is enough for the answer.
            if (hasUnassignedPerson) {
                break;
            }
        }
        return hasUnassignedPerson;
    }

    /**
     * Placeholder row with category id -2, time id 0 and no name or title. It is appended only
     * after my-team rows when no other-team row was produced.
     */
    private PlanPeopleCategoryPositionsParameters createPlaceholder() {
        return createParameters(-2, null, null, false, 0, false);
    }

    private PlanPeopleCategoryPositionsParameters createParameters(int categoryId,
                                                                   String categoryName,
                                                                   String categoryTimeFormat,
                                                                   boolean multiTime,
                                                                   int timeId,
                                                                   boolean multiDay
    ) {
        PlanPeopleCategoryPositionsParameters parameters = new PlanPeopleCategoryPositionsParameters();
        parameters.setCategoryId(categoryId);
        parameters.setCategoryName(categoryName);
        parameters.setCategoryTime(categoryTimeFormat);
        parameters.setMultiTime(multiTime);
        parameters.setTimeId(timeId);
        parameters.setMultiDay(multiDay);
        return parameters;
    }

    /**
     * Turns one comma-separated list of time ids into rows. For a multi-time category, each plan
     * time whose id is in the list gives a row titled with its start time, in plan time order. If
     * none match, one "Unassigned" row with time id -1 is returned. An empty planTimes gives an
     * empty list. A category that is not multi-time always gets one row with an empty title and
     * time id -1. Example: "12,15" against plan times 12, 13, 15 gives rows for 12 and 15.
     */
    private List<PlanPeopleCategoryPositionsParameters> buildParametersForTimes(boolean planIsMultiDay,
                                                                                PlanPersonCategory category,
                                                                                String personTimes,
                                                                                List<PlanTime> planTimes) {
        List<PlanPeopleCategoryPositionsParameters> timeParameters = new ArrayList<>();

        if (category.isMultiTime()) {
            if (planTimes != null && planTimes.size() > 0) {
                List<String> personsTimes = StringUtils.split(personTimes, ",");
                boolean unassigned = true;
                for (PlanTime time : planTimes) {
                    // Ids are compared as strings, so each plan time id is turned into text before
                    // the lookup.
                    if (personsTimes.contains(Integer.toString(time.getId()))) {
                        // Multi-day plans put the weekday before the time; single-day plans show
                        // the time alone.
                        String dayFormat = "EEE " + timeFormat;
                        if (!planIsMultiDay) {
                            dayFormat = timeFormat;
                        }
                        // The start time is formatted with US locale and the configured time zone.
                        String timeTitle = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(time.getStartsAt()), dayFormat, Locale.US, true, timeZone);
                        timeParameters.add(createParameters(category.getId(),
                                category.getName(),
                                timeTitle,
                                category.isMultiTime(),
                                time.getId(),
                                planIsMultiDay)
                        );
                        unassigned = false;
                    }
                }
                // Only reached when planTimes was non-empty and none of its ids was in the
                // person's list.
                if (unassigned) {
                    timeParameters.add(createParameters(category.getId(),
                            category.getName(),
                            "Unassigned",
                            category.isMultiTime(),
                            -1,
                            planIsMultiDay));
                }
            }
        } else {
            timeParameters.add(createParameters(category.getId(),
                    category.getName(),
                    "",
                    category.isMultiTime(),
                    -1,
                    planIsMultiDay));
        }
        return timeParameters;
    }

    /**
     * Totals row with category id -1 and time id 0. It is appended only when includeEmpty is set
     * and at least one my-team row exists.
     */
    private PlanPeopleCategoryPositionsParameters createTotalParameters() {
        return createParameters(-1, null, null, false, 0, false);
    }

    /**
     * Finds the plan time with the given id and formats its start the same way
     * buildParametersForTimes does. It returns an empty string when no plan time has that id.
     */
    private String formatTimeTitle(List<PlanTime> planTimes, int timeId, boolean planIsMultiDay) {
        String timeTitle = "";
        for (PlanTime planTime : planTimes) {
            if (planTime.getId() == timeId) {
                String dateFormat = "EEE " + timeFormat;
                if (!planIsMultiDay) {
                    dateFormat = timeFormat;
                }
                timeTitle = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(planTime.getStartsAt()), dateFormat, Locale.US, true, timeZone);
                break;
            }
        }
        return timeTitle;
    }

    /**
     * Collects a category's rows from two sources: first each member's times, then each position
     * with a quantity above zero. A position row uses the position's time id only in multi-time
     * categories and -1 otherwise. In a single-time category it therefore has the same key as a
     * member row, and addIfAbsent keeps only the earlier one.
     */
    private List<PlanPeopleCategoryPositionsParameters> buildCategoryParameters(List<PlanPerson> planPeople,
                                                                                PlanPersonCategory category,
                                                                                Plan plan,
                                                                                List<PlanTime> planTimes,
                                                                                List<PlanPosition> positions) {

        List<PlanPeopleCategoryPositionsParameters> parameters = new ArrayList<>();
        boolean planIsMultiDay = plan.isMultiDay();
        for (PlanPerson planPerson : planPeople) {
            if (category.getId() == planPerson.getCategoryId()) {
                List<PlanPeopleCategoryPositionsParameters> personParamaters = buildParametersForTimes(planIsMultiDay, category, planPerson.getTimes(), planTimes);
                for (PlanPeopleCategoryPositionsParameters personParam : personParamaters) {
                    addIfAbsent(parameters, personParam);
                }
            }
        }

        for (PlanPosition position : positions) {
            // Positions with zero or negative quantity add no row.
            if (category.getId() == position.getCategoryId() && position.getQuantity() > 0) {
                String positionTimeTitle = formatTimeTitle(planTimes, position.getTimeId(), planIsMultiDay);
                addIfAbsent(parameters, createParameters(category.getId(), category.getName(), positionTimeTitle, category.isMultiTime(), category.isMultiTime() ? position.getTimeId() : -1, planIsMultiDay));
            }
        }
        return parameters;
    }

    /**
     * Rebuilds the list in plan time order and then appends the rows with time id -1. Rows whose
     * time id is neither -1 nor a plan time id are not carried over. Example: rows for times 15,
     * -1, 12 with plan times 12 then 15 come out as 12, 15, -1.
     */
    private List<PlanPeopleCategoryPositionsParameters> sortByTimeOrder(List<PlanPeopleCategoryPositionsParameters> items,
                                                                        List<PlanTime> planTimes) {
        List<PlanPeopleCategoryPositionsParameters> sortedItems = new ArrayList<>();
        for (PlanTime time : planTimes) {
            for (PlanPeopleCategoryPositionsParameters categoryParameters : items) {
                if (categoryParameters.getTimeId() == time.getId()) {
                    sortedItems.add(categoryParameters);
                }
            }
        }
        for (PlanPeopleCategoryPositionsParameters categoryParameters : items) {
            if (categoryParameters.getTimeId() == -1) {
                sortedItems.add(categoryParameters);
            }
        }
        // The input list is overwritten with the same order, so callers holding it see the sorted
        // rows too.
        items.clear();
        items.addAll(sortedItems);
        return sortedItems;
    }

    /**
     * Matches on category id and time id only; names, titles and flags are ignored.
     */
    private boolean containsParameters(List<PlanPeopleCategoryPositionsParameters> parameters, PlanPeopleCategoryPositionsParameters toCheck) {
        boolean containsParameters = false;
        for (PlanPeopleCategoryPositionsParameters parameter : parameters) {
            if (parameter.getCategoryId() == toCheck.getCategoryId() &&
                    parameter.getTimeId() == toCheck.getTimeId()) {
                containsParameters = true;
                break;
            }
        }
        return containsParameters;
    }

    /**
     * Sets the my-team flag on every row passed in; loadInBackground calls it only for the current
     * person's rows.
     */
    private void applyMyTeam(List<PlanPeopleCategoryPositionsParameters> parameters, boolean myTeam) {
        for (PlanPeopleCategoryPositionsParameters parameter : parameters) {
            parameter.setMyTeam(myTeam);
        }
    }

    private boolean isPersonInCategory(PlanPerson person,
                                       PlanPersonCategory category,
                                       int personId) {
        return person.getPersonId() == personId && category.getId() == person.getCategoryId();
    }

    /**
     * Returns an empty list when the plan is not found. Otherwise categories are handled in the
     * order fetchPlanPersonCategories returns them. The my-team pass covers all categories before
     * anything else is added.
     */
    @Override
    public List<PlanPeopleCategoryPositionsParameters> loadInBackground() {

        List<PlanPeopleCategoryPositionsParameters> parametersList = new ArrayList<>();

        Plan plan = plansHelper.getPlan(planId, getContext());

        if (plan != null) {

            // Get all categories for plan team
            List<PlanPersonCategory> categories = personCategoriesHelper.fetchPlanPersonCategories(serviceTypeId, true, getContext());

            // Get people & times for plan
            List<PlanPerson> planPeople = planPeopleHelper.getPlanPeopleForService(planId, getContext());
            
            // Null results from the helpers become empty lists so the loops below run without null
            // checks.
            if (planPeople == null) {
                planPeople = new ArrayList<>();
            }
            List<PlanTime> planTimes = planTimesHelper.getPlanTimesByType(planId, "service", getContext());

            if (planTimes == null) {
                planTimes = new ArrayList<>();
            }

            // Get needed positions
            List<PlanPosition> planPositions = planPositionsHelper.getPlanPositions(planId, getContext());

            if (planPositions == null) {
                planPositions = new ArrayList<>();
            }

            // Joins every service time id, e.g. "12,13,15". Passed to buildParametersForTimes as
            // if they were a person's times, this list matches every plan time, giving one row per
            // time slot.
            StringBuilder timeIdsString = new StringBuilder();
            for (PlanTime time : planTimes) {
                if (timeIdsString.length() > 0) {
                    timeIdsString.append(",");
                }
                timeIdsString.append(time.getId());
            }

            // Get the person's category ids
            List<Integer> personCategoryIds = personPlanPersonCategoriesHelper.getPersonPlanPersonCategoryIds(personId, getContext());

            // With no categories the list stays empty, and no totals or placeholder row is added.
            if (categories != null && categories.size() > 0) {
                for (PlanPersonCategory category : categories) {
                    List<PlanPeopleCategoryPositionsParameters> categoryParameters = new ArrayList<>();
                    // Categories where I have been assigned are always just placed, no need to check person join table
                    for (PlanPerson person : planPeople) {
                        // Rows from the current person's own plan assignments come first, built
                        // from that person's times.
                        if (isPersonInCategory(person, category, personId)) {
                            List<PlanPeopleCategoryPositionsParameters> personParameters = buildParametersForTimes(plan.isMultiDay(), category, person.getTimes(), planTimes);
                            for (PlanPeopleCategoryPositionsParameters personParam : personParameters) {
                                addIfAbsent(categoryParameters, personParam);
                            }
                        }
                    }
                    // Now check person join table to add and adjust times
                    // And/Or let's go by timeslot
                    if (personCategoryIds != null && personCategoryIds.size() > 0) {
                        // Time-slot mode, for categories listed among the person's category ids:
                        // an Unassigned row is added when the category is multi-time and some
                        // member has no plan time. A row for every plan time is then added. A
                        // repeated id in personCategoryIds adds nothing new because addIfAbsent
                        // drops the copies.
                        if (byTimeSlot) {
                            List<PlanPeopleCategoryPositionsParameters> byTimeParameters = new ArrayList<>();
                            for (Integer categoryId : personCategoryIds) {
                                if (category.getId() == categoryId) {
                                    if (category.isMultiTime() && hasUnassignedPerson(category, planPeople, planTimes)) {
                                        byTimeParameters.add(createParameters(category.getId(),
                                                category.getName(),
                                                "Unassigned",
                                                category.isMultiTime(),
                                                -1,
                                                plan.isMultiDay()));
                                    }
                                    byTimeParameters.addAll(buildParametersForTimes(plan.isMultiDay(), category, timeIdsString.toString(), planTimes));
                                }
                            }
                            if (byTimeParameters.size() > 0) {
                                for (PlanPeopleCategoryPositionsParameters param : byTimeParameters) {
                                    addIfAbsent(categoryParameters, param);
                                }
                            }
                        } else {
                            // Person mode: the category's member and position rows are kept only
                            // when the category id is among the person's category ids. The
                            // int-to-Integer comparison unboxes, so ids are compared by value.
                            List<PlanPeopleCategoryPositionsParameters> byPersonParameters = buildCategoryParameters(planPeople, category, plan, planTimes, planPositions);
                            for (PlanPeopleCategoryPositionsParameters param : byPersonParameters) {
                                for (Integer categoryId : personCategoryIds) {
                                    if (param.getCategoryId() == categoryId) {
                                        addIfAbsent(categoryParameters, param);
                                    }
                                }

                            }
                        }
                    }
                    // Every row gathered so far for this category belongs to the current person's
                    // team.
                    applyMyTeam(categoryParameters, true);
                    // Multi-time categories are sorted only when they hold more than one row, so a
                    // lone row is kept even if its time id is not a plan time.
                    if (category.isMultiTime() && categoryParameters.size() > 1) {
                        List<PlanPeopleCategoryPositionsParameters> sortedParameters = sortByTimeOrder(categoryParameters, planTimes);
                        parametersList.addAll(sortedParameters);
                    } else {
                        parametersList.addAll(categoryParameters);
                    }
                }
                // With includeEmpty set, the other-team pass below is skipped entirely.
                if (includeEmpty) {
                    // Only add the totals row when there is something to total
                    if (parametersList.size() > 0) {
                        parametersList.add(createTotalParameters());
                    }
                } else {
                    // Other-team pass: rows are built again for every category, and any category
                    // and time pair already in parametersList is skipped. A pair shown in the
                    // my-team part is therefore not repeated. These rows never go through
                    // applyMyTeam.
                    List<PlanPeopleCategoryPositionsParameters> otherTeamParameters = new ArrayList<>();
                    for (PlanPersonCategory category : categories) {
                        List<PlanPeopleCategoryPositionsParameters> categoryParameters = new ArrayList<>();
                        if (byTimeSlot) {
                            // Same Unassigned rule as in the my-team pass, but only if that row
                            // was not already listed there.
                            if (category.isMultiTime() && hasUnassignedPerson(category, planPeople, planTimes)){
                                PlanPeopleCategoryPositionsParameters unassignedParam = createParameters(category.getId(),
                                        category.getName(),
                                        "Unassigned",
                                        category.isMultiTime(),
                                        -1,
                                        plan.isMultiDay());
                                if (!containsParameters(parametersList, unassignedParam)) {
                                    addIfAbsent(categoryParameters, unassignedParam);
                                }
                            }
                            // One row per plan time, minus those already listed for the person's
                            // team.
                            List<PlanPeopleCategoryPositionsParameters> byTimeParameters = buildParametersForTimes(plan.isMultiDay(), category, timeIdsString.toString(), planTimes);
                            for (PlanPeopleCategoryPositionsParameters param : byTimeParameters) {
                                if (!containsParameters(parametersList, param)) {
                                    addIfAbsent(categoryParameters, param);
                                }
                            }
                        } else {
                            // Member and position rows, again minus pairs already listed.
                            List<PlanPeopleCategoryPositionsParameters> personParameters = buildCategoryParameters(planPeople, category, plan, planTimes, planPositions);
                            for (PlanPeopleCategoryPositionsParameters personParam : personParameters) {
                                if (!containsParameters(parametersList, personParam)) {
                                    addIfAbsent(categoryParameters, personParam);
                                }
                            }
                        }
                        // Multi-time categories are always sorted here, even with a single row, so
                        // rows whose time id is neither -1 nor a plan time are left out.
                        if (category.isMultiTime()) {
                            List<PlanPeopleCategoryPositionsParameters> sortedParameters = sortByTimeOrder(categoryParameters, planTimes);
                            otherTeamParameters.addAll(sortedParameters);
                        } else {
                            otherTeamParameters.addAll(categoryParameters);
                        }
                    }
                    parametersList.addAll(otherTeamParameters);
                    // The placeholder is added only when other teams contributed no rows and the
                    // my-team part is not empty.
                    if (otherTeamParameters.size() == 0) {
                        // No other teams to list, so follow my teams with a placeholder
                        if (parametersList.size() > 0) {
                            parametersList.add(createPlaceholder());
                        }
                    }
                }
            }


        }
        return parametersList;
    }

    @Override
    protected void onReleaseResources(List<PlanPeopleCategoryPositionsParameters> planPeopleCategoryPositionsParameters) {
        // no releaseable resources held, so no cleanup needed here
    }
}
