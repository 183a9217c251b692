/*
 * Shows the signed-in person's schedule for one organization as a single grid list built by
 * chaining section adapters: quick actions, open signup sheets, an empty view, unconfirmed plans,
 * confirmed plans and blockout dates. onCreate reads the organization id from the arguments and
 * subscribes to view-model LiveData whose callbacks refill each section. It then sizes the grid
 * columns from the screen width and fixes the section order in a ConcatAdapter, and onCreateView
 * and onViewCreated attach that adapter and its layout manager to the bound views. reloadSchedule
 * waits on an organization-resource cursor and, once it reports a count, starts the person,
 * message and linked-account syncs. Taps on cards, actions and household filter entries become bus
 * events, dialogs or new activities, and expansion state is kept in the view model and the
 * saved-instance bundle.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.appwidgets.AppWidgetComponentFactory;
import com.elrinix.pco.appwidgets.AppWidgetRepository;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationResourceDataHelper;
import com.elrinix.pco.content.people.AvailabilityConflictsDataHelper;
import com.elrinix.pco.content.people.AvailableSignupsDataHelper;
import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.BlockoutGroup;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.BlockoutDateActivity;
import com.elrinix.planningcenteronline.plans.events.AvailableSignupForNonActiveAccountSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.AvailableSignupSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.HouseholdMemberSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.MyScheduleRefreshEvent;
import com.elrinix.planningcenteronline.plans.events.PlanSelectedEvent;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtilsFactory;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.squareup.otto.Subscribe;

/**
 * Relies on the container superclass for the plans list, the scoped bus, the action-bar
 * controller, setEmptyStateLoading and setOnRefreshListener, all used here without being declared
 * in this class.
 */
public class MyScheduleFragment extends MyScheduleContainerFragment {

    public static final String TAG = MyScheduleFragment.class.getName();

    protected ResourcesDataHelper resourcesDataHelper =
            SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    protected OrganizationResourceDataHelper organizationResourceDataHelper =
            OrganizationDataHelperFactory.getInstance().getOrganizationResourceDataHelper();

    /**
     * Starts the organization load and the person, message and linked-account syncs, and is handed
     * to the view model when a member's filter inclusion changes.
     */
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected AvailableSignupsDataHelper availableSignupsDataHelper =
            PeopleDataHelperFactory.getInstance().getAvailableSignupsDataHelper();
    protected PlansDataHelper plansDataHelper =
            PlanDataHelperFactory.getInstance().getPlans();
    /**
     * The shared ImageLoader instance, passed to the card adapters at construction and to the
     * household popup each time it is shown.
     */
    protected ImageLoader settings = ImageLoader.getInstance();
    protected PushNotificationUtils pushNotificationUtils =
            PushNotificationUtilsFactory.getInstance().getUtils();
    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
    protected MessagesDataHelper messagesDataHelper =
            PeopleDataHelperFactory.getInstance().getMessagesDataHelper();
    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();
    protected HouseholdMembersDataHelper householdMembersDataHelper =
            PeopleDataHelperFactory.getInstance().getHouseholdMembersDataHelper();
    protected PeopleDataHelper peopleDataHelper =
            PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    private final OrganizationDataHelper organizationDataHelper =
            OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    private final AvailabilityConflictsDataHelper availabilityConflictsDataHelper =
            PeopleDataHelperFactory.getInstance().getAvailabilityConflictsDataHelper();
    private final LinkedAccountsDataHelper linkedAccountsDataHelper =
            OrganizationDataHelperFactory.getInstance().getLinkedAccountsDataHelper();

    /**
     * Obtained with ViewModelProvider(this), so it is scoped to this fragment and outlives
     * configuration changes; it owns the LiveData queries and the per-plan expansion maps.
     */
    private MyScheduleViewModel viewModel;
    /**
     * Chains every section adapter in a fixed order; grid positions are global across all sections
     * and createLayoutManager maps each one back to its section.
     */
    private ConcatAdapter concatAdapter;
    private MyScheduleActionsSectionAdapter actionsSectionAdapter;

    /**
     * Each section header is given its item count and is shown only when its section has items;
     * the other headers below follow the same pattern.
     */
    private MyScheduleSectionHeaderAdapter availableSignupsHeaderAdapter;
    private MyScheduleSignupSheetsAdapter signupSheetsAdapter;
    private MyScheduleSignupSheetsMoreSectionAdapter signupSheetsMoreAdapter;
    private MyScheduleSimpleSectionAdapter signupSheetsFooterAdapter;
    private MyScheduleEmptyViewAdapter emptyViewAdapter;

