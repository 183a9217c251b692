/*
 * Shows one plan's sections (order of service, people, times, notes, attachments) as tabs with ids
 * 0 to 4, and swaps the matching content and actions child fragments into two containers when a
 * tab is selected. onCreate reads the arguments written by newInstance. onCreateView builds the
 * header and the custom action bar. onViewCreated starts the first fetches and builds the tabs,
 * and tab selection then drives the show methods. Each fetch helper checks and sets its own
 * request flag on a PlanViewModel owned by the parent fragment, so a request goes out only while
 * that flag is clear. The chosen tab is persisted per split mode and screen index, and a request
 * set through setPendingTabIndex can redirect the first selection.
 */
package com.elrinix.planningcenteronline.plans;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.appwidgets.AppWidgetComponentFactory;
import com.elrinix.pco.appwidgets.AppWidgetRepository;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.SeriesDataHelper;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.planningcenteronline.activities.AttendanceAware;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.fragments.SwipeRefreshable;
import com.elrinix.planningcenteronline.plans.attachments.PlanAttachmentsFragment;
import com.elrinix.planningcenteronline.plans.attachments.events.PlanAttachmentsSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.PlanRefreshEvent;
import com.elrinix.planningcenteronline.plans.events.PlanSectionRefreshEvent;
import com.elrinix.planningcenteronline.plans.notes.PlanNotesFragment;
import com.elrinix.planningcenteronline.plans.notes.events.PlanNotesSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.OrderOfServiceAddItemFragment;
import com.elrinix.planningcenteronline.plans.orderofservice.PlanOrderOfServiceFragment;
import com.elrinix.planningcenteronline.plans.orderofservice.events.PlanOrderOfServiceSelectedEvent;
import com.elrinix.planningcenteronline.plans.people.PlanPeopleActionsMenuFragment;
import com.elrinix.planningcenteronline.plans.people.PlanPeopleConstants;
import com.elrinix.planningcenteronline.plans.people.PlanPeopleParentFragment;
import com.elrinix.planningcenteronline.plans.people.events.PlanPeopleSelectedEvent;
import com.elrinix.planningcenteronline.plans.times.PlanTimesParentFragment;
import com.elrinix.planningcenteronline.plans.times.events.AddPlanTimeSelectedEvent;
import com.elrinix.planningcenteronline.plans.times.events.PlanTimesSelectedEvent;

import java.util.List;

import com.squareup.otto.Subscribe;

/**
 * Implements PlanSectionShowingProvider through getSelectedTabIndex, which reports the section id
 * of the chosen tab.
 */
