/*
 * Shows one team category of a plan as a card listing its positions and scheduled people, with
 * confirmed, declined and unconfirmed counts, and lets the user edit needed-position counts or
 * take attendance for this team alone or as part of a screen-wide mode. onCreate reads the
 * arguments written by newInstance and hooks up two view models: an activity-scoped one for
 * team-leader ids and the global plan time, and a fragment-scoped one for this card's attendance
 * times. onViewCreated builds the adapter, and onResume posts initLoaders. initLoaders starts a
 * plan cursor loader (id -1) that supplies permissions and a summaries loader (id -2) that refills
 * the shared summaries list. The adapter and every row listener index into that list by the view
 * tag. Each mode change restarts the summaries loader so it refetches with the current flags, and
 * each needed-position step is saved through a loader keyed by the plan position id.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.appwidgets.AppWidgetComponentFactory;
import com.elrinix.pco.appwidgets.AppWidgetRepository;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.plans.AttendancesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlanPositionsDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.loaders.SaveNeededPositionLoader;
import com.elrinix.pco.models.plans.Attendance;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPeopleCategoryPositionSummary;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineViewModel;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.events.ShowPlanPersonDetailEvent;
import com.elrinix.planningcenteronline.plans.people.events.ImportPeopleFromTemplateEvent;
import com.elrinix.planningcenteronline.plans.people.events.PlanPositionSelectedEvent;
import com.elrinix.planningcenteronline.plans.people.events.SchedulePeopleEvent;
import com.elrinix.planningcenteronline.plans.people.events.SendMessagesFromTeamEvent;
import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PlanPeopleCategoryPositionsFragment extends PlanningCenterOnlineBaseFragment {

    /**
     * Screen-wide needed-position editing, seeded from the arguments and toggled by
     * start/stopEditingNeededPositions; while true, both of this card's own header layouts are
     * hidden.
     */
    private boolean editingNeededPositionsGlobally = false;

    /**
     * Screen-wide attendance mode; while true, getSelectedPlanTime reads the activity-scoped time
     * instead of this card's own choice.
     */
    private boolean takingAttendanceGlobally = false;

    /**
     * Needed-position editing started from this card's team action popup; it is ORed with the
     * global flag wherever the adapter or loader needs an editing state.
     */
    private boolean editingNeededPositions = false;

    /**
     * Last result of PermissionHelper.canEditPlan for this category, mirrored into the adapter by
     * updatePermissionViews.
     */
    private boolean editingNeededPositionsAllowed = false;

    /**
     * Attendance mode started from this card's team action popup; only this mode shows the card's
     * own time selector in place of the counts.
     */
    private boolean attendanceModeActive = false;

    /**
     * Time chosen for team-local attendance, fed from the fragment-scoped view model's
     * selected-time LiveData.
     */
    private PlanTime selectedAttendancePlanTime;

    /**
     * Time taken from the activity-scoped view model; onGlobalPlanTimeChanged stores it only while
     * attendance is global.
     */
    private PlanTime selectedGlobalAttendancePlanTime;

    /**
     * The pending pair is filled by setPendingEditingGlobally, and onCreate applies it only when
     * restoring from saved state, where it replaces the restored global editing flag.
     */
    private boolean hasPendingEditingGlobally = false;
    private boolean pendingEditingGlobally;
    /**
     * Same pending mechanism as above, for the global attendance flag.
     */
    private boolean hasPendingTakingAttendance = false;
    private boolean pendingTakingAttendanceGlobally;

    @BindView(R.id.plan_people_category_positions_recycler_view)
    protected RecyclerView planPeopleCategoryPositionsRecyclerView;

    @BindView(R.id.card_view_plan_people_person)
    protected CardView planPeopleCardview;

    /**
     * Opens the team actions popup; it starts INVISIBLE and becomes visible only when canEditPlan
     * passes.
     */
    @BindView(R.id.plan_people_category_positions_action_button)
    protected View planPeopleCategoryPositionsActionButton;

    @BindView(R.id.plan_people_not_editing_layout)
    protected View planPeopleNotEditingLayout;

    @BindView(R.id.plan_people_editing_layout)
    protected View planPeopleEditingLayout;

    @BindView(R.id.plan_people_cancel_button)
    protected View planPeopleEditingCancelButton;

    /**
     * Note shown only while needed positions are being edited for a multi-time team with no single
     * time (timeId -1).
     */
    @BindView(R.id.unassigned_split_team_needed_positions_info)
    protected View unassignedSplitTeamNeededPositionsInfo;

    @BindView(R.id.category_name)
    protected TextView categoryNameTextView;

    @BindView(R.id.category_time)
    protected TextView categoryTimeTextView;

    @BindView(R.id.empty_view)
    protected View emptyView;

    @BindView(R.id.confirmed_count)
    protected TextView confirmedCountTextView;

    @BindView(R.id.declined_count)
    protected TextView declinedCountTextView;

    @BindView(R.id.unconfirmed_count)
    protected TextView unconfirmedCountTextView;

    @BindView(R.id.plan_people_categories_positions_card)
    protected ViewGroup categoryAndActionsContainer;

    @BindView(R.id.empty_text)
    protected View emptyText;

    @BindView(R.id.attendance_mode_empty)
    protected View attendanceModeEmptyText;

    @BindView(R.id.confirmation_count_section)
    protected View countsSection;

    /**
     * Opens the attendance time picker; it is disabled while times load, and its text names the
     * selected time or a hint.
     */
    @BindView(R.id.plan_people_attendance_time_selector)
    protected Button attendanceTimeSelector;

    /**
     * Holds the time selector; it swaps places with countsSection during team-local attendance.
     */
    @BindView(R.id.plan_people_attendance_time_selection)
    protected View attendanceTimeSelectionSection;

    /**
     * Identifiers and display text copied from the arguments in onCreate and used in every event
     * posted and loader started here.
     */
    private int organizationId;

    private int serviceTypeId;

    private int planId;

    private int categoryId;

    private String categoryName;

    private String categoryTime;

    private boolean isMultiTime;

    /**
     * The plan time this team belongs to; -1 on a multi-time plan marks an unassigned split team.
     */
    private int timeId;

    private boolean isMultiDay;

    private boolean isMyTeam;

    /**
     * Position flags used only in onCreateView to choose the card's side margins.
     */
    private boolean isFirst;

    private boolean isLast;

    private boolean isBeforeMultitime;

    private boolean isAfterMultitime;

    /**
     * Created in onViewCreated; the permission, plan-time and mode refresh methods all call into
     * it.
     */
    private PlanPeopleCategoryPositionsRecyclerAdapter adapter;

    /**
     * Final and refilled in place by the summaries loader, so the instance given to the adapter
     * constructor is the one that gets updated; row listeners read it by tag position.
     */
    private final ArrayList<PlanPeopleCategoryPositionSummary> summaries = new ArrayList<>();

    /**
     * Both popups are created in onCreate and dismissed in onPause.
     */
    private DisabledAttendancePopup disabledAttendancePopup;
    private TeamActionsSelectionPopup teamActionsPopup;

    /**
     * Helpers and API access are taken from factory singletons when the fragment is constructed.
     */
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();

    protected PlanPeopleDataHelper planPeopleDataHelper = PlanDataHelperFactory.getInstance().getPlanPeople();

    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();

    protected PlanPositionsDataHelper planPositionsDataHelper = PlanDataHelperFactory.getInstance().getPlanPositions();

    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    private final PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper = PeopleDataHelperFactory.getInstance().getPersonPlanPersonCategoriesDataHelper();

    private final AttendancesDataHelper attendancesDataHelper = PlanDataHelperFactory.getInstance().getAttendances();

    private final PlanTimesDataHelper planTimesDataHelper = PlanDataHelperFactory.getInstance().getPlanTimes();

    private final AppWidgetRepository appWidgetRepository = AppWidgetComponentFactory.getInstance().getRepository();

    /**
     * Activity-scoped, so it is shared with other fragments of the same activity.
     */
    private PlanPeopleViewModel planPeopleViewModel;
    /**
     * Fragment-scoped; owns this card's attendance time list, loading flag, selected time and
     * attendance add/delete calls.
     */
    private PlanPeopleCategoryPositionsViewModel attendanceViewModel;
    /**
     * A field so it already exists when onCreate builds the popup that reports selections through
     * it.
     */
    private final TeamActionsSelectionPopup.TeamActionSelectionListener teamActionListener = PlanPeopleCategoryPositionsFragment.this::onTeamActionSelected;

    // if true, the my teams / other teams section headers are hidden
    private boolean myTeams;

    // for my teams to decide if/when to place the team header above the first category
    private boolean isFirstMyTeam;

    // for other teams to decide if/when to place the team header above the first category
    private boolean isFirstOtherTeam;

    /**
     * Team ids where the current person is a leader; together with permissions, they decide
     * canEditPlan.
     */
    private final List<Integer> teamIds = new ArrayList<>();

    /**
     * Local copy of the loaded attendance times, which startTeamAttendance uses to decide whether
     * to auto-select a time.
     */
    private final List<PlanTime> planTimes = new ArrayList<>();

    /**
     * Plan permission string from the cursor loader; it stays null until the plan row loads.
     */
    private String permissions;

    /**
     * Organization display settings, read in onViewCreated and used to format the selected time's
     * label.
     */
    private boolean use24HourTime;

    private int dateFormat;

    private String timeZone;

    @BindView(R.id.plan_people_category_positions_header_top_padding)
    protected View headerTopPadding;

    @BindView(R.id.plan_people_category_positions_section_header)
    protected View sectionHeader;

    @BindView(R.id.plan_people_category_positions_my_team_section_header)
    protected View myTeamsSectionHeader;

    @BindView(R.id.plan_people_category_positions_other_teams_section_header)
    protected View otherTeamsSectionHeader;

    @BindView(R.id.plan_people_category_positions_other_teams_hide)
    protected View otherTeamsHideButton;

    /**
     * An optional pool set from outside; it is applied only in onViewCreated.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * Has an effect only when called before onViewCreated, because the pool is applied only there.
     */
    public void setRecycledViewPool(RecyclerView.RecycledViewPool recycledViewPool) {
        this.recycledViewPool = recycledViewPool;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no arguments are set, so instances must come from
        // newInstance, whose keys match these.
        organizationId = requireArguments().getInt("organization_id");
        serviceTypeId = requireArguments().getInt("service_type_id");
        planId = requireArguments().getInt("plan_id");
        categoryId = requireArguments().getInt("category_id");
        categoryName = requireArguments().getString("category_name");
        categoryTime = requireArguments().getString("category_time");
        isMultiTime = requireArguments().getBoolean("is_multi_time");
        timeId = requireArguments().getInt("time_id");
        isMultiDay = requireArguments().getBoolean("is_multi_day");
        editingNeededPositionsGlobally = requireArguments().getBoolean("editing_needed_positions_globally");
        takingAttendanceGlobally = requireArguments().getBoolean("taking_attendance_globally");
        isFirst = requireArguments().getBoolean("is_first");
        isLast = requireArguments().getBoolean("is_last");
        isBeforeMultitime = requireArguments().getBoolean("is_before_multitime");
        isAfterMultitime = requireArguments().getBoolean("is_after_multitime");
        isMyTeam = requireArguments().getBoolean("is_my_team");
        myTeams = requireArguments().getBoolean("my_teams");
        isFirstMyTeam = requireArguments().getBoolean("is_first_my_team");
        isFirstOtherTeam = requireArguments().getBoolean("is_first_other_team");

        // On re-creation, the saved mode flags and selected times override the argument values
        // read above.
        if (savedInstanceState != null) {
            editingNeededPositions = savedInstanceState.getBoolean("saved_editing_needed_positions");
            editingNeededPositionsGlobally = savedInstanceState.getBoolean("saved_editing_needed_positions_globally");
            editingNeededPositionsAllowed = savedInstanceState.getBoolean("saved_editing_needed_positions_allowed");
            takingAttendanceGlobally = savedInstanceState.getBoolean("saved_taking_attendance_globally");
            attendanceModeActive = savedInstanceState.getBoolean("saved_attendance_mode_active");
            selectedAttendancePlanTime = savedInstanceState.getParcelable("saved_selected_attendance_plan_time");
            selectedGlobalAttendancePlanTime = savedInstanceState.getParcelable("saved_selected_global_attendance_plan_time");
            // A pending global-editing value set before this point wins over the restored one and
            // is consumed here.
            if (hasPendingEditingGlobally) {
                hasPendingEditingGlobally = false;
                editingNeededPositionsGlobally = pendingEditingGlobally;
            }
            if (hasPendingTakingAttendance) {
                hasPendingTakingAttendance = false;
                takingAttendanceGlobally = pendingTakingAttendanceGlobally;
            }
        }
        // Team actions are reported to teamActionListener, which routes them to
        // onTeamActionSelected.
        teamActionsPopup = new TeamActionsSelectionPopup(teamActionListener);
        disabledAttendancePopup = new DisabledAttendancePopup();
        planPeopleViewModel = new ViewModelProvider(requireActivity()).get(PlanPeopleViewModel.class);
        // Team-leader ids for the current person; each delivery runs setTeamIds, which
        // re-evaluates permissions.
        planPeopleViewModel.getTeamLeaderIds(peopleDataHelper.getCurrentPersonId(getActivity()), personPlanPersonCategoriesDataHelper).observe(PlanPeopleCategoryPositionsFragment.this, PlanPeopleCategoryPositionsFragment.this::setTeamIds);
        // The screen-wide plan time, used only while attendance is global.
        new ViewModelProvider(requireActivity()).get(PlanningCenterOnlineViewModel.class).getPlanTime().observe(this, this::onGlobalPlanTimeChanged);
        setHasOptionsMenu(true);
        attendanceViewModel = new ViewModelProvider(this).get(PlanPeopleCategoryPositionsViewModel.class);
        // Loads this card's attendance times for the plan, passing the three section header
        // strings; the result lands in onPlanTimesLoaded.
        attendanceViewModel.loadAttendanceTimes(
                planId,
                isMultiTime,
                timeId,
                getString(R.string.plan_person_service_times_header_text),
                getString(R.string.plan_person_rehearsal_times_header_text),
                getString(R.string.plan_person_other_times_header_text),
                planTimesDataHelper
        ).observe(this, this::onPlanTimesLoaded);
        // The loading flag enables or disables the selector, and selected-time changes update the
        // team-local choice.
        attendanceViewModel.getLoadingLiveData().observe(this, this::onAttendanceTimesLoading);
        attendanceViewModel.getSelectedTimeLiveData().observe(this, this::onSelectedTimeChanged);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragView =
                inflater.inflate(R.layout.plan_people_category_positions, container, false);
        ButterKnife.bind(this, fragView);

        // Margins start at the single-time value. For multi-time plans, with both before and after
        // set, both sides use the multi-time margin; with only before, the right side does; with
        // only after, the left side does. isFirst then overrides the left side with twice the
        // single margin, or isLast overrides the right. For example, isFirst plus isAfterMultitime
        // gives left = 2 × single and right = single.
        int fragmentBottomMargin =
                getResources().getDimensionPixelOffset(R.dimen.plan_people_category_positions_bottom_margin);
        int multiTimeMargin =
                getResources().getDimensionPixelOffset(R.dimen.plan_people_category_positions_multi_time_horizontal_margin);
        int singleTimeMargin =
                getResources().getDimensionPixelOffset(R.dimen.plan_people_category_positions_horizontal_margin);
        int fragmentLeftMargin = singleTimeMargin;
        int fragmentRightMargin = singleTimeMargin;
        if (isMultiTime) {
            if (isBeforeMultitime && isAfterMultitime) {
                fragmentLeftMargin = multiTimeMargin;
                fragmentRightMargin = multiTimeMargin;
            } else if (isBeforeMultitime) {
                fragmentLeftMargin = singleTimeMargin;
                fragmentRightMargin = multiTimeMargin;
            } else if (isAfterMultitime) {
                fragmentLeftMargin = multiTimeMargin;
            }
        }
        if (isFirst) {
            fragmentLeftMargin = singleTimeMargin * 2;
        } else if (isLast) {
            fragmentRightMargin = singleTimeMargin * 2;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) planPeopleCardview.getLayoutParams();
        lp.setMargins(fragmentLeftMargin, 0, fragmentRightMargin, fragmentBottomMargin);
        planPeopleCardview.setLayoutParams(lp);

        // The section header's start margin matches the card's left margin so they line up.
        LinearLayout.LayoutParams sectionHeaderLayoutParams = (LinearLayout.LayoutParams) sectionHeader.getLayoutParams();
        sectionHeaderLayoutParams.setMarginStart(fragmentLeftMargin);

        // With myTeams set, both team headers are removed. Otherwise each appears only above the
        // first card of its group, and INVISIBLE keeps its height reserved on the other cards.
        if (myTeams) {
            myTeamsSectionHeader.setVisibility(View.GONE);
            otherTeamsSectionHeader.setVisibility(View.GONE);
        } else {
            myTeamsSectionHeader.setVisibility((isMyTeam && isFirstMyTeam) ? View.VISIBLE : View.INVISIBLE);
            otherTeamsSectionHeader.setVisibility((!isMyTeam && isFirstOtherTeam) ? View.VISIBLE : View.INVISIBLE);
        }

        // Extra top padding is shown only in the my-teams layout.
        headerTopPadding.setVisibility(myTeams ? View.VISIBLE : View.GONE);
        otherTeamsHideButton.setOnClickListener(this::onOtherTeamsHideClicked);

        // The time label is shown only for multi-time plans with non-empty time text; otherwise it
        // keeps its layout default.
        if (!categoryTime.equalsIgnoreCase("") && isMultiTime) {
            categoryTimeTextView.setText(categoryTime);
            categoryTimeTextView.setVisibility(View.VISIBLE);
        }
        categoryNameTextView.setText(categoryName);

        planPeopleCategoryPositionsActionButton.setOnClickListener(this::onActionButtonClicked);
        planPeopleEditingCancelButton.setOnClickListener(this::onEditingCancelClicked);
        attendanceTimeSelector.setOnClickListener(this::onAttendanceTimeSelectorClicked);

        // Shown once the plan's permissions have loaded
        planPeopleCategoryPositionsActionButton.setVisibility(View.INVISIBLE);

        // Enables animation for the visibility swaps between the editing, counts and selector
        // sections inside this container.
        PCOAnimationUtils.enableLayoutTransitions(categoryAndActionsContainer);
        return fragView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Popups are dismissed here so neither stays on screen after the fragment pauses.
        if (disabledAttendancePopup != null) {
            disabledAttendancePopup.dismiss();
        }
        if (teamActionsPopup != null) {
            teamActionsPopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            // Posting to the view defers loader setup until after resume completes; initLoader
            // reuses existing loaders, so repeated resumes do not refetch.
            view.post(this::initLoaders);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key written here is read back in onCreate's saved-state branch; the two plan times
        // are stored as parcelables.
        outState.putBoolean("saved_editing_needed_positions", editingNeededPositions);
        outState.putBoolean("saved_editing_needed_positions_globally", editingNeededPositionsGlobally);
        outState.putBoolean("saved_editing_needed_positions_allowed", editingNeededPositionsAllowed);
        outState.putBoolean("saved_attendance_mode_active", attendanceModeActive);
        outState.putParcelable("saved_selected_attendance_plan_time", selectedAttendancePlanTime);
        outState.putBoolean("saved_taking_attendance_globally", takingAttendanceGlobally);
        outState.putParcelable("saved_selected_global_attendance_plan_time", selectedGlobalAttendancePlanTime);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These are read before the adapter is built because time formatting needs them.
        use24HourTime = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());
        dateFormat = organizationDataHelper.getOrganizationDateFormat(getActivity());
        timeZone = organizationDataHelper.getOrganizationTimeZone(getActivity());

        // A shared pool lets sibling cards reuse row views.
        if (recycledViewPool != null) {
            planPeopleCategoryPositionsRecyclerView.setRecycledViewPool(recycledViewPool);
        }
        // The adapter gets combined flags: editing if either editing mode is on, attendance if
        // either attendance mode is on, and the selected time id or -1 when none is selected.
        adapter = new PlanPeopleCategoryPositionsRecyclerAdapter(
                summaries,
                editingNeededPositions || editingNeededPositionsGlobally,
                editingNeededPositionsAllowed,
                attendanceModeActive || takingAttendanceGlobally,
                getSelectedPlanTime() != null ? getSelectedPlanTime().getId() : -1,
                timeZone,
                isMultiTime,
                timeId,
                planPersonClickListener,
                positionClickListener,
                incrementClickListener,
                editClickListener,
                decrementClickListener,
                editLongClickListener,
                checkedChangeListener,
                disabledAttendanceClickListener,
                getActivity()
        );

        planPeopleCategoryPositionsRecyclerView
                .setLayoutManager(new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.VERTICAL, false));

        planPeopleCategoryPositionsRecyclerView.addItemDecoration(new DefaultRecyclerViewItemDecorator(requireActivity()));
        // Set the adapter
        planPeopleCategoryPositionsRecyclerView.setAdapter(adapter);

        // These three calls sync the views with any state restored in onCreate.
        updateNeededPositionsViews();

        updateAttendanceViews();

        updateAttendanceTimeSelectorText();
    }

    /**
     * Records a global editing value for onCreate to apply; it has no effect after onCreate has
     * run or when there is no saved state.
     */
    public void setPendingEditingGlobally(boolean pendingEditingGlobally) {
        hasPendingEditingGlobally = true;
        this.pendingEditingGlobally = pendingEditingGlobally;
    }

    /**
     * Same as setPendingEditingGlobally, but for the global attendance flag.
     */
    public void setPendingTakingAttendanceGlobally(boolean pendingTakingAttendanceGlobally) {
        hasPendingTakingAttendance = true;
        this.pendingTakingAttendanceGlobally = pendingTakingAttendanceGlobally;
    }

    /**
     * Ends only team-local editing; the global editing flag is left as it is.
     */
    private void stopEditingTeamNeededPositions() {
        editingNeededPositions = false;
        refreshNeededPositionsEditing();
    }

    /**
     * Ends only team-local attendance; the global attendance flag is left as it is.
     */
    private void stopTeamAttendance() {
        attendanceModeActive = false;
        refreshAttendanceMode();
    }

    /**
     * Global attendance takes its time from the activity-scoped view model; otherwise the card's
     * own choice is used.
     */
    private PlanTime getSelectedPlanTime() {
        return takingAttendanceGlobally ? selectedGlobalAttendancePlanTime : selectedAttendancePlanTime;
    }

    private void importPeopleFromTemplate(){
        getScopedBus().post(new ImportPeopleFromTemplateEvent(organizationId, serviceTypeId, planId));
    }

    // Multi-time plan whose team isn't tied to a single time
    private boolean isUnassignedSplitTeam() {
        return isMultiTime && timeId == -1;
    }

    /**
     * Dispatches on the action's id; an id not listed here is ignored.
     */
    private void onTeamActionSelected(TeamActionsSelectionPopup.TeamAction action) {
        switch (action.titleResId) {
            case R.id.team_action_needed_positions:
                startEditingTeamNeededPositions();
                break;
            case R.id.team_action_take_attendance:
                startTeamAttendance();
                break;
            case R.id.team_action_schedule_person:
                schedulePerson();
                break;
            case R.id.team_action_message:
                sendMessageToTeam();
                break;
            case R.id.team_action_import_template:
                importPeopleFromTemplate();
                break;
        }
    }

    /**
     * Times arriving while attendance is not global are dropped, so the stored global time keeps
     * its previous value.
     */
    private void onGlobalPlanTimeChanged(PlanTime planTime) {
        if (takingAttendanceGlobally) {
            setSelectedGlobalAttendancePlanTime(planTime);
        }
    }

    /**
     * In global mode the card's own selection is ignored, so it does not replace the global time.
     */
    private void onSelectedTimeChanged(PlanTime planTime) {
        if (!takingAttendanceGlobally) {
            setSelectedAttendancePlanTime(planTime);
        }
    }

    private void onOtherTeamsHideClicked(View view) {
        planPeopleViewModel.enableShowAllTeams();
    }

    private void onActionButtonClicked(View view) {
        showTeamActionsPopup();
    }

    /**
     * Ends whichever team-local mode is active, checking editing first; global modes are not
     * touched.
     */
    private void onEditingCancelClicked(View view) {
        if (editingNeededPositions) {
            stopEditingTeamNeededPositions();
        } else if (attendanceModeActive) {
            stopTeamAttendance();
        }
    }

    private void onAttendanceTimeSelectorClicked(View view) {
        showAttendancePlanTimeSelection(getSelectedPlanTime());
    }

    /**
     * The posted call can run after the fragment has been detached, so it does nothing unless the
     * fragment is still added. Ids -1 and -2 share this LoaderManager with save loaders keyed by
     * plan position id.
     */
    private void initLoaders() {
        if (isAdded() && !isRemoving()) {
            setUserVisibleHint(true);

            LoaderManager.getInstance(this).initLoader(-1, null, cursorLoaderCallbacks);
            LoaderManager.getInstance(this).initLoader(-2, null, summariesLoaderCallbacks);
        }
    }

    private void onAttendanceTimesLoading(Boolean isLoading) {
        // A null loading value counts as still loading, so the selector stays disabled.
        attendanceTimeSelector.setEnabled(isLoading != null && !isLoading);
    }

    /**
     * Keeps a local copy for startTeamAttendance and hands the delivered list to the adapter.
     */
    private void onPlanTimesLoaded(List<PlanTime> planTimes) {
        this.planTimes.clear();
        if (planTimes != null) {
            this.planTimes.addAll(planTimes);
        }
        adapter.setPlanTimes(planTimes);
    }

    /**
     * Replaces the ids in place and re-runs the permission check with them.
     */
    private void setTeamIds(List<Integer> teamIds) {
        this.teamIds.clear();
        if (teamIds != null) {
            this.teamIds.addAll(teamIds);
        }
        updatePermissionViews();
    }

    /**
     * Each time setter refreshes both the selector label and the time id the adapter uses to show
     * attendance.
     */
    private void setSelectedAttendancePlanTime(PlanTime planTime) {
        selectedAttendancePlanTime = planTime;
        updateAttendanceTimeSelectorText();
        updateSelectedPlanTimeId();
    }

    private void setSelectedGlobalAttendancePlanTime(PlanTime planTime) {
        selectedGlobalAttendancePlanTime = planTime;
        updateAttendanceTimeSelectorText();
        updateSelectedPlanTimeId();
    }

    /**
     * Writes every value under the key onCreate reads; plansTimeId is stored as time_id.
     */
    public static PlanPeopleCategoryPositionsFragment newInstance(int organizationId, int serviceTypeId,
                                                                  int planId,
                                                                  int categoryId, String categoryName, String categoryTime,
                                                                  boolean isMultiTime, int plansTimeId, boolean isMultiDay,
                                                                  boolean isMyTeam,
                                                                  boolean editingNeededPostionsGlobally,
                                                                  boolean takingAttendanceGlobally,
                                                                  boolean isCategoryFirst,
                                                                  boolean isCategoryLast,
                                                                  boolean isBeforeMultitime,
                                                                  boolean isAfterMultitime,
                                                                  boolean myTeams,
                                                                  boolean isFirstMyTeam,
                                                                  boolean isFirstOtherTeam
                                                                  ) {
        PlanPeopleCategoryPositionsFragment fragment = new PlanPeopleCategoryPositionsFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putInt("category_id", categoryId);
        args.putString("category_name", categoryName);
        args.putString("category_time", categoryTime);
        args.putBoolean("is_multi_time", isMultiTime);
        args.putInt("time_id", plansTimeId);
        args.putBoolean("is_multi_day", isMultiDay);
        args.putBoolean("is_my_team", isMyTeam);
        args.putBoolean("editing_needed_positions_globally", editingNeededPostionsGlobally);
        args.putBoolean("taking_attendance_globally", takingAttendanceGlobally);
        args.putBoolean("is_first", isCategoryFirst);
        args.putBoolean("is_last", isCategoryLast);
        args.putBoolean("is_before_multitime", isBeforeMultitime);
        args.putBoolean("is_after_multitime", isAfterMultitime);
        args.putBoolean("my_teams", myTeams);
        args.putBoolean("is_first_my_team", isFirstMyTeam);
        args.putBoolean("is_first_other_team", isFirstOtherTeam);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Entry point for screen-wide editing. Team-local attendance is stopped first so the two modes
     * never show together, and the refresh runs only when the global flag actually changes.
     */
    public void startEditingNeededPositions() {
        if (attendanceModeActive) {
            stopTeamAttendance();
        }
        if (!editingNeededPositionsGlobally) {
            editingNeededPositionsGlobally = true;
            refreshNeededPositionsEditing();
        }
    }

    /**
     * Leaving global editing also clears any team-local editing, then refreshes once.
     */
    public void stopEditingNeededPositions() {
        if (editingNeededPositionsGlobally) {
            editingNeededPositionsGlobally = false;
            editingNeededPositions = false;
            refreshNeededPositionsEditing();
        }
    }

    /**
     * Mirror of startEditingNeededPositions: it ends team-local editing before turning on global
     * attendance.
     */
    public void startTakingAttendance() {
        if (editingNeededPositions) {
            stopEditingTeamNeededPositions();
        }
        if (!takingAttendanceGlobally) {
            takingAttendanceGlobally = true;
            refreshAttendanceMode();
        }
    }

    /**
     * Leaving global attendance also clears team-local attendance.
     */
    public void stopTakingAttendance() {
        if (takingAttendanceGlobally) {
            takingAttendanceGlobally = false;
            attendanceModeActive = false;
            refreshAttendanceMode();
        }
    }

    private void showTeamActionsPopup() {
        teamActionsPopup.show(planPeopleCategoryPositionsActionButton, getActivity());
    }

    /**
     * Opens the attendance time picker as a child dialog, passing the current selection, which may
     * be null.
     */
    private void showAttendancePlanTimeSelection(PlanTime currentSelectedPlanTime) {
        AttendancePlanTimeSelectionFragment.newInstance(
                planId,
                isMultiTime,
                timeId,
                false,
                currentSelectedPlanTime
        ).show(getChildFragmentManager(), AttendancePlanTimeSelectionFragment.TAG);
    }

    /**
     * Turns on team-local editing, refreshes the views and loader, then records the analytics
     * event.
     */
    private void startEditingTeamNeededPositions() {
        editingNeededPositions = true;
        refreshNeededPositionsEditing();
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Needed Positions Selected From Team Dropdown");
    }

    private void schedulePerson() {
        // scheduleType is 1 for an unassigned split team and 2 otherwise.
        int scheduleType = isUnassignedSplitTeam() ? 1 : 2;
        getScopedBus().post(
                new SchedulePeopleEvent(
                        organizationId,
                        serviceTypeId,
                        planId,
                        categoryId,
                        categoryName,
                        scheduleType,
                        isMultiDay,
                        isMultiTime,
                        timeId
                )
        );
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Schedule a Person selected From Team Dropdown");
    }

    /**
     * The mode is turned on before the time is chosen. With exactly one loaded time it is selected
     * automatically; otherwise the selection is cleared and the picker opens.
     */
    private void startTeamAttendance() {
        attendanceModeActive = true;
        refreshAttendanceMode();
        if (PlanTime.includesSinglePlanTime(planTimes)) {
            attendanceViewModel.setSelectedTime(PlanTime.getFirstPlanTime(planTimes));
        } else { // Several times: clear the selection and let the user pick one
            attendanceViewModel.setSelectedTime(null);
            showAttendancePlanTimeSelection(null);
        }
    }

    /**
     * onCreateLoader reads the mode flags, so the summaries loader must be restarted, not
     * re-initialised, for the new flags to reach the fetch.
     */
    private void refreshNeededPositionsEditing() {
        updateNeededPositionsViews();
        adapter.setEditingNeededPositions(editingNeededPositions || editingNeededPositionsGlobally);
        LoaderManager.getInstance(this).restartLoader(-2, null, summariesLoaderCallbacks);
    }

    private void sendMessageToTeam() {
        // The message event carries a single time id, this team's timeId, which may be -1.
        ArrayList<Integer> timeIds = new ArrayList<Integer>();
        timeIds.add(timeId);
        getScopedBus().post(new SendMessagesFromTeamEvent(organizationId,
                serviceTypeId, planId, Integer.toString(categoryId), timeIds, myTeams, false));
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Message Selected From Team Dropdown");
    }

    /**
     * Called whenever permissions or team ids change; the action button visibility and the
     * adapter's edit allowance both follow canEditPlan for this category.
     */
    private void updatePermissionViews() {
        if (PermissionHelper.canEditPlan(permissions, categoryId, teamIds)) {
            planPeopleCategoryPositionsActionButton.setVisibility(View.VISIBLE);
        } else {
            planPeopleCategoryPositionsActionButton.setVisibility(View.INVISIBLE);
        }
        editingNeededPositionsAllowed = PermissionHelper.canEditPlan(permissions, categoryId, teamIds);
        adapter.setEditingNeededPositionsAllowed(editingNeededPositionsAllowed);
    }

    /**
     * Same pattern as refreshNeededPositionsEditing, but for the attendance state.
     */
    private void refreshAttendanceMode() {
        updateAttendanceViews();
        adapter.setAttendanceModeActive(attendanceModeActive || takingAttendanceGlobally);
        LoaderManager.getInstance(this).restartLoader(-2, null, summariesLoaderCallbacks);
    }

    /**
     * Only team-local attendance swaps the counts for the time selector. Global attendance keeps
     * the counts, because its time comes from the screen-wide selection. Either attendance mode
     * swaps the empty-state text.
     */
    private void updateAttendanceViews() {
        updateEditingLayouts();
        if (attendanceModeActive && !takingAttendanceGlobally) {
            countsSection.setVisibility(View.INVISIBLE);
            attendanceTimeSelectionSection.setVisibility(View.VISIBLE);
        } else {
            countsSection.setVisibility(View.VISIBLE);
            attendanceTimeSelectionSection.setVisibility(View.INVISIBLE);
        }
        attendanceModeEmptyText.setVisibility(attendanceModeActive || takingAttendanceGlobally ? View.VISIBLE : View.INVISIBLE);
        emptyText.setVisibility(attendanceModeActive || takingAttendanceGlobally ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Uses the time's name when it has one, otherwise a date and time formatted with the
     * organization's settings; with no time selected, the hint text is used.
     */
    private void updateAttendanceTimeSelectorText() {
        if (getSelectedPlanTime() != null) {
            attendanceTimeSelector.setText(
                    String.format(
                            getString(R.string.plan_people_attendance_time_selection_text),
                            !TextUtils.isEmpty(getSelectedPlanTime().getName()) ?
                                    getSelectedPlanTime().getName() :
                                    getSelectedPlanTime().generateSimpleDateTime(use24HourTime, dateFormat, timeZone)
                    )
            );
        } else {
            attendanceTimeSelector.setText(
                    String.format(
                            getString(R.string.plan_people_attendance_time_selection_text),
                            getString(R.string.plan_people_attendance_time_selection_hint)
                    )
            );
        }
    }

    /**
     * While any global mode is on, both header layouts are hidden; otherwise exactly one of them
     * is shown, depending on whether a team-local mode is active.
     */
    private void updateEditingLayouts() {
        if (editingNeededPositionsGlobally || takingAttendanceGlobally) {
            planPeopleNotEditingLayout.setVisibility(View.INVISIBLE);
            planPeopleEditingLayout.setVisibility(View.INVISIBLE);
        } else {
            planPeopleNotEditingLayout.setVisibility(!editingNeededPositions && !attendanceModeActive ? View.VISIBLE : View.INVISIBLE);
            planPeopleEditingLayout.setVisibility(editingNeededPositions || attendanceModeActive ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void updateNeededPositionsViews() {
        updateEditingLayouts();

        // Info only shows while editing needed positions of an unassigned split team
        unassignedSplitTeamNeededPositionsInfo.setVisibility(
                (editingNeededPositions || editingNeededPositionsGlobally) &&
                        isUnassignedSplitTeam() ?
                        View.VISIBLE :
                        View.GONE
        );
    }

    /**
     * The selected id reaches the adapter when the plan is single-time, the time's type is not
     * "service", or it equals this team's timeId; otherwise -1 is passed. For example, on a
     * multi-time team with timeId 7, a selected service time with id 9 gives -1.
     */
    private void updateSelectedPlanTimeId() {
        adapter.setSelectedPlanTimeId(
                getSelectedPlanTime() != null &&
                        (!isMultiTime ||
                                !"service".equals(getSelectedPlanTime().getTimeType()) ||
                                isMultiTime && getSelectedPlanTime().getId() == timeId) ?
                        getSelectedPlanTime().getId() :
                        -1);
    }

    /**
     * Position and header rows add their needed quantity to the unconfirmed count, and person rows
     * count by status letter; other statuses are skipped. For example, a position needing 2 plus
     * people with statuses C, U and D gives confirmed 1, declined 1 and unconfirmed 3.
     */
    private void updateStatusCounts() {
        int confirmedCount = 0;
        int declinedCount = 0;
        int unconfirmedCount = 0;
        for (PlanPeopleCategoryPositionSummary item : summaries) {
            if (item.isPlanPosition() || item.isHeader()) {
                if (item.getPlanPosition() != null) {
                    unconfirmedCount = unconfirmedCount + item.getPlanPosition().getQuantity();
                }
            } else {
                if ("C".equals(item.getPlanPerson().getStatus())) {
                    confirmedCount++;
                }
                if ("U".equals(item.getPlanPerson().getStatus())) {
                    unconfirmedCount++;
                }
                if ("D".equals(item.getPlanPerson().getStatus())) {
                    declinedCount++;
                }
            }
        }
        confirmedCountTextView.setText(Integer.toString(confirmedCount));
        declinedCountTextView.setText(Integer.toString(declinedCount));
        unconfirmedCountTextView.setText(Integer.toString(unconfirmedCount));
    }

    private final LoaderManager.LoaderCallbacks<Cursor> cursorLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    return plansDataHelper.getPlanCursorLiveData(planId, getActivity());
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    // An empty or null cursor leaves permissions as they were; a loaded plan
                    // updates them and re-runs the permission views.
                    if (data != null && data.moveToFirst()) {
                        Plan plan = plansDataHelper.cursorToPlan(data);
                        permissions = plan.getPermissions();
                        updatePermissionViews();
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    // no-op
                }
            };

    private final LoaderManager.LoaderCallbacks<List<PlanPeopleCategoryPositionSummary>> summariesLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<PlanPeopleCategoryPositionSummary>>() {
        @Override
        public Loader<List<PlanPeopleCategoryPositionSummary>> onCreateLoader(int id, Bundle args) {
            // The first flag is true in any editing or attendance mode, and the second only in
            // attendance; both are read when the loader is created.
            return planPeopleDataHelper.fetchPlanPeoplePositionSummaries(
                    planId,
                    serviceTypeId,
                    categoryId,
                    timeId,
                    isMultiTime,
                    (editingNeededPositions || editingNeededPositionsGlobally || attendanceModeActive || takingAttendanceGlobally),
                    attendanceModeActive || takingAttendanceGlobally,
                    plansDataHelper,
                    personPlanPersonCategoriesDataHelper,
                    peopleDataHelper,
                    attendancesDataHelper,
                    getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<PlanPeopleCategoryPositionSummary>> loader,
                                   List<PlanPeopleCategoryPositionSummary> data) {
            // The list is refilled in place, then the adapter, counts and empty view all update
            // from the new rows.
            summaries.clear();
            if (data != null) {
                summaries.addAll(data);
            }
            adapter.notifyDataSetChanged();

            updateStatusCounts();

            // The empty view depends only on the row count, which includes header rows.
            if (summaries.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<PlanPeopleCategoryPositionSummary>> loader) {
            // No-op
        }
    };


    private final LoaderManager.LoaderCallbacks<ApiResponseWrapper> saveLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<ApiResponseWrapper>() {
                @Override
                public Loader<ApiResponseWrapper> onCreateLoader(int id, Bundle args) {
                    // The summary to save arrives in the bundle built by the increment and
                    // decrement listeners.
                    PlanPeopleCategoryPositionSummary summary =
                            args.getParcelable("plan_people_category_position_summary");
                    return new SaveNeededPositionLoader(
                            getActivity(),
                            serviceTypeId,
                            planId,
                            summary,
                            plansApi,
                            planPositionsDataHelper);
                }

                @Override
                public void onLoadFinished(Loader<ApiResponseWrapper> loader,
                                           ApiResponseWrapper data) {
                    // Refresh the plan and the app widgets on success
                    if (data != null) {
                        // On success, the plan is reloaded from the server and the app widgets are
                        // marked as refreshing; on failure, an alert shows the error for that
                        // response code. A null response uses code -1.
                        if (ApiUtils.getInstance().isSuccessCode(data.responseCode)) {
                            apiServiceHelper.loadPlan(getActivity(), planId, serviceTypeId,
                                    organizationId, true);
                            appWidgetRepository.setRefreshing(true, getActivity());
                        } else {
                            showAlert(getString(R.string.plan_people_needed_save_failure_message),
                                    ApiUtils.getInstance().getErrorMessage(data.responseCode));
                        }
                    } else {
                        showAlert(getString(R.string.plan_people_needed_save_failure_message),
                                ApiUtils.getInstance().getErrorMessage(-1));
                    }
                    // Destroying the finished loader lets a later tap with the same position id
                    // start a fresh save instead of receiving this result again.
                    LoaderManager.getInstance(PlanPeopleCategoryPositionsFragment.this)
                            .destroyLoader(loader.getId());
                }

                @Override
                public void onLoaderReset(Loader<ApiResponseWrapper> loader) {
                    // No-op
                }
            };

    private final View.OnClickListener planPersonClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's tag holds its index into summaries.
                    int position = (Integer) v.getTag();
                    PlanPeopleCategoryPositionSummary summary = summaries.get(position);
                    // The person detail opens only for users who can edit this category and only
                    // on rows that have a plan person.
                    if (PermissionHelper.canEditPlan(permissions, categoryId, teamIds) &&
                            summary.getPlanPerson() != null) {
                        getScopedBus().post(new ShowPlanPersonDetailEvent(
                                organizationId, serviceTypeId, planId,
                                summary.getPlanPerson().getId(), isMultiDay));
                    }
                }
            };

    private final View.OnClickListener positionClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    PlanPeopleCategoryPositionSummary summary = summaries.get(position);
                    if (PermissionHelper.canEditPlan(permissions, categoryId, teamIds) &&
                            summary.getPlanPosition() != null) {
                        // The position's own time id is sent only on multi-time plans; otherwise
                        // it is -1.
                        int timeIdNumber = isMultiTime ? summary.getPlanPosition().getTimeId() : -1;
                        getScopedBus().post(new PlanPositionSelectedEvent(
                                organizationId, serviceTypeId, planId,
                                summary.getPlanPosition().getCategoryId(), summary.getCategoryPosition().getId(),
                                summary.getPlanPosition().getPosition(),
                                summary.getPlanPosition().getQuantity(), timeIdNumber));
                    }
                }
            };

    private final View.OnClickListener incrementClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    PlanPeopleCategoryPositionSummary summary = summaries.get(position);
                    // An existing position goes up by one and only its row is redrawn. With no
                    // position yet, one is created with quantity 1 and the whole list is redrawn.
                    if (summary.getPlanPosition() != null) {
                        PlanPosition planPosition = summary.getPlanPosition();
                        planPosition.setQuantity(planPosition.getQuantity() + 1);
                        adapter.notifyItemChanged(position);
                    } else {
                        summary.setPlanPosition(
                                PlanPosition.createPlanPosition(
                                        1,
                                        summary.getCategoryPosition(),
                                        planId,
                                        isMultiTime,
                                        timeId
                                )
                        );
                        adapter.notifyDataSetChanged();
                    }
                    // The save is keyed by the position id, so taps in quick succession on one row
                    // restart the pending save with the newest summary.
                    Bundle args = new Bundle();
                    args.putParcelable("plan_people_category_position_summary", summary);
                    LoaderManager.getInstance(PlanPeopleCategoryPositionsFragment.this).restartLoader(
                            summary.getPlanPosition().getId(), args, saveLoaderCallbacks);
                }
            };

    private final View.OnClickListener decrementClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    PlanPeopleCategoryPositionSummary summary = summaries.get(position);
                    // Only quantities above zero go down, so a tap at zero changes nothing and
                    // saves nothing.
                    if (summary.getPlanPosition() != null &&
                            summary.getPlanPosition().getQuantity() > 0) {
                        PlanPosition planPosition = summary.getPlanPosition();
                        planPosition.setQuantity(planPosition.getQuantity() - 1);
                        adapter.notifyDataSetChanged();
                        Bundle args = new Bundle();
                        args.putParcelable("plan_people_category_position_summary", summary);
                        LoaderManager.getInstance(PlanPeopleCategoryPositionsFragment.this).restartLoader(
                                summary.getPlanPosition().getId(), args, saveLoaderCallbacks);
                    }
                }
            };

    private final View.OnClickListener editClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the needed-positions edit dialog for the tapped row.
                    int position = (Integer) v.getTag();
                    PlanPeopleCategoryPositionsNeededPositionsEditDialogFragment.newInstance(
                            summaries.get(position),
                            isMultiTime,
                            planId,
                            serviceTypeId,
                            timeId,
                            organizationId)
                            .show(getChildFragmentManager(),
                                    PlanPeopleCategoryPositionsNeededPositionsEditDialogFragment.TAG);
                }
            };

    private final View.OnLongClickListener editLongClickListener =
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = (Integer) v.getTag();
                    // Opens the same dialog as a tap; returning false leaves the long press
                    // unconsumed.
                    PlanPeopleCategoryPositionsNeededPositionsEditDialogFragment.newInstance(
                            summaries.get(position),
                            isMultiTime,
                            planId,
                            serviceTypeId,
                            timeId,
                            organizationId)
                            .show(getChildFragmentManager(),
                                    PlanPeopleCategoryPositionsNeededPositionsEditDialogFragment.TAG);
                    return false;
                }
            };

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    int position = (Integer) buttonView.getTag();
                    PlanPeopleCategoryPositionSummary summary = summaries.get(position);
                    // Checking adds an attendance for the selected time. With no time selected,
                    // the box is put back unchecked through ViewUtils.setCheckedSilently, which is
                    // given this listener.
                    if (checked) {
                        if (getSelectedPlanTime() != null) {
                            attendanceViewModel.addAttendance(
                                    organizationId,
                                    serviceTypeId,
                                    planId,
                                    summary.getPlanPerson().getId(),
                                    getSelectedPlanTime().getId()
                            );
                        } else {
                            ViewUtils.setCheckedSilently((CheckBox) buttonView, this, false);
                        }
                    } else {
                        // Unchecking deletes the person's attendance record for the selected time
                        // if one is found. With no time or no person, the box is put back to
                        // checked.
                        if (getSelectedPlanTime() != null && summary.getPlanPerson() != null) {
                            Attendance attendance = Attendance.findAttendanceForPlanTime(
                                    getSelectedPlanTime().getId(),
                                    summary.getPlanPerson().getAttendances()
                            );
                            if (attendance != null) {
                                attendanceViewModel.deleteAttendance(
                                        serviceTypeId,
                                        planId,
                                        summary.getPlanPerson().getId(),
                                        attendance.getId()
                                );
                            }
                        } else {
                            ViewUtils.setCheckedSilently((CheckBox) buttonView, this, true);
                        }
                    }
                }
            };

    private final View.OnClickListener disabledAttendanceClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the disabled-attendance popup anchored on the tapped view.
                    disabledAttendancePopup.show(v, getActivity());
                }
            };
}