    private MyScheduleSectionHeaderAdapter unconfirmedHeaderAdapter;
    private MySchedulePendingPlansListAdapter pendingPlansAdapter;
    private MyScheduleSimpleSectionAdapter pendingPlansFooterAdapter;
    private MyScheduleSectionHeaderAdapter confirmedHeaderAdapter;
    private MyScheduleConfirmedPlansAdapter confirmedPlansAdapter;
    private MyScheduleSimpleSectionAdapter confirmedPlansFooterAdapter;
    private MyScheduleSectionHeaderAdapter blockoutDatesHeaderAdapter;
    private MyScheduleBlockoutGroupsRecyclerAdapter blockoutGroupsAdapter;

    /**
     * Read once in onCreate from the organization setting and passed to blockoutGroupsAdapter; it
     * is not re-read later.
     */
    private boolean use24HourFormat;

    private final AppWidgetRepository appWidgetRepository =
            AppWidgetComponentFactory.getInstance().getRepository();

    /**
     * Current person id, read in onCreate; it keys every view-model query and decides which
     * household member is listed first.
     */
    private int personId;
    /**
     * Comes from the organization_id argument; signups whose organization id differs are routed as
     * belonging to a non-active account.
     */
    private int organizationId;
    /**
     * Set in onViewCreated and used only when a new blockout is created, so it is null before the
     * view exists.
     */
    private String timeZone;
    /**
     * Whether all signups are shown or only the first spanCount; restored from the saved bundle in
     * onCreate and reapplied to the see-more row in onCreateView.
     */
    private boolean availableSignupsExpanded;

    /**
     * Ordered copy with the active account's own member first; it backs the filter label and the
     * selection popup, and stays empty when one or no member is reported.
     */
    private final List<HouseholdMember> householdMembers = new ArrayList<>();
    /**
     * Full signup list; the signup cards receive only the slice returned by
     * getVisibleAvailableSignups.
     */
    private final List<AvailableSignup> availableSignups = new ArrayList<>();
    /**
     * Refilled in place and read by position in blockoutEditClickListener, using each card's view
     * tag as the index.
     */
    private final List<BlockoutGroup> blockoutGroups = new ArrayList<>();

    /**
     * True when the matching resource-status list is non-empty; updateEmptyState combines the two
     * flags.
     */
    private boolean hasPersonItems;
    private boolean hasPlanItems;

    /**
     * Number of grid columns, computed once in onCreate from the screen width; it sizes every
     * section and is also the collapsed signup limit.
     */
    private int spanCount;
    /**
     * Created in onCreate, given its members by updateHouseholdMembers and shown anchored on
     * householdFilterPopupAnchorView.
     */
    private MyScheduleHouseholdMemberSelectionPopup householdMemberSelectionPopup;

    /**
     * The views below are bound by ButterKnife in onCreateView and are null until then, so the
     * update methods that touch them depend on LiveData delivering only after the view exists.
     */
    @BindView(R.id.my_schedule_household_filter_section)
    protected View householdFilterSection;
    @BindView(R.id.my_schedule_household_filter_section_container)
    protected View householdFilterSectionContainer;
    @BindView(R.id.my_schedule_household_filter_section_app_bar)
    protected View householdFilterSectionAppBar;
    @BindView(R.id.my_schedule_household_filter_selection_section)
    protected View householdFilterSelectionSection;
    @BindView(R.id.my_schedule_household_filter_popup_anchor_view)
    protected View householdFilterPopupAnchorView;
    @BindView(R.id.my_schedule_household_filter_info)
    protected TextView householdFilterInfo;
    @BindView(R.id.my_schedule_recycler_view)
    protected RecyclerView myScheduleRecyclerView;
    @BindView(R.id.my_schedule_swipe_refresh)
    protected SwipeRefreshLayout myScheduleSwipeRefresh;