public class PlanSectionNavigationFragment
        extends PlanningCenterOnlineBaseFragment
        implements PlanSectionShowingProvider {

    public static final String TAG = PlanSectionNavigationFragment.class.getName();

    /**
     * Custom action bar view inflated in onCreateView and handed to the parent in
     * onCreateOptionsMenu; it stays null until onCreateView has run.
     */
    private View planActionBarView;

    /**
     * These views are assigned by ButterKnife.bind in onCreateView and can only be used after that
     * call.
     */
    @BindView(R.id.app_bar)
    protected AppBarLayout appBarLayout;
    @BindView(R.id.plan_header_container)
    protected View planHeaderContainer;

    @BindView(R.id.plan_section_tabs_background)
    protected View planSectionTabsBackground;

    @BindView(R.id.plan_section_tabs)
    protected TabLayout planSectionTabs;

    /**
     * Plan coordinates read from the arguments in onCreate; every fetch and every section event is
     * built from them.
     */
    private int organizationId;
    private int serviceTypeId;
    private int planId;

    /**
     * Last vertical offset passed to onAppBarOffsetChanged. updateRefreshEnabled requires an offset
     * of 0 before enabling refreshing.
     */
    private int appBarOffset;

    /**
     * showHeader decides whether the header fragment is added, screenIndex picks the tab colour
     * and the tab subset, and splitSections divides the five tabs between screens 1 and 0.
     */
    private boolean showHeader;
    private int screenIndex;
    private boolean splitSections;

    /**
     * True when the last resource status list was non-empty; both setSwipeEnabled and
     * updateRefreshEnabled use it.
     */
    private boolean hasResourceStatuses;

    /**
     * id of the currently selected section tab, persisted per screen
     */
    private int selectedTabIndex;
    /**
     * section requested through setPendingTabIndex, consumed when the view is first created; -1 when none
     */
    private int pendingTabIndex = -1;
    /**
     * Set by selectDefaultTab. The next people tab selection passes it on as the pending team
     * message and clears it, so it applies only once.
     */
    private boolean pendingPeopleRefresh;

    /**
     * Set by selectDefaultTab for pending request 0. The next times tab selection clears it and
     * posts an AddPlanTimeSelectedEvent.
     */
    private boolean pendingTimeEditor;

    /**
     * Scoped to this fragment; supplies the resource status and plan LiveData observed in
     * onCreate.
     */
    private PlanSectionNavigationViewModel navigationViewModel;

    /**
     * Obtained from the parent fragment's ViewModelProvider, so its request flags are shared with
     * any other fragment that gets PlanViewModel from the same parent. This lets the fetch helpers
     * skip requests that have already been made.
     */
    private PlanViewModel planViewModel;

    private final ResourcesDataHelper resourcesDataHelper =
            SharedDataHelperFactory.getInstance().getResourcesDataHelper();

    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    private final PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();

    private final SeriesDataHelper seriesDataHelper = PlanDataHelperFactory.getInstance().getSeries();

    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    private final AppWidgetRepository appWidgetRepository = AppWidgetComponentFactory.getInstance().getRepository();

    /**
     * Stores all six values in the argument bundle, which the fragment keeps across recreation.
     * onCreate reads them back under the same keys, so renaming a key here means renaming it there
     * too.
     */
    public static PlanSectionNavigationFragment newInstance(int organizationId, int serviceTypeId, int planId,
                                                            boolean showHeader, int screenIndex, boolean splitSections) {
        PlanSectionNavigationFragment fragment = new PlanSectionNavigationFragment();

        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putBoolean("show_header", showHeader);
        args.putInt("screen_index", screenIndex);
        args.putBoolean("split_sections", splitSections);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Records a "View Plan" analytics event for this fragment class.
     */
    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(),
                PlanSectionNavigationFragment.class,
                "View Plan", null);

    }

    /**
     * The request is read only by selectDefaultTab in onCreateView, which runs only for a fresh
     * view while isReady() is false. A value set after that point is not read by this class.
     */
    public void setPendingTabIndex(int i) {
        pendingTabIndex = i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when the fragment has no argument bundle; a key missing from the
        // bundle reads as 0 or false.
        organizationId = requireArguments().getInt("organization_id");
        serviceTypeId = requireArguments().getInt("service_type_id");
        planId = requireArguments().getInt("plan_id");
        showHeader = requireArguments().getBoolean("show_header");
        screenIndex = requireArguments().getInt("screen_index");
        splitSections = requireArguments().getBoolean("split_sections");

        // Loads the tab persisted under this screen's key, for example "split_1". selectDefaultTab
        // may later override it for a pending request.
        selectedTabIndex = PlansUtils.getSelectedTabIndex(getActivity(), getScreenKey());

        navigationViewModel = new ViewModelProvider(this).get(PlanSectionNavigationViewModel.class);
        // Resource status changes drive swipe and refresh state, and plan changes add or remove
        // the order tab according to the plan's view-order permission. Both observers use the
        // fragment itself as lifecycle owner.
        navigationViewModel.getResourceStatuses("plan", planId, resourcesDataHelper)
                .observe(this,
                        resourceStatuses -> onResourceStatusesChanged(resourceStatuses));
        navigationViewModel.getPlanLiveData(planId, plansDataHelper, seriesDataHelper)
                .observe(this, plan -> updateOrderTab(plan));

        // requireParentFragment throws if this fragment is not nested inside another fragment.
        planViewModel = new ViewModelProvider(requireParentFragment()).get(PlanViewModel.class);

        // Registering lets onPlanSectionRefresh receive each PlanSectionRefreshEvent posted on the
        // scoped bus.
        getScopedBus().register(this);

        // Without this call the options menu callbacks that show and hide the custom action bar
        // would not run.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Only a parent that implements PlanCustomActionBarHandler receives the custom bar; with
        // any other parent the bar is not shown.
        if (getParentFragment() instanceof PlanCustomActionBarHandler) {
            ((PlanCustomActionBarHandler) getParentFragment()).showCustomActionBar(planActionBarView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ready = true;

        View parentView = inflater.inflate(R.layout.plan_section_navigation, container, false);
        ButterKnife.bind(this, parentView);

        // The cast selects the OnOffsetChangedListener overload of addOnOffsetChangedListener for
        // the lambda.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> onAppBarOffsetChanged(appBarLayout1, verticalOffset));
        planActionBarView = inflater.inflate(R.layout.default_plan_action_bar, container, false);
        TextView planTitleView = planActionBarView.findViewById(R.id.plan_section_title);
        if (planTitleView != null) {
            // In split mode the title is left blank; otherwise it shows the plan title string.
            planTitleView.setText(splitSections ? "" :
                    getResources().getString(R.string.plan_title));
        }

        planHeaderContainer.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        // Screen 0 uses the section tab colour; every other screen index uses the sub container
        // colour.
        planSectionTabsBackground.setBackgroundColor(
                screenIndex == 0 ?
                        ContextCompat.getColor(requireActivity(), R.color.plan_section_tab_background_color) :
                        ContextCompat.getColor(requireActivity(), R.color.plan_sub_container_background_color));

        // Runs only on a fresh creation. After recreation the child fragment manager restores the
        // header, and setupTabs restores the tab without reloading a section.
        if (savedInstanceState == null) {
            if (showHeader) {
                PlanHeaderFragment headerFragment = PlanHeaderFragment
                        .newInstance(organizationId, serviceTypeId, planId);

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.plan_header_container,
                        headerFragment, PlanHeaderFragment.FRAGMENT_CLASS_NAME);
                transaction.commit();
            }

            // selectDefaultTab runs before setupTabs, so the selectedTabIndex it sets is the one
            // restoreTabSelection later looks up.
            if (!isReady()) {
                selectDefaultTab();
            }
        }

        // The inflated view and the tab layout id are passed to initSwipeRefresh, and its return
        // value becomes this fragment's view.
        return initSwipeRefresh(parentView, true, R.id.plan_section_tabs);

    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();

        // Mirrors onCreateOptionsMenu so the custom bar is hidden when the menu is destroyed.
        if (getParentFragment() instanceof PlanCustomActionBarHandler) {
            ((PlanCustomActionBarHandler) getParentFragment()).hideCustomActionBar();
        }
    }

    /**
     * Re-runs the common fetches, then the fetch for the selected section. Each helper returns
     * without a request when its PlanViewModel flag is already set, so only requests not yet made
     * go out. Tab 4 has no case because fetchAttachments is always called above. Tabs 1 and 2
     * share one fetch.
     */
    @Subscribe
    public void onPlanSectionRefresh(PlanSectionRefreshEvent planSectionRefreshEvent) {
        refreshPlanData();
        fetchPlanMetadata(planId, serviceTypeId, organizationId);
        fetchAttachments(planId, serviceTypeId, organizationId);
        // Plan details are fetched for the person id returned by getCurrentPersonId.
        fetchPlanDetails(planId, serviceTypeId, peopleDataHelper.getCurrentPersonId(getActivity()));
        switch (selectedTabIndex) {
            case 0:
                fetchOrderOfService(planId, serviceTypeId, organizationId);
                break;
            case 1:
            case 2:
                fetchTimesAndPeople(planId, serviceTypeId, organizationId);
                break;
            case 3:
                fetchNotes(planId, serviceTypeId, organizationId);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends any action mode held by the base class's actionBarController when the fragment
        // stops.
        if (actionBarController != null) {
            actionBarController.finishActionMode();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A pull to refresh only posts PlanRefreshEvent on the scoped bus; reloading the data is
        // left to the event's subscribers.
        setOnRefreshListener(() -> postPlanRefresh());

        // The first fetches use the same condition that guards selectDefaultTab: a fresh view
        // while isReady() is false.
        if (savedInstanceState == null && !isReady()) {
            refreshPlanData();
            fetchPlanMetadata(planId, serviceTypeId, organizationId);
            fetchAttachments(planId, serviceTypeId, organizationId);
            fetchPlanDetails(planId, serviceTypeId, peopleDataHelper.getCurrentPersonId(getActivity()));
        }

        // Tabs are rebuilt on every view creation because the TabLayout is newly inflated each
        // time.
        setupTabs(savedInstanceState);

    }

    /**
     * The plan, its service type, the item note categories and the live refresh share one flag, so
     * all four requests go out together or not at all.
     */
    private void refreshPlanData() {
        if (!planViewModel.isPlanRequested()) {
            planViewModel.setPlanRequested(true);
            apiServiceHelper.fetchPlan(getActivity(), planId, serviceTypeId,
                    organizationId, true);
            apiServiceHelper.fetchServiceType(getActivity(), serviceTypeId,
                    organizationId, true, true, true, true);
            apiServiceHelper.loadPlanItemNoteCategories(getActivity(), serviceTypeId);
            navigationViewModel.refreshPlanLive(serviceTypeId, planId);
        }
    }

    /**
     * As in every fetch helper, the flag is set before the API call, so later calls from tab
     * changes or refresh events do nothing while the flag stays set.
     */
    private void fetchAttachments(int planId, int serviceTypeId, int organizationId) {
        if (!planViewModel.isAttachmentsRequested()) {
            planViewModel.setAttachmentsRequested(true);
            apiServiceHelper.fetchPlanAttachments(getActivity(), planId, serviceTypeId,
                    organizationId, true);
        }
    }

    private void fetchNotes(int planId, int serviceTypeId, int organizationId) {
        if (!planViewModel.isNotesRequested()) {
            planViewModel.setNotesRequested(true);
            apiServiceHelper.fetchPlanNotes(getActivity(), planId, serviceTypeId,
                    organizationId, true);
        }
    }

    private void fetchOrderOfService(int planId, int serviceTypeId, int organizationId) {
        if (!planViewModel.isOrderOfServiceRequested()) {
            planViewModel.setOrderOfServiceRequested(true);
            apiServiceHelper.fetchPlanItems(getActivity(), planId, serviceTypeId,
                    organizationId, true);
            // Also marks the app widget repository as refreshing while plan items load.
            appWidgetRepository.setRefreshing(true, getActivity());
        }
    }

    /**
     * Plan times, the current person and the plan people are requested under a single flag, so the
     * people and times tabs together trigger one set of requests.
     */
    private void fetchTimesAndPeople(int planId, int serviceTypeId, int organizationId) {
        if (!planViewModel.isTimesAndPeopleRequested()) {
            planViewModel.setTimesAndPeopleRequested(true);
            apiServiceHelper.fetchPlanTimes(getActivity(), planId, serviceTypeId,
                    organizationId, true);
            int personId = peopleDataHelper.getCurrentPersonId(getActivity());
            apiServiceHelper.fetchPerson(getActivity(),
                    personId);
            apiServiceHelper.fetchPlanPeople(getActivity(), serviceTypeId, planId);
            appWidgetRepository.setRefreshing(true, getActivity());
        }
    }

    private void fetchPlanMetadata(int planId, int serviceTypeId, int organizationId) {
        if (!planViewModel.isPlanMetadataRequested()) {
            planViewModel.setPlanMetadataRequested(true);
            apiServiceHelper.fetchPlanMetadata(getActivity(), planId, serviceTypeId,
                    organizationId, true);
        }
    }

    private void fetchPlanDetails(int planId, int serviceTypeId, int personId) {
        if (!planViewModel.isPlanDetailsRequested()) {
            planViewModel.setPlanDetailsRequested(true);
            apiServiceHelper.fetchPlanPersonDetails(getActivity(), serviceTypeId, planId, personId);
        }
    }

    /**
     * Fetches plan metadata and items, persists tab 0, then swaps the order of service list and
     * its add item actions into the two containers in one animated transaction.
     */
    public void showOrderOfService(PlanOrderOfServiceSelectedEvent orderOfServiceSelectedEvent) {
        prepareOrderOfService(orderOfServiceSelectedEvent.planId, orderOfServiceSelectedEvent.serviceTypeId,
                orderOfServiceSelectedEvent.organizationId);
        saveSelectedTab(0);

        PlanOrderOfServiceFragment orderOfServiceFragment =
                PlanOrderOfServiceFragment.newInstance(orderOfServiceSelectedEvent.organizationId,
                        orderOfServiceSelectedEvent.serviceTypeId,
                        orderOfServiceSelectedEvent.planId);

        OrderOfServiceAddItemFragment orderOfServiceAddItemFragment =
                OrderOfServiceAddItemFragment.newInstance(planId);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.default_enter_animation, R.anim.default_exit_animation);
        transaction.replace(R.id.plan_section_content, orderOfServiceFragment,
                PlanOrderOfServiceFragment.TAG);
        transaction.replace(R.id.plan_section_actions_container, orderOfServiceAddItemFragment,
                OrderOfServiceAddItemFragment.TAG);
        transaction.commit();
    }

    private void prepareOrderOfService(int planId, int serviceTypeId, int organizationId) {
        fetchPlanMetadata(planId, serviceTypeId, organizationId);
        fetchOrderOfService(planId, serviceTypeId, organizationId);
    }

    /**
     * Follows the same fetch, persist and swap steps with tab id 4, pairing the attachments list
     * with the default actions menu.
     */
    public void showAttachments(PlanAttachmentsSelectedEvent attachmentsSelectedEvent) {
        prepareAttachments(attachmentsSelectedEvent.planId, attachmentsSelectedEvent.serviceTypeId,
                attachmentsSelectedEvent.organizationId);

        saveSelectedTab(4);

        PlanAttachmentsFragment attachmentsFragment = PlanAttachmentsFragment
                .newInstance(attachmentsSelectedEvent.organizationId,
                        attachmentsSelectedEvent.serviceTypeId,
                        attachmentsSelectedEvent.planId,
                        null);

        DefaultPlanSectionActionsMenuFragment menuFragment =
                DefaultPlanSectionActionsMenuFragment.newInstance();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.default_enter_animation, R.anim.default_exit_animation);
        transaction.replace(R.id.plan_section_content, attachmentsFragment,
                PlanAttachmentsFragment.className);

        transaction.replace(R.id.plan_section_actions_container, menuFragment,
                DefaultPlanSectionActionsMenuFragment.TAG);
        transaction.commit();
    }

    private void prepareAttachments(int planId, int serviceTypeId, int organizationId) {
        fetchAttachments(planId, serviceTypeId, organizationId);
    }

    /**
     * Same steps with tab id 3: fetch notes, persist, then show the notes list with the default
     * actions menu.
     */
    public void showNotes(PlanNotesSelectedEvent notesSelectedEvent) {
        prepareNotes(notesSelectedEvent.planId, notesSelectedEvent.serviceTypeId, notesSelectedEvent.organizationId);

        saveSelectedTab(3);

        PlanNotesFragment notesFragment = PlanNotesFragment.newInstance(notesSelectedEvent.organizationId,
                notesSelectedEvent.serviceTypeId,
                notesSelectedEvent.planId);

        DefaultPlanSectionActionsMenuFragment menuFragment =
                DefaultPlanSectionActionsMenuFragment.newInstance();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.default_enter_animation, R.anim.default_exit_animation);
        transaction.replace(R.id.plan_section_content, notesFragment,
                PlanNotesFragment.FRAGMENT_TAG);
        transaction.replace(R.id.plan_section_actions_container, menuFragment,
                DefaultPlanSectionActionsMenuFragment.TAG);
        transaction.commit();
    }

    private void prepareNotes(int planId, int serviceTypeId, int organizationId) {
        fetchNotes(planId, serviceTypeId, organizationId);
    }

    /**
     * Besides fetching, persisting tab 1 and swapping fragments, it resets the editing preference
     * and asks an AttendanceAware activity to clear its plan time. The event's pendingRefresh is
     * handed to the people fragment as its pending team message before the transaction commits.
     */
    public void showPeople(PlanPeopleSelectedEvent peopleSelectedEvent) {
        preparePeopleSection(peopleSelectedEvent.planId, peopleSelectedEvent.serviceTypeId,
                peopleSelectedEvent.organizationId);

        // reset the people editing flag
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(PlanPeopleConstants.editingPreferenceKey, false).apply();
        saveSelectedTab(1);

        if (getActivity() instanceof AttendanceAware) {
            ((AttendanceAware) getActivity()).clearPlanTime();
        }

        PlanPeopleParentFragment planPeopleParentFragment =
                PlanPeopleParentFragment.newInstance(peopleSelectedEvent.organizationId,
                        peopleSelectedEvent.serviceTypeId,
                        peopleSelectedEvent.planId);

        PlanPeopleActionsMenuFragment menuFragment =
                PlanPeopleActionsMenuFragment.newInstance(serviceTypeId);

        planPeopleParentFragment.setPendingTeamMessage(peopleSelectedEvent.pendingRefresh);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.default_enter_animation, R.anim.default_exit_animation);
        transaction.replace(R.id.plan_section_content, planPeopleParentFragment,
                PlanPeopleParentFragment.TAG);
        transaction.replace(R.id.plan_section_actions_container, menuFragment,
                PlanPeopleActionsMenuFragment.TAG);
        transaction.commit();
    }

    private void preparePeopleSection(int planId, int serviceTypeId, int organizationId) {
        fetchPlanMetadata(planId, serviceTypeId, organizationId);
        fetchTimesAndPeople(planId, serviceTypeId, organizationId);
    }

    /**
     * Same steps with tab id 2, showing the times parent fragment with the default actions menu.
     */
    public void showTimes(PlanTimesSelectedEvent timesSelectedEvent) {
        prepareTimesSection(timesSelectedEvent.planId, timesSelectedEvent.serviceTypeId,
                timesSelectedEvent.organizationId);

        saveSelectedTab(2);

        PlanTimesParentFragment planTimesParentFragment =
                PlanTimesParentFragment.newInstance(timesSelectedEvent.organizationId,
                        timesSelectedEvent.serviceTypeId,
                        timesSelectedEvent.planId);

        DefaultPlanSectionActionsMenuFragment menuFragment =
                DefaultPlanSectionActionsMenuFragment.newInstance();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.default_enter_animation, R.anim.default_exit_animation);
        transaction.replace(R.id.plan_section_content, planTimesParentFragment,
                PlanTimesParentFragment.TAG);
        transaction.replace(R.id.plan_section_actions_container, menuFragment,
                DefaultPlanSectionActionsMenuFragment.TAG);
        transaction.commit();
    }

    /**
     * Issues the same fetches as preparePeopleSection, so once the flags are set, switching
     * between the people and times tabs requests nothing new.
     */
    private void prepareTimesSection(int planId, int serviceTypeId, int organizationId) {
        fetchPlanMetadata(planId, serviceTypeId, organizationId);
        fetchTimesAndPeople(planId, serviceTypeId, organizationId);
    }

    /**
     * Creates all five tabs with ids 0 to 4, matching the listener's switch, and adds them
     * according to mode. Non-split adds all five. Split screen 1 gets order and people, split
     * screen 0 gets times, notes and attachments, and any other split screen index gets no tabs.
     * The listener is attached only after the tabs are added, so building the tabs loads no
     * section; restoreSelectedTab then makes the real selection.
     */
    private void setupTabs(Bundle savedInstanceState) {

        TabLayout.Tab firstTab = createTab(0, R.string.plan_order_of_service_title);
        TabLayout.Tab secondTab = createTab(1, R.string.plan_people_title);
        TabLayout.Tab thirdTab = createTab(2, R.string.plan_times_title);
        TabLayout.Tab fourthTab = createTab(3, R.string.plan_notes_title);
        TabLayout.Tab fifthTab = createTab(4, R.string.plan_attachments_title);

        planSectionTabs.setTabMode(2);

        if (!splitSections) {
            planSectionTabs.addTab(firstTab);
            planSectionTabs.addTab(secondTab);
            planSectionTabs.addTab(thirdTab);
            planSectionTabs.addTab(fourthTab);
            planSectionTabs.addTab(fifthTab);
        } else {
            switch (screenIndex) {
                case 1:
                    planSectionTabs.addTab(firstTab);
                    planSectionTabs.addTab(secondTab);
                    break;
                case 0:
                    planSectionTabs.addTab(thirdTab);
                    planSectionTabs.addTab(fourthTab);
                    planSectionTabs.addTab(fifthTab);
                    break;
            }
        }

        planSectionTabs.addOnTabSelectedListener(tabSelectedListener);

        restoreSelectedTab(savedInstanceState);

    }

    /**
     * The tab id, not its index in the layout, identifies the section. Ids stay valid when split
     * mode or updateOrderTab changes which tabs exist and in what order.
     */
    private TabLayout.Tab createTab(int position, int titleResId) {
        TabLayout.Tab tab = planSectionTabs.newTab();
        tab.setId(position);
        tab.setText(titleResId);
        return tab;
    }

    /**
     * Maps each tab id to its show method, building a new event from this fragment's plan ids.
     * Unselect and reselect do nothing, so tapping the current tab again loads nothing.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

        private void openTimeEditor() {
            // Asks the times section to open its editor, passing null and "Editor" as the last two
            // event arguments.
            getScopedBus().post(new AddPlanTimeSelectedEvent(serviceTypeId, planId, null, "Editor"));
        }

        @Override
        public void onTabSelected(TabLayout.Tab tabLayout) {
            switch (tabLayout.getId()) {
                case 0:
                    showOrderOfService(new PlanOrderOfServiceSelectedEvent(organizationId, serviceTypeId, planId));
                    break;
                case 1:
                    // The refresh flag travels with the event and is then cleared, so only the
                    // first people selection after selectDefaultTab carries it.
                    showPeople(new PlanPeopleSelectedEvent(organizationId, serviceTypeId, planId, pendingPeopleRefresh));
                    pendingPeopleRefresh = false;
                    break;
                case 2:
                    showTimes(new PlanTimesSelectedEvent(organizationId, serviceTypeId, planId));
                    if (pendingTimeEditor) {
                        pendingTimeEditor = false;
                        View view = getView();
                        if (view != null) {
                            // Posting defers the editor event to a later main-thread pass instead
                            // of sending it while the tab selection is still being handled.
                            view.post(() -> openTimeEditor());
                        }
                    }
                    break;
                case 3:
                    showNotes(new PlanNotesSelectedEvent(organizationId, serviceTypeId, planId));
                    break;
                case 4:
                    showAttachments(new PlanAttachmentsSelectedEvent(organizationId, serviceTypeId, planId));
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tabLayout) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    private void restoreSelectedTab(Bundle savedInstanceState) {
        if (savedInstanceState != null || isReady()) {
            // Select the saved tab without triggering the listener.
            planSectionTabs.removeOnTabSelectedListener(tabSelectedListener);
            restoreTabSelection();
            planSectionTabs.addOnTabSelectedListener(tabSelectedListener);
        } else {
            // Selecting fires the listener, which loads the section.
            restoreTabSelection();
        }
    }

    /**
     * The selection is cleared first because addTab has already selected the first tab. Without
     * clearing, selecting that same tab would count as a reselect, which loads nothing. When no
     * tab has the saved id, the first tab in the layout is used. For example, saved id 0 on split
     * screen 0 (tabs 2, 3 and 4) selects times.
     */
    private void restoreTabSelection() {
        planSectionTabs.selectTab(null);
        TabLayout.Tab selectedTab = findTabByPosition(selectedTabIndex);
        planSectionTabs.selectTab(selectedTab != null ? selectedTab :
                planSectionTabs.getTabAt(0));
    }

    private void clearPendingTab() {
        pendingTabIndex = -1;
    }

    /**
     * maps a pending section request onto the tab to select and clears the request
     */
    private void selectDefaultTab() {
        // Non-split mapping: pending 0 opens times (2) and queues the time editor, 1 opens people
        // (1) with a refresh, 2 opens order of service (0), and 3 opens people without a refresh.
        // Any other value, including -1, only clears the request and keeps the persisted tab.
        if (!splitSections) {
            switch (pendingTabIndex) {
                case 0:
                    clearPendingTab();
                    selectedTabIndex = 2;
                    pendingTimeEditor = true;
                    break;
                case 1:
                    clearPendingTab();
                    selectedTabIndex = 1;
                    pendingPeopleRefresh = true;
                    break;
                case 2:
                    clearPendingTab();
                    selectedTabIndex = 0;
                    break;
                case 3:
                    clearPendingTab();
                    selectedTabIndex = 1;
                    pendingPeopleRefresh = false;
                    break;
                default:
                    clearPendingTab();
            }
        } else {
            // In split mode a request is honoured only on the screen that holds its tab: screen 1
            // handles 1, 2 and 3, and screen 0 handles only 0. Other values on those two screens
            // just clear the request.
            switch (screenIndex) {
                case 1:
                    switch (pendingTabIndex) {
                        case 1:
                            clearPendingTab();
                            selectedTabIndex = 1;
                            pendingPeopleRefresh = true;
                            break;
                        case 2:
                            clearPendingTab();
                            selectedTabIndex = 0;
                            break;
                        case 3:
                            clearPendingTab();
                            selectedTabIndex = 1;
                            pendingPeopleRefresh = false;
                            break;
                        default:
                            clearPendingTab();
                    }
                    break;
                case 0:
                    switch (pendingTabIndex) {
                        case 0:
                            clearPendingTab();
                            selectedTabIndex = 2;
                            pendingTimeEditor = true;
                            break;
                        default:
                            clearPendingTab();
                    }
                    break;
            }
        }
    }

    /**
     * Searches by tab id rather than by index, because split mode and a removed order tab shift
     * the indexes. Returns null when no tab has the id.
     */
    private TabLayout.Tab findTabByPosition(int position) {
        int count = planSectionTabs.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = planSectionTabs.getTabAt(i);
            if (tab != null && tab.getId() == position) {
                return tab;
            }
        }
        return null;
    }

    @Override
    public int getSelectedTabIndex() {
        // Returns the section id (0 to 4), not the tab's index in the layout.
        return selectedTabIndex;
    }

    /**
     * Keeps the field and the persisted value in step; each show method calls this with its own
     * tab id.
     */
    private void saveSelectedTab(int position) {
        selectedTabIndex = position;
        PlansUtils.saveSelectedTabIndex(getActivity(), position, getScreenKey());
    }

    /**
     * For example, split mode on screen 1 gives "split_1" and non-split on screen 0 gives
     * "not_split_0", so each layout and screen remembers its own tab.
     */
    private String getScreenKey() {
        String screenPart = "not_split";
        if (splitSections) {
            screenPart = "split";
        }
        return screenPart + "_" + screenIndex;
    }

    private void postPlanRefresh() {
        getScopedBus().post(new PlanRefreshEvent());
    }

    /**
     * Nothing changes until the plan and its permissions are loaded. With view-order permission,
     * the order tab is inserted at the front if missing, but only where it belongs (non-split or
     * screen 1). Without that permission the tab is removed. If it was selected, the selection
     * moves to people (id 1), and because the listener is attached, restoreTabSelection then loads
     * the people section.
     */
    private void updateOrderTab(Plan plan) {
        if (plan != null && plan.getPermissions() != null) {
            if (plan.isCanViewOrder()) {
                if (!splitSections || screenIndex == 1) {
                    TabLayout.Tab orderTab = findTabByPosition(0);
                    if (orderTab == null) {
                        orderTab = createTab(0, R.string.plan_order_of_service_title);
                        planSectionTabs.addTab(orderTab, 0);
                    }
                }
            } else {
                TabLayout.Tab orderTab = findTabByPosition(0);
                if (orderTab != null) {
                    planSectionTabs.removeTab(orderTab);
                    if (selectedTabIndex == 0) {
                        selectedTabIndex = 1;
                        restoreTabSelection();
                    }
                }
            }
        }
    }

    /**
     * A null or empty list disables swipe here and on each SwipeRefreshable child currently
     * attached; any non-empty list enables it.
     */
    private void onResourceStatusesChanged(List<ResourceStatus> resourceStatuses) {
        hasResourceStatuses = resourceStatuses != null && resourceStatuses.size() > 0;
        setSwipeEnabled(hasResourceStatuses);

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof SwipeRefreshable) {
                ((SwipeRefreshable) fragment).setSwipeEnabled(hasResourceStatuses);
            }
        }

        updateRefreshEnabled();
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        appBarOffset = verticalOffset;
        updateRefreshEnabled();
    }

    private void updateRefreshEnabled() {
        // For example, offset -40 (bar partly collapsed) with statuses present gives false, while
        // offset 0 with statuses present gives true.
        setRefreshing(appBarOffset == 0 && hasResourceStatuses);
    }
}
