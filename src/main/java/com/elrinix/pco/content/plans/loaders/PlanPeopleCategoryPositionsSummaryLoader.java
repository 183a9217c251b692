/*
 * Builds the rows for one team's plan roster: scheduled people and plan positions, grouped under
 * header rows for each position. loadInBackground first reads the plan, the category ids the
 * current person leads and the plan's attendances. It then builds person rows for the team,
 * filtered by the selected time. Next it either narrows those rows to people on no service time or
 * appends plan-position rows. Finally it sorts by position sequence, name and row type and
 * interleaves a header before each position group. A map from position name to a small integer id
 * is shared by both row-building passes, so person rows and position rows with the same name fall
 * under one header.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.CategoryPositionsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.plans.AttendancesDataHelper;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlanPositionsDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.pco.models.plans.Attendance;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPeopleCategoryPositionSummary;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.pco.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PlanPeopleCategoryPositionsSummaryLoader extends AsyncTaskLoaderBase<List<PlanPeopleCategoryPositionSummary>> {

    private final int serviceTypeId;
    private final int planId;
    private final int teamId;
    /**
     * Selected time id; -1 means no specific time, which keeps every person regardless of their
     * times and, together with filterByTime, switches on the filter that keeps only people not on
     * a service time.
     */
    private final int timeId;
    /**
     * Has two effects: with timeId -1 it limits person rows to people on no service time and skips
     * position rows; otherwise it makes plan positions be looked up by name and timeId instead of
     * by type.
     */
    private final boolean filterByTime;
    private final PlansDataHelper plansHelper;
    private final CategoryPositionsDataHelper categoryPositionsHelper;
    private final PlanPositionsDataHelper planPositionsHelper;
    private final PlanPeopleDataHelper planPeopleHelper;
    private final PlanTimesDataHelper planTimesHelper;
    /**
     * Filled from the leaderCategoriesHelper argument; read only to get the category ids the
     * current person leads, which feed the edit check for empty positions.
     */
    private final PersonPlanPersonCategoriesDataHelper personCategoriesHelper;
    private final PeopleDataHelper peopleHelper;
    private final AttendancesDataHelper attendancesHelper;
    /**
     * When true, a category position with no plan positions at all still gets a zero-quantity row,
     * provided the user can edit the plan for this team.
     */
    private final boolean showEmptyPositions;
    /**
     * When true, declined people and all plan-position rows are hidden even from users at
     * permission level 5 or higher.
     */
    private final boolean restrictedView;


    public PlanPeopleCategoryPositionsSummaryLoader(Context context,
                                                    int serviceTypeId,
                                                    int planId,
                                                    int teamId,
                                                    int timeId,
                                                    boolean filterByTime,
                                                    PlansDataHelper plansDataHelper,
                                                    CategoryPositionsDataHelper categoryPositionsDataHelper,
                                                    PlanPositionsDataHelper planPositionsHelper,
                                                    PlanPeopleDataHelper planPeopleHelper,
                                                    PlanTimesDataHelper planTimesHelper,
                                                    PersonPlanPersonCategoriesDataHelper leaderCategoriesHelper,
                                                    PeopleDataHelper peopleHelper,
                                                    AttendancesDataHelper attendancesHelper,
                                                    boolean showEmptyPositions,
                                                    boolean restrictedView) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.teamId = teamId;
        this.timeId = timeId;
        this.filterByTime = filterByTime;
        this.plansHelper = plansDataHelper;
        this.categoryPositionsHelper = categoryPositionsDataHelper;
        this.planPositionsHelper = planPositionsHelper;
        this.planPeopleHelper = planPeopleHelper;
        this.planTimesHelper = planTimesHelper;
        this.personCategoriesHelper = leaderCategoriesHelper;
        this.peopleHelper = peopleHelper;
        this.attendancesHelper = attendancesHelper;
        this.showEmptyPositions = showEmptyPositions;
        this.restrictedView = restrictedView;
    }


    /**
     * A header row carries only the header flag and the position id and name copied from the first
     * row of its group; no person, plan position or sequence is set on it.
     */
    private void addHeader(List<PlanPeopleCategoryPositionSummary> summaries, PlanPeopleCategoryPositionSummary summaryTemplate) {
        PlanPeopleCategoryPositionSummary header = new PlanPeopleCategoryPositionSummary();
        header.setHeader(true);
        header.setPositionId(summaryTemplate.getPositionId());
        header.setPositionName(summaryTemplate.getPositionName());
        summaries.add(header);
    }

    /**
     * Returns the sequence of the first category position whose name equals the given name, or 0
     * when either argument is null or nothing matches; for example "Drums" against [Bass seq 1,
     * Drums seq 3] gives 3, while an unknown name gets 0 and so sorts ahead of positive sequences.
     */
    private int sequenceOf(String name, List<CategoryPosition> positions) {
        int seq = 0;
        if (name != null && positions != null) {
            for (CategoryPosition position : positions) {
                if (name.equals(position.getName())) {
                    seq = position.getSequence();
                    break;
                }
            }
        }
        return seq;
    }

    /**
     * Keeps only rows whose person lists none of the given time ids in their comma-separated
     * times; with times "12,15", the row is dropped when the given times include id 15 and kept
     * when they are 20 and 21. A null time list keeps every row, and row order is preserved.
     */
    private List<PlanPeopleCategoryPositionSummary> filterByTimes(List<PlanTime> planTimes, List<PlanPeopleCategoryPositionSummary> sumariesIn) {
        List<PlanPeopleCategoryPositionSummary> summariesOut = new ArrayList<PlanPeopleCategoryPositionSummary>();
        for (PlanPeopleCategoryPositionSummary summary : sumariesIn) {
            boolean includeMatch = true;
            if (planTimes != null) {
                List<String> timesIds = StringUtils.split(summary.getPlanPerson().getTimes(), ",");
                for (PlanTime time : planTimes) {
                    if (timesIds.contains(Integer.toString(time.getId()))) {
                        includeMatch = false;
                        break;
                    }
                }
            }
            if (includeMatch) {
                summariesOut.add(summary);
            }
        }
        return summariesOut;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // The true flag subscribes to descendant URIs too, so a change to any single row under
        // these tables reaches the observer.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.CategoryPositions.CONTENT_URI, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPositions.CONTENT_URI, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPeople.CONTENT_URI, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PersonPlanPersonCategories.CONTENT_URI, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attendances.CONTENT_URI, true, contentObserver);
    }

    @Override
    public List<PlanPeopleCategoryPositionSummary> loadInBackground() {

        // Stays null when the team has no people and no position rows are added, so callers can
        // get null; an empty list comes back instead when people exist but every one is filtered
        // out.
        List<PlanPeopleCategoryPositionSummary> summaries = null;

        Plan plan = plansHelper.getPlan(planId, getContext());

        List<Integer> categoryIds = personCategoriesHelper.getLeaderPlanPersonCategoryIds(peopleHelper.getCurrentPersonId(getContext()), getContext());

        List<Attendance> attendances = attendancesHelper.getAttendancesForPlan(planId, getContext());

        // Position name to id, assigned in first-seen order from 0; the same map is reused for
        // plan-position rows so both kinds of row for one name share an id, which the header pass
        // depends on.
        HashMap<String, Integer> positionIds = new HashMap<String, Integer>();

        int positionIdCtrInit = 0;
        int positionIdCtr = positionIdCtrInit;

        String timeIdString = Integer.toString(timeId);
        List<PlanPerson> planPeople = planPeopleHelper.getPlanPeopleByCategory(planId, teamId, getContext());
        if (planPeople != null && planPeople.size() > 0) {
            // Put declined people after everyone else
            List<PlanPerson> filteredActivePlanPeople = new ArrayList<PlanPerson>();
            List<PlanPerson> filteredDeclinedPlanPeople = new ArrayList<PlanPerson>();
            for (PlanPerson person : planPeople) {
                if (!"D".equals(person.getStatus())) {
                    filteredActivePlanPeople.add(person);
                } else {
                    filteredDeclinedPlanPeople.add(person);
                }
            }
            // Refilling the list in place keeps the original order within the active and declined
            // groups; because Collections.sort is stable, declined people still follow active ones
            // within a position after the later sort.
            planPeople.clear();
            planPeople.addAll(filteredActivePlanPeople);
            planPeople.addAll(filteredDeclinedPlanPeople);
            // Loaded only when people exist and used here just for sequence lookups; the position
            // pass below loads its own copy.
            List<CategoryPosition> categoryPositions = categoryPositionsHelper.loadCategoryPositions(serviceTypeId, teamId, getContext());
            summaries = new ArrayList<PlanPeopleCategoryPositionSummary>();
            for (PlanPerson person : planPeople) {
                // Attendances are attached to every team member before the time check, including
                // people who end up without a row.
                person.setAttendances(Attendance.findAttendancesForTeamMember(person.getId(), attendances));
                // Ids are assigned even for people later filtered out, so ids follow first
                // appearance of each name in the reordered roster.
                if (!positionIds.containsKey(person.getPosition())) {
                    positionIds.put(person.getPosition(), positionIdCtr++);
                }
                // The match below is against whole elements of the split list, not a substring of
                // the raw times string.
                List<String> timeIds = StringUtils.split(person.getTimes(), ",");
                // Keep people with no times, on this time, declined for it, or when no specific time is selected
                if (person.getTimes() == null || timeIds.contains(timeIdString)
                        || person.getDeclinedTimeIds().contains(timeId)
                        || timeId == -1
                        ) {
                    // A decline for the selected time rewrites the status on the PlanPerson object
                    // itself, so it stays "D" for anyone holding that object afterwards.
                    if (person.getDeclinedTimeIds().contains(timeId)) {
                       person.setStatus("D");
                    }

                    if (!person.getStatus().equals("D")) {
                        int seq = sequenceOf(person.getPosition(), categoryPositions);
                        PlanPeopleCategoryPositionSummary summary = new PlanPeopleCategoryPositionSummary();
                        summary.setPlanPosition(false);
                        summary.setPositionId(positionIds.get(person.getPosition()));
                        summary.setPositionName(person.getPosition());
                        summary.setPlanPerson(person);
                        summary.setPositionSequence(seq);
                        summaries.add(summary);
                    } else {
                        // Declined rows are listed only for permission level 5 or higher outside
                        // restricted view; active rows are listed for everyone.
                        if (PermissionHelper.hasLevelAtLeast(plan.getPermissions(), 5) && !restrictedView) {
                            int seq = sequenceOf(person.getPosition(), categoryPositions);
                            PlanPeopleCategoryPositionSummary summary = new PlanPeopleCategoryPositionSummary();
                            summary.setPlanPosition(false);
                            summary.setPositionId(positionIds.get(person.getPosition()));
                            summary.setPositionName(person.getPosition());
                            summary.setPlanPerson(person);
                            summary.setPositionSequence(seq);
                            summaries.add(summary);
                        }
                    }
                }
            }
        }

        // With no specific time selected, keep only people not scheduled for any service time
        if (filterByTime && timeId == -1 && summaries != null) {
            // Only times of type "service" count, so someone scheduled only on a rehearsal still
            // passes; this branch adds no position rows at all.
            List<PlanTime> serviceTimes = planTimesHelper.getPlanTimesByType(planId, "service", getContext());
            summaries = filterByTimes(serviceTimes, summaries);
        } else {
            // Also reached with filterByTime and timeId -1 when no person rows were built, because
            // the branch above requires a non-null list; position rows can then appear in that
            // mode.
            if (PermissionHelper.hasLevelAtLeast(plan.getPermissions(), 5) && !restrictedView) {
                List<CategoryPosition> categoryPositions = categoryPositionsHelper.loadCategoryPositions(serviceTypeId, teamId, getContext());
                if (categoryPositions != null && categoryPositions.size() > 0) {
                    if (summaries == null) {
                        summaries = new ArrayList<PlanPeopleCategoryPositionSummary>();
                    }
                    for (CategoryPosition position : categoryPositions) {
                        // The map key comes from getPosition() while sequenceOf compares against
                        // getName(); a position row only shares a header with person rows when its
                        // getPosition() value equals their position string.
                        if (!positionIds.containsKey(position.getPosition())) {
                            positionIds.put(position.getPosition(), positionIdCtr++);
                        }
                        List<PlanPosition> planPositions = null;
                        // With filterByTime the lookup uses the position and timeId; without it,
                        // the type lookup ignores time, and the schedule check below narrows the
                        // result.
                        if (filterByTime) {
                            planPositions = planPositionsHelper.getPlanPositionsByName(planId, teamId, position.getPosition(), timeId, getContext());
                        } else {
                            planPositions = planPositionsHelper.getPlanPositionsByType(planId, teamId, position.getPosition(), getContext());
                        }
                        if (planPositions != null && planPositions.size() > 0) {
                           for (PlanPosition planPosition : planPositions) {
                              // Plan positions with quantity 0 or less produce no row.
                              if (planPosition.getQuantity() > 0) {
                                  // Show the position if:
                                  // 1. The position category schedule is null
                                  // 2. The position category schedule is "plan"
                                  // 3. The position category schedule is "time" AND the time is the current time
                                  if (planPosition.getCategoryScheduleTo() == null
                                       || planPosition.getCategoryScheduleTo().equals("plan")
                                       || (planPosition.getCategoryScheduleTo().equals("time") && planPosition.getTimeId() == timeId )
                                   ) {
                                      PlanPeopleCategoryPositionSummary summary = new PlanPeopleCategoryPositionSummary();
                                      summary.setPlanPosition(true);
                                      summary.setPositionId(positionIds.get(position.getPosition()));
                                      summary.setPositionName(position.getPosition());
                                      summary.setPlanPosition(planPosition);
                                      summary.setCategoryPosition(position);
                                      // The starting quantity is stored separately from the plan
                                      // position so the row keeps the loaded value even if the
                                      // plan position object is later changed.
                                      summary.setOriginalQuantity(planPosition.getQuantity());
                                      summary.setPositionSequence(sequenceOf(position.getPosition(), categoryPositions));
                                      summaries.add(summary);
                                  }
                              }
                           }
                        } else if (showEmptyPositions
                                   && PermissionHelper.canEditPlan(plan.getPermissions(), teamId, categoryIds)) {
                            PlanPeopleCategoryPositionSummary summary = new PlanPeopleCategoryPositionSummary();
                            summary.setPlanPosition(true);
                            summary.setPositionId(positionIds.get(position.getPosition()));
                            summary.setPositionName(position.getPosition());
                            summary.setCategoryPosition(position);
                            summary.setOriginalQuantity(0);
                            summary.setPositionSequence(sequenceOf(position.getPosition(), categoryPositions));
                            summaries.add(summary);
                        }
                    }
                }
            }
        }

        if (summaries != null && summaries.size() > 1) {
            // Order example: sequence 1 before 2; at equal sequence "Bass" before "Drums"; at
            // equal name the person row before the plan-position row, since Boolean false compares
            // less than true. A null element compares equal to anything.
            Collections.sort(summaries, new Comparator<PlanPeopleCategoryPositionSummary>() {
                public int compare(PlanPeopleCategoryPositionSummary lhs, PlanPeopleCategoryPositionSummary rhs) {
                    int cmp = 0;
                    if (lhs != null && rhs != null) {

                        // First sort by category position sequence
                        cmp = Integer.valueOf(lhs.getPositionSequence()).compareTo(rhs.getPositionSequence());

                        // Secondly by category position name
                        if (cmp == 0) {
                            cmp = lhs.getPositionName().compareTo(rhs.getPositionName());

                            // Third by type
                            if (cmp == 0) {
                                // isPlanPosition is false is a person (we want those first)
                                cmp = Boolean.valueOf(lhs.isPlanPosition()).compareTo(Boolean.valueOf(rhs.isPlanPosition()));
                            }
                        }
                    }
                    return cmp;
                }
            });
        }

        // Insert a header before each new position
        if (summaries != null && summaries.size() > 0) {
            List<PlanPeopleCategoryPositionSummary> listWithHeaders = new ArrayList<PlanPeopleCategoryPositionSummary>();
            int ctr = 0;
            for (PlanPeopleCategoryPositionSummary summary : summaries) {
                // Comparing only with the previous row works because the sort placed every row
                // with the same name, and so the same id, together; ids 0,0,1 become
                // header,row,row,header,row.
                if (ctr == 0 || summaries.get(ctr).getPositionId() != summaries.get(ctr - 1).getPositionId()) {
                    addHeader(listWithHeaders, summary);
                }
                listWithHeaders.add(summary);
                ctr++;
            }
            // The headed rows are copied back into the same list instance that is returned.
            summaries.clear();
            summaries.addAll(listWithHeaders);
        }

        return summaries;
    }

    @Override
    protected void onReleaseResources(List<PlanPeopleCategoryPositionSummary> data) {
        // Nothing to do as of now (cleanup resources here)
    }
}