    /**
     * Builds the grid and asks the adapter that owns each item how many columns it spans. For a
     * ConcatAdapter the global position is first mapped to the wrapped adapter and its local
     * position, so each section answers in its own numbering, and an adapter that is not a
     * SpanSizeProvider gets one column per item. Example: with spanCount 3, a section that reports
     * 3 fills a whole row, while cards that report 1 sit three to a row.
     */
    private GridLayoutManager createLayoutManager(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        GridLayoutManager glm = new GridLayoutManager(getActivity(), spanCount);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter instanceof ConcatAdapter) {
                    Pair<RecyclerView.Adapter<? extends RecyclerView.ViewHolder>, Integer> pair = ((ConcatAdapter)adapter).getWrappedAdapterAndPosition(position);
                    return (pair.first instanceof SpanSizeProvider) ?
                            ((SpanSizeProvider)pair.first).getSpanSize(pair.second) : 1;
                } else {
                    return (adapter instanceof SpanSizeProvider) ?
                            ((SpanSizeProvider)adapter).getSpanSize(position) : 1;
                }
            }
        });
        return glm;
    }

    /**
     * Toggles a member only when schedule-management permission is allowed, sending the inverted
     * inclusion flag to the view model; otherwise the permission string picks which dialog
     * explains the state, and any other string makes the tap do nothing.
     */
    private void handleHouseholdMemberSelection(HouseholdMember householdMember) {
        if (householdMember.isScheduleManageePermissionAllowed()) {
            viewModel.setHouseholdMemberIncludedInFilter(organizationId, personId, householdMember.getId(),
                    !householdMember.isIncludedInFilter(), apiServiceHelper);
        } else if ("unattainable".equals(householdMember.getScheduleManageePermission())) {
            showUnattainableDialog(householdMember);
        } else if ("requested".equals(householdMember.getScheduleManageePermission())) {
            showAlreadyRequestedDialog(householdMember);
        } else if ("denied".equals(householdMember.getScheduleManageePermission())) {
            showPermissionConfirmationDialog(householdMember);
        }
    }

    /**
     * Opens the editor first, then logs an analytics event whose name depends on whether an
     * existing blockout is edited or a new one is added.
     */
    private void openBlockoutDateEditor(AvailabilityConflict conflict, boolean isEditMode) {
        startActivity(BlockoutDateActivity.newIntent(getActivity(), conflict, isEditMode, true));
        if (isEditMode) {
            AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(),
                    "Edit Blockout My Schedule");
        } else {
            AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(),
                    "New Blockout My Schedule");
        }
    }

    private void onSeeMoreSignupsClicked(View v) {
        toggleAvailableSignupsExpanded();
    }

    /**
     * A null loading value is treated as not loading before it is passed on for the empty state.
     */
    private void onLoadingChanged(Boolean isLoading) {
        setEmptyStateLoading(0, isLoading == null ? false : isLoading);
    }

    /**
     * Only the list's size matters, so a raw List is accepted; null or empty clears the flag.
     */
    private void onPersonItemsLoaded(List resourceStatuses) {
        hasPersonItems = resourceStatuses != null && resourceStatuses.size() > 0;
        updateEmptyState();
    }

    private void onPlanItemsLoaded(List resourceStatuses) {
        hasPlanItems =  resourceStatuses != null && resourceStatuses.size() > 0;
        updateEmptyState();
    }

    private void onHouseholdFilterClicked(View v) {
        householdMemberSelectionPopup.show(householdFilterPopupAnchorView, getActivity(), settings);
    }

    /**
     * This is where the organization_id argument is set; onCreate reads it with requireArguments,
     * which throws if the fragment was built without arguments.
     */
    public static MyScheduleFragment newInstance(int organizationId) {
        MyScheduleFragment fragment = new MyScheduleFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the stored signups, derives the header and see-more counts from the full list, and
     * hands only the visible slice to the cards. Example with spanCount 3 and 5 signups,
     * collapsed: header count 5, see-more count 2 and shown, three cards. With 2 signups the
     * see-more count comes out as -1, but that row is hidden because 2 is not above 3.
     */
    private void updateAvailableSignups(List<AvailableSignup> availableSignups) {
        this.availableSignups.clear();
        if (availableSignups != null) {
            this.availableSignups.addAll(availableSignups);
        }
        List<AvailableSignup> visibleAvailableSignups = getVisibleAvailableSignups();
        availableSignupsHeaderAdapter.setCount(this.availableSignups.size());
        // Because spanCount is at least 1, the visible slice is empty only when the full list is,
        // so the header shows whenever any signup exists.
        availableSignupsHeaderAdapter.setVisible(visibleAvailableSignups.size() > 0);
        signupSheetsMoreAdapter.setCount(this.availableSignups.size() - spanCount);
        signupSheetsMoreAdapter.setVisible(this.availableSignups.size() > spanCount);
        signupSheetsAdapter.setSignups(visibleAvailableSignups);
    }

    /**
     * Clears and refills the list instead of replacing it, so the header count tracks the group
     * count and the adapter redraws from the same list instance it was given.
     */
    private void updateBlockoutGroups(List<BlockoutGroup> blockoutGroups) {
        this.blockoutGroups.clear();
        if (blockoutGroups != null && blockoutGroups.size() > 0) {
            this.blockoutGroups.addAll(blockoutGroups);
        }
        blockoutDatesHeaderAdapter.setVisible(this.blockoutGroups.size() > 0);
        blockoutDatesHeaderAdapter.setCount(this.blockoutGroups.size());
        blockoutGroupsAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the filter only when more than one household member exists. With zero or one member
     * the app bar is hidden and the local list stays empty, so the label falls back to the
     * placeholder and the popup gets an empty list.
     */
    private void updateHouseholdMembers(List<HouseholdMember> householdMembers) {
        this.householdMembers.clear();
        if (householdMembers != null && householdMembers.size() > 1) {
            if (householdFilterSectionAppBar.getVisibility() != View.VISIBLE) {
                householdFilterSectionAppBar.setVisibility(View.VISIBLE);
            }
            // move the person record for active account to the top of the list
            for (HouseholdMember householdMember : householdMembers) {
                // Only the first entry matching the active person is taken here, and the next loop
                // skips every entry with that id, so the person appears once.
                if (householdMember.getPersonId() == personId) {
                    this.householdMembers.add(householdMember);
                    break;
                }
            }
            // Other members keep the order in which they arrived.
            for (HouseholdMember householdMember : householdMembers) {
                if (householdMember.getPersonId() != personId) {
                    this.householdMembers.add(householdMember);
                }
            }


        } else {
            if (householdFilterSectionAppBar.getVisibility() != View.GONE) {
                householdFilterSectionAppBar.setVisibility(View.GONE);
            }
        }
        // Joins the first names of the members included in the filter with commas. Example: if A
        // and C of members A, B and C are included, the label reads "A, C"; if none are, it reads
        // the placeholder.
        StringBuilder stringBuilder = new StringBuilder();
        for (HouseholdMember householdMember : this.householdMembers) {
            if (householdMember.isIncludedInFilter()) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(householdMember.getFirstName());
            }
        }
        if (stringBuilder.length() == 0) {
            stringBuilder.append("Select Person");
        }
        householdFilterInfo.setText(stringBuilder.toString());
        householdMemberSelectionPopup.setMembers(this.householdMembers);

    }

    /**
     * Splits plans on combined status: exactly "U" goes to the unconfirmed section, anything else,
     * including a null status, to the confirmed one. Each plan's split expansion is restored from
     * the view-model map for its section, keyed by plan id, so a reload keeps cards the user
     * opened; plans absent from the map keep their own flag.
     */
    private void updatePlans(List<Plan> plans) {
        // The inherited plans list is cleared even when null arrives, leaving no plans stored.
        this.plans.clear();
        List<Plan> unconfirmedPlans = new ArrayList<>();
        List<Plan> confirmedPlans = new ArrayList<>();
        if (plans != null) {
            this.plans.addAll(plans);
            Map<Integer, Boolean> planExpandedStates = viewModel.getPlanExpandedStates();
            Map<Integer, Boolean> signupExpandedStates = viewModel.getSignupExpandedStates();
            for (Plan plan : this.plans) {
                if (plan.getCombinedStatus() != null && plan.getCombinedStatus().equals("U")) {
                    if (planExpandedStates.containsKey(plan.getId())) {
                        plan.setSplitExpanded(planExpandedStates.get(plan.getId()));
                    }
                    unconfirmedPlans.add(plan);
                } else {
                    if (signupExpandedStates.containsKey(plan.getId())) {
                        plan.setSplitExpanded(signupExpandedStates.get(plan.getId()));
                    }
                    confirmedPlans.add(plan);
                }
            }
        }
        // Counts drive header visibility; the empty view appears only when both sections are
        // empty, which includes a null plan list.
        unconfirmedHeaderAdapter.setCount(unconfirmedPlans.size());
        unconfirmedHeaderAdapter.setVisible(unconfirmedPlans.size() > 0);
        confirmedHeaderAdapter.setCount(confirmedPlans.size());
        confirmedHeaderAdapter.setVisible(confirmedPlans.size() > 0);
        confirmedPlansFooterAdapter.setVisible(confirmedPlans.size() > 0);
        emptyViewAdapter.setVisible(unconfirmedPlans.size() == 0 && confirmedPlans.size() == 0);
        pendingPlansAdapter.setPlans(unconfirmedPlans);
        confirmedPlansAdapter.setPlans(confirmedPlans);
    }

    private void setHouseholdFilterEnabled(boolean enabled) {
        householdFilterSelectionSection.setEnabled(!enabled);
    }

    private void showAlreadyRequestedDialog(HouseholdMember householdMember) {
        DialogFragment dialogFragment =
                RequestSchedulePermissionAlreadyRequestedFragment.newInstance(householdMember);
        dialogFragment.show(getChildFragmentManager(), RequestSchedulePermissionAlreadyRequestedFragment.TAG);
    }

    private void showPermissionConfirmationDialog(HouseholdMember householdMember) {
        DialogFragment dialogFragment = RequestSchedulePermissionConfirmationFragment.newInstance(householdMember);
        dialogFragment.show(getChildFragmentManager(), RequestSchedulePermissionConfirmationFragment.TAG);
    }

    private void showUnattainableDialog(HouseholdMember householdMember) {
        DialogFragment dialogFragment =
                RequestSchedulePermissionUnattainableFragment.newInstance(householdMember);
        dialogFragment.show(getChildFragmentManager(), RequestSchedulePermissionUnattainableFragment.TAG);
    }

    /**
     * Flips the expansion, tells the see-more row its new state and pushes the recomputed slice to
     * the cards; counts do not change, so the header is left alone.
     */
    private void toggleAvailableSignupsExpanded() {
        availableSignupsExpanded = !availableSignupsExpanded;
        signupSheetsMoreAdapter.setExpanded(availableSignupsExpanded);
        List<AvailableSignup> visibleAvailableSignups = getVisibleAvailableSignups();
        signupSheetsAdapter.setSignups(visibleAvailableSignups);
    }

    /**
     * Returns the first spanCount signups when collapsed and there are more than spanCount,
     * otherwise all of them. Example: spanCount 2 with 4 signups gives 2 when collapsed and 4 when
     * expanded; with 2 signups both states give 2.
     */
    private List<AvailableSignup> getVisibleAvailableSignups() {
        List<AvailableSignup> visibleAvailableSignups = new ArrayList<>();
        if (!availableSignupsExpanded && availableSignups.size() > spanCount) {
            for (int idx=0; idx < spanCount; idx++) {
                visibleAvailableSignups.add(availableSignups.get(idx));
            }
        } else {
            visibleAvailableSignups.addAll(availableSignups);
        }
        return visibleAvailableSignups;
    }

    /**
     * Both flags start false, so the second branch runs until one of the resource-status observers
     * reports a non-empty list.
     */
    private void updateEmptyState() {
        if (hasPersonItems || hasPlanItems) {
            setSwipeEnabled(true);
            setHouseholdFilterEnabled(true);
        } else {
            setSwipeEnabled(false);
            setHouseholdFilterEnabled(false);
        }
    }

    /**
     * Drives both the swipe-refresh indicator and the empty view's loading state from the same
     * flag.
     */
    @Override
    public void setSwipeEnabled(boolean enabled) {
        myScheduleSwipeRefresh.setRefreshing(enabled);
        emptyViewAdapter.setLoading(enabled);
    }

    /**
     * Records the My Schedule screen event for analytics and does nothing else.
     */
    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), MyScheduleFragment.class, "My Schedule", null);
    }

    /**
     * initLoader reuses a live loader with id 1, so repeated calls while waiting do not stack
     * loaders; once onLoadFinished destroys it, the next call creates a fresh one. Called on first
     * creation, on swipe-to-refresh and on the bus refresh event.
     */
    public void reloadSchedule() {
        LoaderManager.getInstance(this).initLoader(1, null, loaderCallbacks);
    }

    /**
     * Waits for a resource count from the organization-resource cursor before any sync starts.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return organizationResourceDataHelper.createOrganizationResourceLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Nothing happens for a null or empty cursor or a count of -1; the loader stays
            // registered, so any later result it delivers is checked the same way.
            if (data != null) {
                if (data.moveToFirst()) {
                    int count = organizationResourceDataHelper.readResourceCount(data);
                    if (count != -1) {
                        // The loader is destroyed before the syncs start, so further results from
                        // it cannot start them a second time.
                        LoaderManager.getInstance(MyScheduleFragment.this).destroyLoader(1);
                        apiServiceHelper.startPersonSync(getActivity(), personId, organizationId, false, true, true, true);
                        apiServiceHelper.loadReceivedMessages(getActivity(), personId, true);
                        apiServiceHelper.loadLinkedAccounts(getActivity(), personId, true);
                        // Marks the app widget as refreshing along with the syncs.
                        appWidgetRepository.setRefreshing(true, getActivity());
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Order matters: the organization and person ids come first because the view-model queries
     * take them, and observers are attached before the adapters exist. That works because LiveData
     * observed with this fragment as owner delivers values only once it is started, by which time
     * every adapter has been built here and onCreateView has bound the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        organizationId = requireArguments().getInt("organization_id");
        personId = peopleDataHelper.getCurrentPersonId(getActivity());

        use24HourFormat = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());

        // Only the signup expansion is restored from the bundle; plan expansion lives in the view
        // model.
        if (savedInstanceState != null) {
            availableSignupsExpanded = savedInstanceState.getBoolean("saved_available_signups_expanded");
        }

        // Registration lets the @Subscribe methods below receive household selection and refresh
        // events.
        getScopedBus().register(this);

        setHasOptionsMenu(true);

        // ViewModel setup
        viewModel = new ViewModelProvider(this).get(MyScheduleViewModel.class);

        // Each observer calls an update method that replaces its section's data wholesale.
        MyScheduleFragment fragment = this;
        viewModel.getHouseholdMembers(personId, householdMembersDataHelper).observe(this, householdMembers -> fragment.updateHouseholdMembers(householdMembers));
        viewModel.getAvailableSignups(personId, availableSignupsDataHelper, householdMembersDataHelper, peopleDataHelper).observe(this, signups -> fragment.updateAvailableSignups(signups));
        viewModel.getPersonSchedulePlans(personId, plansDataHelper).observe(this, plans -> fragment.updatePlans(plans));

        viewModel.getLoadingState().observe(this, isLoading -> fragment.onLoadingChanged(isLoading));

        // Two resource-status queries, one scoped to "person" and one without that type, feed
        // separate flags so either can mark the screen as having items.
        viewModel.getResourceStatuses("person", personId, resourcesDataHelper).observe(this, resourceStatuses -> fragment.onPersonItemsLoaded(resourceStatuses));
        viewModel.getResourceStatuses(personId, resourcesDataHelper).observe(this, resourceStatuses -> fragment.onPlanItemsLoaded(resourceStatuses));

        viewModel.getBlockoutGroups(personId, organizationId, availabilityConflictsDataHelper,
                householdMembersDataHelper, peopleDataHelper, linkedAccountsDataHelper).observe(this, blockoutGroups -> fragment.updateBlockoutGroups(blockoutGroups));

        // The tablet flag is only passed on to the card adapters.
        boolean isTablet = getResources().getBoolean(R.bool.tablet);

        // getDimension returns pixels, matching widthPixels below.
        int maxRowCardWidth = (int) getResources().getDimension(R.dimen.my_schedule_card_width);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // Example: a 1080-pixel screen with a 400-pixel card width gives 1080 / 400 = 2 columns by
        // integer division; a 300-pixel screen is narrower than one card and still gets 1, so
        // spanCount is never below 1.
        int pixels = displayMetrics.widthPixels;
        spanCount = pixels < maxRowCardWidth ? 1 : (pixels / maxRowCardWidth);

        // Adds a section with the ability to access actions
        actionsSectionAdapter = new MyScheduleActionsSectionAdapter(
                blockoutAddClickListener,
                composeMessageClickListener,
                spanCount);
        // The actions section is always shown, whatever data arrives.
        actionsSectionAdapter.setVisible(true);

        // Available signup sheets section
        availableSignupsHeaderAdapter = new MyScheduleSectionHeaderAdapter(R.layout.my_schedule_signup_sheets_header,
                R.id.my_schedule_available_signup_count, spanCount, null, null);
        signupSheetsAdapter = new MyScheduleSignupSheetsAdapter(getActivity(), onSignupClickListener,
                organizationId, isTablet, spanCount, settings);
        signupSheetsMoreAdapter = new MyScheduleSignupSheetsMoreSectionAdapter(onSeeMoreClickListener, spanCount);
        signupSheetsFooterAdapter = new MyScheduleSimpleSectionAdapter(R.layout.my_schedule_section_footer, spanCount);
        signupSheetsFooterAdapter.setVisible(true);

        emptyViewAdapter = new MyScheduleEmptyViewAdapter(spanCount);
        // Starts hidden; updatePlans shows it when both plan sections are empty.
        emptyViewAdapter.setVisible(false);

        // Pending plans section
        unconfirmedHeaderAdapter = new MyScheduleSectionHeaderAdapter(R.layout.my_schedule_unconfirmed_header,
                R.id.my_schedule_count, spanCount,
                R.id.my_schedule_accept_all_button, acceptAllClickListener);
        pendingPlansAdapter = new MySchedulePendingPlansListAdapter(getActivity(),
                pendingPlanClickListener, pendingPlanDetailsClickListener,
                acceptPersonClickListener, declinePersonClickListener,
                partialAcceptDeclineClickListener, acceptAllForPlanClickListener,
                declineAllForPlanClickListener,
                pendingPlanExpansionListener,
                organizationId, isTablet, spanCount, settings);
        pendingPlansFooterAdapter = new MyScheduleSimpleSectionAdapter(R.layout.my_schedule_section_footer, spanCount);
        pendingPlansFooterAdapter.setVisible(true);

        // Confirmed section
        confirmedHeaderAdapter = new MyScheduleSectionHeaderAdapter(R.layout.my_schedule_confirmed_header,
                R.id.my_schedule_confirmed_count, spanCount,
                null, null);
        confirmedPlansAdapter = new MyScheduleConfirmedPlansAdapter(getActivity(), confirmedPlanClickListener, confirmedPlanDetailsClickListener, declinePersonClickListener, declineAllForPlanClickListener,
                playPlanClickListener, confirmedPlanExpansionListener, organizationId, isTablet, spanCount, settings);
        // Not made visible here; updatePlans sets it from the confirmed count.
        confirmedPlansFooterAdapter = new MyScheduleSimpleSectionAdapter(R.layout.my_schedule_section_footer, spanCount);

        // Blockout date section
        blockoutDatesHeaderAdapter = new MyScheduleSectionHeaderAdapter(R.layout.my_schedule_blockout_dates_header,
                R.id.my_schedule_blockout_dates_count, spanCount,
                null, null);
        // Receives the blockoutGroups field itself, which updateBlockoutGroups refills in place.
        blockoutGroupsAdapter = new MyScheduleBlockoutGroupsRecyclerAdapter(getActivity(),
                blockoutGroups, use24HourFormat, blockoutEditClickListener, spanCount, settings);

        // Argument order here is display order; moving an adapter changes where its section
        // appears and which positions the span lookup maps to it, and the index comments follow
        // that order.
        concatAdapter = new ConcatAdapter(
                actionsSectionAdapter, // 0
                availableSignupsHeaderAdapter, // 1
                signupSheetsAdapter, // 2
                signupSheetsMoreAdapter, // 3
                signupSheetsFooterAdapter, // 4
                emptyViewAdapter, // 5
                unconfirmedHeaderAdapter, // 6
                pendingPlansAdapter, // 7
                pendingPlansFooterAdapter, // 8
                confirmedHeaderAdapter, // 9
                confirmedPlansAdapter, // 10
                confirmedPlansFooterAdapter, // 11
                blockoutDatesHeaderAdapter, //12
                blockoutGroupsAdapter
        ); // 13

        // popup for household members selection
        householdMemberSelectionPopup = new MyScheduleHouseholdMemberSelectionPopup();

        // The organization refresh and the schedule load run only on first creation, not when the
        // fragment is recreated from saved state.
        if (savedInstanceState == null) {
            apiServiceHelper.loadOrganization(getActivity(), true, true);
            reloadSchedule();
        }
    }

    /**
     * Runs because setHasOptionsMenu(true) is set in onCreate; it adds the my_schedule menu
     * resource.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.my_schedule, menu);
    }

    /**
     * Binding must happen before any bound view is touched. The layout manager is built around the
     * ConcatAdapter created in onCreate, but the adapter itself is attached in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.my_schedule, container, false);
        ButterKnife.bind(this, view);

        householdFilterSelectionSection.setOnClickListener(v -> onHouseholdFilterClicked(v));

        ViewUtils.styleSwipeRefresh(myScheduleSwipeRefresh, getActivity());
        myScheduleSwipeRefresh.setOnRefreshListener(this::reloadSchedule);

        myScheduleRecyclerView.setLayoutManager(createLayoutManager(concatAdapter));
        // Reapplies the flag restored in onCreate so the see-more row matches the visible slice
        // after recreation.
        signupSheetsMoreAdapter.setExpanded(availableSignupsExpanded);

        return view;
    }

    /**
     * Receives taps from the household popup and routes them through the permission-aware toggle.
     */
    @Subscribe
    public void onHouseholdMemberSelected(HouseholdMemberSelectedEvent event) {
        handleHouseholdMemberSelection(event.householdMember);
    }

    /**
     * Bus-triggered reload, subject to the same loader reuse as any reloadSchedule call.
     */
    @Subscribe
    public void onMyScheduleRefresh(MyScheduleRefreshEvent event) {
        reloadSchedule();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.my_schedule_title);
        }
    }

    /**
     * Saves the signup expansion under the key that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("saved_available_signups_expanded", availableSignupsExpanded);
    }

    /**
     * Attaches the adapter once the view exists, reads the time zone needed for new blockouts and
     * gives the container its own refresh callback.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setOnRefreshListener(this::reloadSchedule);

        timeZone = organizationDataHelper.getOrganizationTimeZone(getActivity());

        myScheduleRecyclerView.setAdapter(concatAdapter);
    }

    /**
     * Routes a plan-card tap by the view's tags. A card flagged as not viewable is resolved to its
     * Plan by position in the pending or confirmed adapter and opened through PlansUtils;
     * otherwise its organization, service type and plan ids are posted as a PlanSelectedEvent. The
     * bound view must carry these tags, because casting a missing tag and unboxing it would throw.
     */
    private class MySchedulePlanOnClickListener implements View.OnClickListener {

        private final boolean isPending;

        public MySchedulePlanOnClickListener(boolean isPending) {
            this.isPending = isPending;
        }

        private void openPlan(int organizationId, int serviceTypeId, int planId) {
            getScopedBus().post(
                    new PlanSelectedEvent(organizationId, serviceTypeId, planId)
            );
        }

        @Override
        public void onClick(View view) {

            if ((Boolean) view.getTag(R.id.MY_SCHEDULE_PLAN_IS_NOT_VIEWABLE)) {
                Plan plan = isPending ? pendingPlansAdapter.getPlan((Integer) view.getTag(R.id.MY_SCHEDULE_POSITION)) :
                        confirmedPlansAdapter.getPlan((Integer) view.getTag(R.id.MY_SCHEDULE_POSITION));
                PlansUtils.openPlan(getActivity(), plan);
            } else {
                openPlan((Integer) view.getTag(R.id.MY_SCHEDULE_PLAN_ORG_ID),
                        (Integer) view.getTag(R.id.MY_SCHEDULE_PLAN_SERVICE_TYPE_ID),
                        (Integer) view.getTag(R.id.MY_SCHEDULE_PLAN_PLAN_ID));

            }
        }
    }

    /**
     * Stores the pending plan's split expansion in the view model's plan map, which updatePlans
     * reads back for unconfirmed plans.
     */
    private final MySchedulePlanExpansionStateChangeListener pendingPlanExpansionListener = new MySchedulePlanExpansionStateChangeListener() {
        @Override
        public void onPlanExpansionChanged(Plan plan) {
            viewModel.setPlanExpanded(plan.getId(), plan.isSplitExpanded());
        }
    };

    /**
     * Uses the signup map instead, which updatePlans reads back for confirmed plans.
     */
    private final MySchedulePlanExpansionStateChangeListener confirmedPlanExpansionListener = new MySchedulePlanExpansionStateChangeListener() {
        @Override
        public void onPlanExpansionChanged(Plan plan) {
            viewModel.setSignupExpanded(plan.getId(), plan.isSplitExpanded());
        }
    };

    /**
     * Looks up the tapped signup by its position tag. A signup from another organization is posted
     * with its organization id for the non-active account path; otherwise it is posted with the
     * signup's person id.
     */
    private final View.OnClickListener onSignupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AvailableSignup signup = signupSheetsAdapter.getSignup(
                    (Integer)v.getTag(R.id.MY_SCHEDULE_AVAILABLE_SIGNUP_SHEET_POSITION));

            if (signup.getOrganizationId() != organizationId) {
                getScopedBus().post(new AvailableSignupForNonActiveAccountSelectedEvent(
                        signup.getOrganizationId(), signup.getId(), signup.getServiceTypeName()
                ));
            } else {
                getScopedBus().post(new AvailableSignupSelectedEvent(signup.getPersonId(),
                        signup.getId(), signup.getServiceTypeName()));
            }
        }
    };

    private final View.OnClickListener onSeeMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSeeMoreSignupsClicked(v);
        }
    };

    /**
     * The boolean tells the shared listener which adapter to resolve positions against.
     */
    private final View.OnClickListener pendingPlanClickListener = new MySchedulePlanOnClickListener(true);

    private final View.OnClickListener confirmedPlanClickListener = new MySchedulePlanOnClickListener(false);

    /**
     * Opens the plan directly through PlansUtils, skipping the viewable check done by the card
     * listener.
     */
    private final View.OnClickListener pendingPlanDetailsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Plan plan = pendingPlansAdapter.getPlan((Integer) v.getTag(R.id.MY_SCHEDULE_POSITION));
            PlansUtils.openPlan(getActivity(), plan);
        }
    };

    private final View.OnClickListener confirmedPlanDetailsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Plan plan = confirmedPlansAdapter.getPlan((Integer) v.getTag(R.id.MY_SCHEDULE_POSITION));
            PlansUtils.openPlan(getActivity(), plan);
        }
    };

    /**
     * The view tag is the group's index in blockoutGroups. A group with no conflict editable by
     * the current person is ignored; otherwise the conflict gets the group size and the group's
     * person ids before the editor opens in edit mode.
     */
    private final View.OnClickListener blockoutEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BlockoutGroup blockoutGroup = blockoutGroups.get((Integer) v.getTag());
            AvailabilityConflict availabilityConflictToEdit = blockoutGroup.getAvailabilityConflictToEdit(personId);
            if (availabilityConflictToEdit != null) {
                availabilityConflictToEdit.setTotalGroupCount(blockoutGroup.getAvailabilityConflicts().size());
                availabilityConflictToEdit.setGroupPersonIds(blockoutGroup.getGroupPersonIds());
                openBlockoutDateEditor(availabilityConflictToEdit, true);
            }
        }
    };

    /**
     * Creates a fresh conflict for the current person in this organization, using the time zone
     * read in onViewCreated.
     */
    private final View.OnClickListener blockoutAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AvailabilityConflict conflict =
                    AvailabilityConflict.createNewAvailabilityConflict(personId,
                            organizationId, timeZone);
            openBlockoutDateEditor(conflict, false);
        }
    };

    /**
     * Opens the team-leader message composer for the current person.
     */
    private final View.OnClickListener composeMessageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = ComposeTeamLeaderMessageActivity.createIntent(getActivity(), personId);
            startActivity(intent);
        }
    };
}
