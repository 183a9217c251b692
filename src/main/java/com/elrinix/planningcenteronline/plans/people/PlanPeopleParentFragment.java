/*
 * Hosts the plan's teams screen. It embeds a PlanPeopleFragment child and shows a message button,
 * an attendance-time picker and a team-actions strip, and it turns bus events into
 * SendMessagesEvent, SchedulePeopleEvent and ImportPeopleFromTemplateEvent posts. Three loaders
 * feed it: the plan row supplies multiDay and permissions, plan times supply planTimeIds for
 * messages, and a team-ids loader, started only on demand, builds a comma list of team ids for a
 * message. The expanded flags live in a PlanPeopleActionsViewModel shared with the parent
 * fragment, and the selected attendance time lives in the activity view model. Start and Finish
 * events flip those flags and push show or hide calls down to every PlanPeopleFragment child;
 * onCreate must run first, because onCreateView and onViewCreated read the ids and view models it
 * sets.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.loaders.PlanServiceTimesLoader;
import com.elrinix.pco.content.plans.loaders.TeamIdsForMessagingLoader;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineViewModel;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.people.events.FinishEditingNeededPositionsGloballyEvent;
import com.elrinix.planningcenteronline.plans.people.events.FinishTakingAttendanceGloballyEvent;
import com.elrinix.planningcenteronline.plans.people.events.ImportPeopleFromTemplateEvent;
import com.elrinix.planningcenteronline.plans.people.events.ImportTemplateActionEvent;
import com.elrinix.planningcenteronline.plans.people.events.SchedulePeopleEvent;
import com.elrinix.planningcenteronline.plans.people.events.SchedulePersonActionEvent;
import com.elrinix.planningcenteronline.plans.people.events.SendMessagesEvent;
import com.elrinix.planningcenteronline.plans.people.events.SendMessagesFromTeamEvent;
import com.elrinix.planningcenteronline.plans.people.events.StartEditingNeededPositionsGloballyEvent;
import com.elrinix.planningcenteronline.plans.people.events.StartTakingAttendanceGloballyEvent;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class PlanPeopleParentFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG = PlanPeopleParentFragment.class.getName();
    /**
     * Saved-state key for the in-flight team-id load flag, so that a message request interrupted
     * by recreation restarts its loader in onViewCreated.
     */
    private static final String SAVED_LOADING_TEAM_IDS_FOR_MESSAGING = "saved_loading_team_ids_for_messaging";
    /**
     * Saved-state key for the chosen attendance time, restored in onCreate before the view is
     * built.
     */
    private static final String SAVED_SELECTED_ATTENDANCE_PLAN_TIME = "saved_selected_attendance_plan_time";
    /**
     * Loader ids must stay distinct within this fragment's LoaderManager;
     * LOADER_TEAM_IDS_FOR_MESSAGING is destroyed after each delivery, so the next request starts a
     * fresh load.
     */
    private static final int LOADER_PLAN = 0;
    private static final int LOADER_TEAM_IDS_FOR_MESSAGING = 1;
    private static final int LOADER_PLAN_TIMES = 2;

    private int organizationId;
    private int serviceTypeId;
    private int planId;

    protected PlansDataHelper plansDataHelper;
    protected PeopleDataHelper peopleDataHelper;
    protected PeopleApi peopleApi;
    protected PlansApi plansApi;
    protected PlanTimesDataHelper planTimesDataHelper;
    private final OrganizationDataHelper organizationDataHelper;

    /**
     * Filled in onViewCreated from peopleDataHelper.getCurrentPersonId and passed unchanged to
     * TeamIdsForMessagingLoader.
     */
    private int teamMessageLimit;
    private boolean use24HourClock;
    private int dateFormatStyle;
    private String timeZoneId;

    /**
     * multiDay and permissions are set only by the plan loader; until it delivers a row they keep
     * their defaults, false and null.
     */
    private boolean multiDay;
    private String permissions;
    /**
     * True from the team-ids loader's creation until its result arrives, and saved across
     * recreation so the load resumes.
     */
    private boolean loadingTeamIdsForMessaging = false;
    /**
     * Set from outside through setPendingTeamMessage and consumed once in onViewCreated, where it
     * starts the team-ids loader and is reset to false; sendTeamMessage also forwards it as the
     * last flag of its SendMessagesEvent.
     */
    private boolean pendingTeamMessage;
    /**
     * Ids of the plan times from PlanServiceTimesLoader; every SendMessagesEvent carries them, and
     * onSendMessagesFromTeam puts them in place of the all-times marker.
     */
    private final ArrayList<Integer> planTimeIds = new ArrayList<>();
    /**
     * A separate list fed by PlanPeopleParentViewModel, used only to decide whether attendance can
     * select a single time automatically.
     */
    private final List<PlanTime> planTimes = new ArrayList<>();
    private PlanTime selectedPlanTime;

    private View attendanceSection;
    private View teamsActionSection;
    private ViewGroup teamActionsGroup;
    private View messageSection;
    private Button attendanceTimeSelector;
    private View loadingIndicator;

    private PlanningCenterOnlineViewModel activityViewModel;
    private PlanPeopleActionsViewModel actionsViewModel;

    /**
     * Created only on a fresh start (no saved state) and added in onViewCreated; after recreation
     * it stays null, and the child manager restores the existing child instead.
     */
    private PlanPeopleFragment teamsFragment;

    public PlanPeopleParentFragment() {
        plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
        planTimesDataHelper = PlanDataHelperFactory.getInstance().getPlanTimes();
        peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
        peopleApi = ApiFactory.getInstance().getPeopleApi();
        plansApi = ApiFactory.getInstance().getPlansApi();
        organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    }

    /**
     * Returns true as soon as one direct child is VISIBLE; an empty group yields false, which
     * hides the team actions section.
     */
    private boolean hasVisibleTeamActions() {
        int childCount = teamActionsGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = teamActionsGroup.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    private void postEvent(SendMessagesEvent sendMessagesEvent) {
        getScopedBus().post(sendMessagesEvent);
    }

    private void onMessageClicked(View view) {
        sendTeamMessage();
    }

    private void onAttendanceTimeClicked(View view) {
        showAttendanceTimeSelection(selectedPlanTime);
    }

    public static PlanPeopleParentFragment newInstance(int organizationId, int serviceTypeId, int planId) {
        PlanPeopleParentFragment fragment = new PlanPeopleParentFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The incoming value is the view model's loading flag, so the selector is enabled only while
     * nothing is loading: true disables it, false enables it, and null also disables it.
     */
    private void setSelectorEnabled(Boolean enabled) {
        attendanceTimeSelector.setEnabled(enabled != null ? !enabled : false);
    }

    /**
     * Copies into the final list rather than replacing it; a null argument leaves the list empty.
     */
    private void setPlanTimes(List<PlanTime> planTimes) {
        this.planTimes.clear();
        if (planTimes != null) {
            this.planTimes.addAll(planTimes);
        }
    }

    /**
     * Observer for the activity view model's plan time; each change rewrites the selector's label
     * at once.
     */
    private void setSelectedPlanTime(PlanTime planTime) {
        selectedPlanTime = planTime;
        updateAttendanceTimeText();
    }

    /**
     * The message scope follows the child fragment's current category filter and my-teams toggle.
     * If no child is attached under its tag, nothing is posted and no analytics event is sent.
     */
    private void sendTeamMessage() {
        PlanPeopleFragment teamsFragment = (PlanPeopleFragment) getChildFragmentManager().findFragmentByTag(PlanPeopleFragment.FRAGMENT_CLASS_NAME);
        if (teamsFragment != null) {
            String categoryIdsFilter = teamsFragment.getCategoryIdsFilter();
            boolean currentToggle = teamsFragment.isMyTeams();
            postEvent(new SendMessagesEvent(organizationId, serviceTypeId, planId, categoryIdsFilter, planTimeIds, currentToggle, pendingTeamMessage));
            AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Message Selected From Team Toolbar");
        }
    }

    /**
     * Opens the picker with the given time preselected, or with none when it is null; the dialog
     * is a child fragment under a fixed tag.
     */
    private void showAttendanceTimeSelection(final PlanTime in) {
        AttendancePlanTimeSelectionFragment.newInstance(planId, false, -1, true, in).show(getChildFragmentManager(), AttendancePlanTimeSelectionFragment.TAG);
    }

    private void updateAttendanceTimeText() {
        if (selectedPlanTime != null) {
            // A named plan time shows its name; an unnamed one falls back to a date-time built
            // from the organization's clock, date style and time zone, which onViewCreated reads.
            String selectedText = !TextUtils.isEmpty(selectedPlanTime.getName()) ? selectedPlanTime.getName() : selectedPlanTime.generateSimpleDateTime(use24HourClock, dateFormatStyle, timeZoneId);
            attendanceTimeSelector.setText(String.format(getString(R.string.plan_people_attendance_time_selection_text), selectedText));
        } else {
            attendanceTimeSelector.setText(String.format(getString(R.string.plan_people_attendance_time_selection_text), getString(R.string.plan_people_attendance_time_selection_hint)));
        }
    }

    /**
     * The message section needs a permission level of at least 5 on the plan's permissions string.
     * The team actions section is hidden while either expanded flag is on or no action button is
     * visible; for example, myTeams false, otherTeams false and one visible child shows it.
     */
    private void updateViewVisibility() {
        boolean isPlanEditor = PermissionHelper.hasLevelAtLeast(permissions, 5);
        messageSection.setVisibility(isPlanEditor ? View.VISIBLE : View.GONE);
        boolean hideTeamsActionSection = actionsViewModel.isMyTeamsExpanded() || actionsViewModel.isOtherTeamsExpanded() || !hasVisibleTeamActions();
        teamsActionSection.setVisibility(hideTeamsActionSection ? View.GONE : View.VISIBLE);
    }

    /**
     * Keeps the saved flag and the loading indicator in step. The indicator view must already
     * exist, which holds because this loader is only started from onViewCreated.
     */
    protected void setLoadingTeamIds(boolean loadingTeamIds) {
        loadingTeamIdsForMessaging = loadingTeamIds;
        loadingIndicator.setVisibility(loadingTeamIds ? View.VISIBLE : View.GONE);
    }

    /**
     * Plan row loader: it copies multiDay and permissions, then refreshes the options menu and the
     * visibility. It does this even when the cursor is empty, in which case the previous values
     * stay.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> planCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return plansDataHelper.getPlanCursorLiveData(planId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (cursor != null && cursor.moveToFirst()) {
                Plan plan = plansDataHelper.cursorToPlan(cursor);
                multiDay = plan.isMultiDay();
                permissions = plan.getPermissions();
            }
            requireActivity().invalidateOptionsMenu();
            updateViewVisibility();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Rebuilds planTimeIds on each delivery; a null result leaves the list empty, so later
     * messages carry no time ids.
     */
    private final LoaderManager.LoaderCallbacks<List<PlanTime>> planTimesCallbacks = new LoaderManager.LoaderCallbacks<List<PlanTime>>() {
        @Override
        public Loader<List<PlanTime>> onCreateLoader(int id, Bundle args) {
            return new PlanServiceTimesLoader(getActivity(), planId, null, planTimesDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<List<PlanTime>> loader, List<PlanTime> planTimes) {
            planTimeIds.clear();
            if (planTimes != null) {
                for (PlanTime pt : planTimes) {
                    planTimeIds.add(pt.getId());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<PlanTime>> loader) {
        }
    };

    /**
     * On-demand loader: creating it turns the loading indicator on, and finishing turns it off.
     */
    private final LoaderManager.LoaderCallbacks<List<Integer>> teamIdsCallbacks = new LoaderManager.LoaderCallbacks<List<Integer>>() {
        @Override
        public Loader<List<Integer>> onCreateLoader(int id, Bundle args) {
            setLoadingTeamIds(true);
            return new TeamIdsForMessagingLoader(getActivity(), serviceTypeId, planId, teamMessageLimit,
                    peopleApi, plansApi);
        }

        @Override
        public void onLoadFinished(Loader<List<Integer>> loader, List<Integer> teamIds) {
            setLoadingTeamIds(false);
            // Ids are joined without spaces, so [4, 9, 12] becomes "4,9,12", and posted as a
            // my-teams message with both trailing flags true. An empty or null result shows a
            // warning instead.
            if (teamIds != null && teamIds.size() > 0) {
                StringBuilder nameIds = new StringBuilder();
                for (Integer teamId : teamIds) {
                    if (nameIds.length() > 0) {
                        nameIds.append(",");
                    }
                    nameIds.append(teamId);
                }
                postEvent(new SendMessagesEvent(organizationId, serviceTypeId, planId, nameIds.toString(), planTimeIds, true, true));
                AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Message Selected From Team Toolbar");
            } else {
                showAlert(getString(R.string.plan_people_no_teams_for_messaging_warning_text), null);
            }
            // Because the loader is destroyed here, a later initLoader with this id starts a new
            // load instead of redelivering this result.
            LoaderManager.getInstance(PlanPeopleParentFragment.this).destroyLoader(LOADER_TEAM_IDS_FOR_MESSAGING);
        }

        @Override
        public void onLoaderReset(Loader<List<Integer>> loader) {

        }
    };

    public void setPendingTeamMessage(boolean pending) {
        pendingTeamMessage = pending;
    }

    /**
     * Passes the flag on to every PlanPeopleFragment child currently in the child manager.
     */
    @Override
    public void setSwipeEnabled(boolean enabled) {
        super.setSwipeEnabled(enabled);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof PlanPeopleFragment) {
                ((PlanPeopleFragment) f).setSwipeEnabled(enabled);
            }
        }
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), PlanPeopleParentFragment.class, "Teams", null);
    }

    @Override
    public void onCreate(Bundle args) {
        // Here args is the saved instance state. The ids always come from the arguments set by
        // newInstance, and requireArguments throws if none were set.
        super.onCreate(args);
        organizationId = requireArguments().getInt("organization_id");
        serviceTypeId = requireArguments().getInt("service_type_id");
        planId = requireArguments().getInt("plan_id");

        // Restores the attendance time chosen before recreation; on a fresh start it stays null.
        if (args != null) {
            selectedPlanTime = args.getParcelable(SAVED_SELECTED_ATTENDANCE_PLAN_TIME);
        }

        // NOTE: Activity-scoped view models
        activityViewModel = new ViewModelProvider(requireActivity()).get(PlanningCenterOnlineViewModel.class);
        // LiveData observers tied to this fragment deliver only once it is started, and by then
        // onCreateView has created the selector that setSelectedPlanTime writes to.
        activityViewModel.getPlanTime().observe(this, this::setSelectedPlanTime);

        PlanPeopleParentViewModel planPeopleParentViewModel = new ViewModelProvider(this).get(PlanPeopleParentViewModel.class);
        // Attendance times load with the three section header strings; the result refills
        // planTimes, and the loading flag drives the selector's enabled state.
        planPeopleParentViewModel.loadAttendanceTimes(planId, false, -1,
                getString(R.string.plan_person_service_times_header_text),
                getString(R.string.plan_person_rehearsal_times_header_text),
                getString(R.string.plan_person_other_times_header_text),
                planTimesDataHelper).observe(this, this::setPlanTimes);
        planPeopleParentViewModel.getLoadingLiveData().observe(this, this::setSelectorEnabled);

        // Scoped to the parent fragment so the expanded flags are shared with it;
        // requireParentFragment throws if this fragment is not nested.
        actionsViewModel = new ViewModelProvider(requireParentFragment()).get(PlanPeopleActionsViewModel.class);

        if (args == null) {
            // Builds the child from the current expanded flags, only on a fresh start.
            teamsFragment = PlanPeopleFragment.newInstance(organizationId, serviceTypeId, planId, actionsViewModel.isMyTeamsExpanded(), actionsViewModel.isOtherTeamsExpanded());
        }
        // Registers the @Subscribe handlers below on the scoped bus.
        getScopedBus().subscribe(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plan_people_parent_fragment, container, false);
        attendanceSection = ViewUtils.findView(view, R.id.plan_attendance_section);
        // The attendance section starts visible only when the otherTeams flag is already on, which
        // matches onStartTakingAttendanceGlobally.
        attendanceSection.setVisibility(actionsViewModel.isOtherTeamsExpanded() ? View.VISIBLE : View.GONE);
        teamsActionSection = ViewUtils.findView(view, R.id.teams_action_section);
        teamActionsGroup = (ViewGroup) ViewUtils.findView(view, R.id.team_actions_group);
        messageSection = ViewUtils.findView(view, R.id.plan_message);
        messageSection.setOnClickListener(this::onMessageClicked);
        attendanceTimeSelector = (Button) ViewUtils.findView(view, R.id.plan_attendance_time_selector);
        attendanceTimeSelector.setOnClickListener(this::onAttendanceTimeClicked);
        loadingIndicator = ViewUtils.findView(view, R.id.loading_indicator);
        // Both updates need the views just looked up; updateViewVisibility runs again once the
        // plan loader delivers permissions.
        updateAttendanceTimeText();
        updateViewVisibility();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe
    public void onFinishEditingNeededPositionsGlobally(FinishEditingNeededPositionsGloballyEvent event) {
        // The needed-positions mode is tracked by the myTeams flag; clearing it lets
        // updateViewVisibility show the team actions again.
        actionsViewModel.setMyTeamsExpanded(false);
        requireActivity().invalidateOptionsMenu();
        updateViewVisibility();
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof PlanPeopleFragment) {
                ((PlanPeopleFragment) f).hideEditingNeededPositions();
            }
        }
    }

    @Subscribe
    public void onFinishTakingAttendanceGlobally(FinishTakingAttendanceGloballyEvent event) {
        // The attendance mode is tracked by the otherTeams flag, and the attendance section is
        // hidden directly.
        actionsViewModel.setOtherTeamsExpanded(false);
        requireActivity().invalidateOptionsMenu();
        attendanceSection.setVisibility(View.GONE);
        updateViewVisibility();
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof PlanPeopleFragment) {
                ((PlanPeopleFragment) f).hideAttendancePositions();
            }
        }
    }

    @Subscribe
    public void onImportTemplateAction(ImportTemplateActionEvent event) {
        // Re-posts the request carrying this plan's organization, service type and plan ids.
        getScopedBus().post(new ImportPeopleFromTemplateEvent(organizationId, serviceTypeId, planId));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);
        args.putBoolean(SAVED_LOADING_TEAM_IDS_FOR_MESSAGING, loadingTeamIdsForMessaging);
        args.putParcelable(SAVED_SELECTED_ATTENDANCE_PLAN_TIME, selectedPlanTime);
    }

    @Subscribe
    public void onSchedulePersonAction(SchedulePersonActionEvent event) {
        // Only multiDay comes from loaded state; the other arguments are fixed values.
        getScopedBus().post(new SchedulePeopleEvent(organizationId, serviceTypeId, planId, 0, "", 0, multiDay, false, -1));
    }

    @Subscribe
    public void onSendMessagesFromTeam(SendMessagesFromTeamEvent event) {
        // A list holding exactly one -1 means every time, so it is replaced in place with
        // planTimeIds: [-1] with times [31, 32] becomes [31, 32]. Any other list passes through
        // unchanged.
        if (event.includedTimeIds.size() == 1 && event.includedTimeIds.get(0) == -1) {
            event.includedTimeIds.clear();
            event.includedTimeIds.addAll(planTimeIds);
        }
        postEvent(new SendMessagesEvent(event.organizationId, event.serviceTypeId, event.planId, event.categoryIds, event.includedTimeIds, event.myTeams, event.sendMessage));
    }

    @Subscribe
    public void onStartEditingNeededPositionsGlobally(StartEditingNeededPositionsGloballyEvent event) {
        // The myTeams flag is set before updateViewVisibility so that the team actions section is
        // hidden while editing.
        actionsViewModel.setMyTeamsExpanded(true);
        requireActivity().invalidateOptionsMenu();
        updateViewVisibility();
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof PlanPeopleFragment) {
                ((PlanPeopleFragment) f).showEditingNeededPositions();
            }
        }
    }

    @Subscribe
    public void onStartTakingAttendanceGlobally(StartTakingAttendanceGloballyEvent event) {
        actionsViewModel.setOtherTeamsExpanded(true);
        requireActivity().invalidateOptionsMenu();
        attendanceSection.setVisibility(View.VISIBLE);
        updateViewVisibility();
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof PlanPeopleFragment) {
                ((PlanPeopleFragment) f).showAttendancePositions();
            }
        }
        // When the show-empty-teams flag is set, it is consumed and the time selection is left
        // alone. Otherwise, if PlanPeopleTime.includesSinglePlanTime reports a single time, that
        // time is selected directly; in every other case the selection is cleared and the picker
        // opens.
        boolean showEmpty = actionsViewModel.isShowEmptyTeams();
        if (!showEmpty) {
            boolean singleTime = PlanTime.includesSinglePlanTime(planTimes);
            if (singleTime) {
                activityViewModel.setPlanTime(PlanTime.getFirstPlanTime(planTimes));
            } else {
                activityViewModel.setPlanTime(null);
                showAttendanceTimeSelection(null);
            }
        } else {
            actionsViewModel.setShowEmptyTeams(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle args) {
        super.onViewCreated(view, args);
        // The organization display settings are read before the loaders start, because the
        // team-ids loader and the attendance label use them.
        teamMessageLimit = peopleDataHelper.getCurrentPersonId(getActivity());
        use24HourClock = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());
        dateFormatStyle = organizationDataHelper.getOrganizationDateFormat(getActivity());
        timeZoneId = organizationDataHelper.getOrganizationTimeZone(getActivity());
        if (args != null) {
            loadingTeamIdsForMessaging = args.getBoolean(SAVED_LOADING_TEAM_IDS_FOR_MESSAGING);
        }
        // initLoader reuses an existing loader after recreation, so its result is redelivered
        // rather than loaded again.
        LoaderManager.getInstance(this).initLoader(LOADER_PLAN, null, planCallbacks);
        LoaderManager.getInstance(this).initLoader(LOADER_PLAN_TIMES, null, planTimesCallbacks);
        // A pending request, or one interrupted by recreation, starts the team-ids loader.
        // Clearing the pending flag keeps the request from firing again on the next view.
        if (pendingTeamMessage || loadingTeamIdsForMessaging) {
            pendingTeamMessage = false;
            LoaderManager.getInstance(this).initLoader(LOADER_TEAM_IDS_FOR_MESSAGING, null, teamIdsCallbacks);
        }
        // The child is added only on a fresh start and only when none already exists under the
        // tag; teamsFragment is non-null in exactly this case.
        if (args == null) {
            if (getChildFragmentManager().findFragmentByTag(PlanPeopleFragment.FRAGMENT_CLASS_NAME) == null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.plan_people_container, teamsFragment, PlanPeopleFragment.FRAGMENT_CLASS_NAME);
                transaction.commit();
            }
        }
    }

}
