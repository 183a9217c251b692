/*
 * Shows the people on one plan, grouped by category, as pages of a ViewPager backed by
 * PlanPeoplePagerAdapter. newInstance stores the organization, service type and plan ids and two
 * filter flags as arguments, which onCreate reads back. onViewCreated reads organization settings
 * and the current person, builds the adapter and starts three loaders: loader 0 loads the plan for
 * its permission string, loader 1 loads the per-category position parameters that fill the pager,
 * and loader 2 loads the current person's category ids. An activity-scoped view model holds the
 * team choice, and changing it or calling the public show/hide methods restarts loader 1 so the
 * pager is refilled under the new filter.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPeopleCategoryPositionsParameters;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.pco.utils.StringUtils;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PlanPeopleFragment extends PlanningCenterOnlineBaseFragment {

    public static final String FRAGMENT_CLASS_NAME = PlanPeopleFragment.class.getName();

    /**
     * These five fields are filled by PlanPeopleFragment_ViewBinding when onCreateView calls
     * ButterKnife.bind, so they are null before then.
     */
    @BindView(R.id.plan_people_view_pager)
    protected ViewPager planPeopleViewPager;
    @BindView(R.id.empty_state_add_one_section)
    protected View emptyStatAddOneSection;
    @BindView(R.id.plan_people_empty_view)
    protected View planPeopleEmptyView;
    @BindView(R.id.my_teams_empty_view)
    protected View myTeamsEmptyView;
    @BindView(R.id.all_teams_empty_view)
    protected View allTeamsEmptyView;

    /**
     * Read once from the arguments in onCreate and then passed to both the adapter and the
     * loaders.
     */
    private int organizationId;
    private int serviceTypeId;
    private int planId;

    /**
     * These are set in onViewCreated before the initLoader calls, because loader 1 reads them when
     * it builds its query.
     */
    private boolean use24HourTime;
    private int personId;
    private String timeZone;

    /**
     * Stays null until loader 0 delivers a plan, and updateAddOneSection reads it on every call.
     */
    private String planPermissions;

    private PlanPeopleViewModel viewModel;

    /**
     * These start from the arguments and are overridden by saved state. The public show/hide
     * methods change them, and loader 1 picks the new values up only when it is restarted.
     */
    private boolean editingNeededOnly = false;
    private boolean takingAttendanceOnly = false;
    /**
     * Starts from the view model in onCreate, and onMyTeamsChanged updates it after that.
     */
    private boolean myTeamsSelected;

    /**
     * Rows shown by the pager. After the adapter is built, onLoadFinished clears and refills this
     * list in place instead of assigning a new one, and onSaveInstanceState saves it.
     */
    private ArrayList<PlanPeopleCategoryPositionsParameters> categoryPositionsParameters = new ArrayList<>();
    /**
     * The current person's category ids from loader 2, merged into getCategoryIdsFilter.
     */
    private final List<Integer> categoryIds = new ArrayList<>();

    protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
    protected PlanPeopleDataHelper planPeopleDataHelper = PlanDataHelperFactory.getInstance().getPlanPeople();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper = PeopleDataHelperFactory.getInstance().getPersonPlanPersonCategoriesDataHelper();

    private PlanPeoplePagerAdapter pagerAdapter;

    /**
     * Callbacks for loader 1, which supplies one parameter entry per category page.
     */
    private final LoaderManager.LoaderCallbacks<List<PlanPeopleCategoryPositionsParameters>> categoryPositionsCallbacks = new LoaderManager.LoaderCallbacks<List<PlanPeopleCategoryPositionsParameters>>() {
        @Override
        public Loader<List<PlanPeopleCategoryPositionsParameters>> onCreateLoader(int id, Bundle args) {
            // Paired with the false call at the start of onLoadFinished for the same loader id.
            setEmptyStateLoading(id, true);
            // The helper receives the filter fields as they are at creation time, so a changed
            // flag or team choice reaches the query only through restartLoader.
            return planPeopleDataHelper.fetchPlanPeopleCategoryPositionParameters(serviceTypeId, planId, personId, myTeamsSelected, use24HourTime, timeZone, editingNeededOnly, plansDataHelper, personPlanPersonCategoriesDataHelper, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<PlanPeopleCategoryPositionsParameters>> loader, List<PlanPeopleCategoryPositionsParameters> data) {
            setEmptyStateLoading(loader.getId(), false);
            boolean dataChanged = false;
            if (data != null) {
                // The list is replaced only when the adapter reports that its categories differ
                // from the new data, so a reload with identical categories leaves the pages
                // untouched.
                if (!pagerAdapter.matchesCategories(data)) {
                    categoryPositionsParameters.clear();
                    categoryPositionsParameters.addAll(data);
                    dataChanged = true;
                }
            } else if (categoryPositionsParameters.size() > 0) {
                categoryPositionsParameters.clear();
                dataChanged = true;
            }
            // Each setter reports whether it changed anything. All change flags are combined so
            // the adapter is notified at most once per load.
            boolean notesVisibilityChanged = pagerAdapter.setNotesVisible(editingNeededOnly);
            boolean detailsVisibilityChanged = pagerAdapter.setDetailsVisible(takingAttendanceOnly);
            dataChanged = dataChanged || notesVisibilityChanged || detailsVisibilityChanged;
            if (dataChanged) {
                pagerAdapter.notifyDataSetChanged();
            }
            // Also shows the empty view when data was null, because the list was cleared above.
            if (categoryPositionsParameters.size() == 0) {
                planPeopleEmptyView.setVisibility(View.VISIBLE);
            } else {
                planPeopleEmptyView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<PlanPeopleCategoryPositionsParameters>> loader) {

        }
    };

    private final LoaderManager.LoaderCallbacks<Cursor> planLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Callbacks for loader 0, which reads the plan row for planId.
            return plansDataHelper.getPlanCursorLiveData(planId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // If the cursor is empty, planPermissions keeps its previous value. The options menu
            // is still invalidated either way.
            if (data != null && data.moveToFirst()) {
                Plan plan = plansDataHelper.cursorToPlan(data);
                planPermissions = plan.getPermissions();
                updateAddOneSection();
            }
            requireActivity().invalidateOptionsMenu();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    private final LoaderManager.LoaderCallbacks<List<Integer>> categoryIdsCallbacks = new LoaderManager.LoaderCallbacks<List<Integer>>() {

        @Override
        public Loader<List<Integer>> onCreateLoader(int id, Bundle args) {
            // Callbacks for loader 2, which reads the category ids linked to personId.
            return personPlanPersonCategoriesDataHelper.createPersonPlanPersonCategoryIdsLoader(personId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<Integer>> loader, List<Integer> data) {
            categoryIds.clear();
            categoryIds.addAll(data);
        }

        @Override
        public void onLoaderReset(Loader<List<Integer>> loader) {

        }
    };

    /**
     * Sends a different analytics label depending on whether myTeamsSelected is set when the base
     * class initializes.
     */
    @Override
    protected void onInitialize() {
        if (myTeamsSelected) {
            AnalyticsManager.getInstance().trackItemEvent(getActivity(), PlanPeopleFragment.class, "My Teams", null);
        } else {
            AnalyticsManager.getInstance().trackItemEvent(getActivity(), PlanPeopleFragment.class, "All Teams", null);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationId = requireArguments().getInt("organization_id");
        serviceTypeId = requireArguments().getInt("service_type_id");
        planId = requireArguments().getInt("plan_id");
        editingNeededOnly = requireArguments().getBoolean("editing_needed_positions_globally");
        takingAttendanceOnly = requireArguments().getBoolean("taking_attendance_globally");

        // The view model is scoped to the activity, so other parts of the same activity share the
        // team choice. The observer is tied to this fragment's lifecycle.
        viewModel = new ViewModelProvider(requireActivity()).get(PlanPeopleViewModel.class);
        viewModel.getShowAllTeams().observe(this, this::onMyTeamsChanged);
        // Setting the field before the first value arrives makes onMyTeamsChanged ignore that
        // initial value when it matches, so loader 1 is not restarted needlessly.
        myTeamsSelected = viewModel.isShowAllTeams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.plan_people, container, false);
        ButterKnife.bind(this, view);

        // Only the empty view that matches the current team mode stays visible.
        if (myTeamsSelected) {
            allTeamsEmptyView.setVisibility(View.GONE);
        } else {
            myTeamsEmptyView.setVisibility(View.GONE);
        }

        // The button inside allTeamsEmptyView calls enableShowAllTeams and the one inside
        // myTeamsEmptyView calls disableShowAllTeams. Both changes reach this fragment through
        // onMyTeamsChanged.
        Button showMyTeamsButton = allTeamsEmptyView.findViewById(R.id.show_my_teams_button);
        showMyTeamsButton.setOnClickListener(v -> onShowMyTeamsClicked(v));
        Button showAllTeamsButton = myTeamsEmptyView.findViewById(R.id.show_all_teams_button);
        showAllTeamsButton.setOnClickListener(v -> onShowAllTeamsClicked(v));

        // planPermissions is usually still null at this point, and loader 0 calls this method
        // again once the plan arrives.
        updateAddOneSection();
        return view;
    }

    private void onShowMyTeamsClicked(View view) {
        viewModel.enableShowAllTeams();
    }

    private void onShowAllTeamsClicked(View view) {
        viewModel.disableShowAllTeams();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onViewCreated, not in onCreate, so the restored flags
        // replace the argument values before the adapter is built.
        outState.putParcelableArrayList("saved_plan_people_category_positions_parameters", categoryPositionsParameters);
        outState.putBoolean("saved_editing_needed_positions_globally", editingNeededOnly);
        outState.putBoolean("saved_taking_attendance_globally", takingAttendanceOnly);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read again on every view creation, before any loader is created.
        use24HourTime = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());
        personId = peopleDataHelper.getCurrentPersonId(getActivity());
        timeZone = organizationDataHelper.getOrganizationTimeZone(getActivity());

        if (savedInstanceState != null) {
            categoryPositionsParameters = savedInstanceState.getParcelableArrayList("saved_plan_people_category_positions_parameters");
            editingNeededOnly = savedInstanceState.getBoolean("saved_editing_needed_positions_globally");
            takingAttendanceOnly = savedInstanceState.getBoolean("saved_taking_attendance_globally");
        }

        // The pager has normally not been laid out yet, so getWidth() is typically 0 here.
        // handleLayoutChange later supplies the real width.
        pagerAdapter = new PlanPeoplePagerAdapter(requireActivity(), getChildFragmentManager(), planPeopleViewPager.getWidth(), organizationId, serviceTypeId, planId, categoryPositionsParameters, editingNeededOnly, takingAttendanceOnly, myTeamsSelected);
        planPeopleViewPager.setAdapter(pagerAdapter);
        planPeopleViewPager.setClipToPadding(false);
        if (AndroidRuntimeUtils.isHoneycombOrHigher()) {
            planPeopleViewPager.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> handleLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        }

        // loader ids: 0 plan, 1 category positions, 2 person category ids
        LoaderManager.getInstance(this).initLoader(0, null, planLoaderCallbacks);
        // initLoader reuses a loader that already exists with the same id, such as after
        // recreation, and delivers its data again rather than starting a new one.
        LoaderManager.getInstance(this).initLoader(1, null, categoryPositionsCallbacks);
        LoaderManager.getInstance(this).initLoader(2, null, categoryIdsCallbacks);

        // The category load runs on first creation only, not on recreation with saved state.
        if (savedInstanceState == null) {
            apiServiceHelper.loadPlanPersonCategories(getActivity(), serviceTypeId, true);
        }
    }

    private void handleLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A zero rectangle carries no usable width, so it is skipped.
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return;
        }
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            // For example, left 16 and right 1096 give a width of 1080. If the adapter still holds
            // 0, it stores 1080 and is refreshed. A later layout with the same width does nothing.
            if (pagerAdapter instanceof ViewPagerWidthListener) {
                int viewPagerWidth = right - left;
                if (viewPagerWidth != pagerAdapter.getViewPagerWidth()) {
                    pagerAdapter.setViewPagerWidth(viewPagerWidth);
                    // On newer runtimes the refresh is posted so it runs after the current layout
                    // callback returns, instead of during it.
                    if (AndroidRuntimeUtils.isLollipopOrHigher()) {
                        planPeopleViewPager.post(() -> notifyAdapterChanged());
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private void notifyAdapterChanged() {
        // The posted refresh can run after the fragment has been detached, so it is dropped in
        // that case.
        if (isAdded() && !isRemoving()) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * These argument keys must match the ones onCreate reads.
     */
    public static PlanPeopleFragment newInstance(int organizationId, int serviceTypeId, int planId, boolean editingNeededPositionsGlobally, boolean takingAttendanceGlobally) {
        PlanPeopleFragment planPeopleFragment = new PlanPeopleFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putBoolean("editing_needed_positions_globally", editingNeededPositionsGlobally);
        args.putBoolean("taking_attendance_globally", takingAttendanceGlobally);
        planPeopleFragment.setArguments(args);
        return planPeopleFragment;
    }

    private void onMyTeamsChanged(Boolean myTeams) {
        // Null values and values equal to the current mode are ignored, which skips a redundant
        // reload.
        if (myTeams != null && myTeams != myTeamsSelected) {
            myTeamsSelected = myTeams;
            if (myTeamsSelected) {
                myTeamsEmptyView.setVisibility(View.VISIBLE);
                allTeamsEmptyView.setVisibility(View.GONE);
            } else {
                myTeamsEmptyView.setVisibility(View.GONE);
                allTeamsEmptyView.setVisibility(View.VISIBLE);
            }
            pagerAdapter.setMyTeamHighlighted(myTeamsSelected);
            // The restart rebuilds loader 1 so its query uses the new team mode.
            LoaderManager.getInstance(this).restartLoader(1, null, categoryPositionsCallbacks);
        }
    }

    private void updateAddOneSection() {
        // The section is visible when hasLevelAtLeast accepts level 5 for the plan's permission
        // string. Otherwise it becomes INVISIBLE, so it keeps its layout space. The null checks
        // cover calls made before the views are bound.
        if (PermissionHelper.hasLevelAtLeast(planPermissions, 5)) {
            if (emptyStatAddOneSection != null) {
                emptyStatAddOneSection.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyStatAddOneSection != null) {
                emptyStatAddOneSection.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sets the flag and restarts loader 1. onLoadFinished then passes the flag to the adapter and
     * notifies it only if visibility actually changed.
     */
    public void hideEditingNeededPositions() {
        editingNeededOnly = false;
        LoaderManager.getInstance(this).restartLoader(1, null, categoryPositionsCallbacks);
    }

    public void hideAttendancePositions() {
        takingAttendanceOnly = false;
        LoaderManager.getInstance(this).restartLoader(1, null, categoryPositionsCallbacks);
    }

    /**
     * Returns null in all-teams mode. In my-teams mode it joins, without duplicates, the person's
     * category ids followed by the loaded page categories. For example, ids [3, 7] and pages for
     * categories [7, 9] give "3,7,9".
     */
    public String getCategoryIdsFilter() {
        String ids = null;
        if (myTeamsSelected) {
            List<String> categoryIdStrings = new ArrayList<>();
            for (Integer id : categoryIds) {
                if (!categoryIdStrings.contains(Integer.toString(id))) {
                    categoryIdStrings.add(Integer.toString(id));
                }
            }
            for (PlanPeopleCategoryPositionsParameters parameters : categoryPositionsParameters) {
                if (!categoryIdStrings.contains(Integer.toString(parameters.getCategoryId()))) {
                    categoryIdStrings.add(Integer.toString(parameters.getCategoryId()));
                }
            }
            ids = StringUtils.join(categoryIdStrings, ",");
        }
        return ids;
    }

    public boolean isMyTeams() {
        return myTeamsSelected;
    }

    /**
     * Sets the flag and reloads, mirroring hideEditingNeededPositions.
     */
    public void showEditingNeededPositions() {
        editingNeededOnly = true;
        LoaderManager.getInstance(this).restartLoader(1, null, categoryPositionsCallbacks);
    }

    public void showAttendancePositions() {
        takingAttendanceOnly = true;
        LoaderManager.getInstance(this).restartLoader(1, null, categoryPositionsCallbacks);
    }


}
