/*
 * Hosts the screen for scheduling people into one needed plan position. It reads plan and position
 * identifiers from its arguments, adds a PlanPositionFragment child once, and owns the toolbar.
 * The child's selection callbacks toggle actionModeShowing, which decides whether the save item
 * stays in the menu. Tapping save posts InitiatePlanPositionScheduleEvent on the scoped bus, and a
 * SchedulePlanPositionEvent received on that bus starts a SchedulePlanPeopleLoader under loader id
 * 0. On success the plan data is reloaded and the screen closes; on failure an alert is shown.
 * Close requests ask the child for unsaved changes, and loading and selection state survive
 * recreation through saved instance state.
 */
package com.elrinix.planningcenteronline.plans.people.neededpositions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.loaders.SchedulePlanPeopleLoader;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.ConfirmCloseDirtyPlanDataFragment;
import com.elrinix.planningcenteronline.plans.PlanDataDetailAware;
import com.elrinix.planningcenteronline.plans.PlanDetailParentFragment;
import com.elrinix.planningcenteronline.plans.events.CloseSubContainerDetailEvent;
import com.elrinix.planningcenteronline.plans.people.events.InitiatePlanPositionScheduleEvent;
import com.elrinix.planningcenteronline.plans.people.events.SchedulePlanPositionEvent;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

public class PlanPositionParentFragment extends PlanningCenterOnlineBaseFragment implements PlanDataDetailAware, PlanPositionFragment.PlanPositionActionModeController, PlanDetailParentFragment {

    public final static String TAG = "PlanPositionParentFragment";

    /**
     * Copied from the arguments in onCreate and passed on unchanged to the child fragment, the
     * loader and the reload calls.
     */
    private int organizationId;
    private int serviceTypeId;
    private int planId;
    private int categoryId;
    private int categoryPositionId;
    private String planPositionName;
    private int initialNeededPositionsCount;
    private int timeId;

    /**
     * loadingInProgress is true only between showLoadingIndicator and hideLoadingIndicator, and
     * actionModeShowing only between the selection callbacks; both are written to saved state and
     * read back in onViewCreated.
     */
    private boolean loadingInProgress;
    private boolean actionModeShowing;

    @BindView(R.id.toolbar)
    Toolbar toolbar;


    @BindView(R.id.loading_indicator)
    View loadingIndicator;

    protected ApiServiceHelper apiServiceHelper;
    protected PlansApi plansApi;
    protected OrganizationApi organizationApi;
    protected PlanPeopleDataHelper planPeopleDataHelper;

    /**
     * Fragments are recreated through a no-argument constructor, so the API and data helpers come
     * from the factory singletons here and all per-screen values come from the arguments bundle.
     */
    public PlanPositionParentFragment() {
        apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
        plansApi = ApiFactory.getInstance().getPlansApi();
        organizationApi = ApiFactory.getInstance().getOrganizationApi();
        planPeopleDataHelper = PlanDataHelperFactory.getInstance().getPlanPeople();
    }

    private void onCloseClick(View v) {
        handleCloseRequest();
    }

    /**
     * The keys written here must match the ones read in onCreate; positionId is stored under the
     * category_position_id key.
     */
    public static PlanPositionParentFragment newInstance(int organizationId, int serviceTypeId, int planId,
                                                   int categoryId, int positionId,
                                                   String positionName,
                                                   int initialNeededPositions,
                                                   int timeId) {
        PlanPositionParentFragment fragment = new PlanPositionParentFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putInt("category_id", categoryId);
        args.putInt("category_position_id", positionId);
        args.putString("plan_position_name", positionName);
        args.putInt("initial_needed_positions_count", initialNeededPositions);
        args.putInt("time_id", timeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The child fragment holds the edits, so a dirty child gets a confirmation dialog and a clean
     * one closes the detail at once through the scoped bus.
     */
    private void handleCloseRequest() {
        if (hasUnsavedChanges()) {
            showConfirmCloseDialog();
        } else {
            getScopedBus().post(new CloseSubContainerDetailEvent());
        }
    }

    private void showConfirmCloseDialog() {
        ConfirmCloseDirtyPlanDataFragment confirmCloseDirtyPlanDataFragment = ConfirmCloseDirtyPlanDataFragment.newInstance(0);
        confirmCloseDirtyPlanDataFragment.show(getChildFragmentManager(), ConfirmCloseDirtyPlanDataFragment.TAG);
    }

    @Override
    public String getPlanTitle() {
        return TAG;
    }

    /**
     * Invalidating the menu makes the framework rebuild it, so onPrepareOptionsMenu runs again and
     * keeps the save item now that actionModeShowing is true.
     */
    @Override
    public void onSelectionStarted() {
        actionModeShowing = true;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onSelectionEnded() {
        actionModeShowing = false;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Delegates to the child; before the child has been added, or if it is missing, no position
     * counts as shown here.
     */
    @Override
    public boolean isDetailFor(int positionId) {
        PlanPositionFragment positionFragment = (PlanPositionFragment)getChildFragmentManager().findFragmentByTag(PlanPositionFragment.TAG);
        if (positionFragment != null) {
            return positionFragment.isDetailFor(positionId);
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationId = getArguments().getInt("organization_id");
        serviceTypeId = getArguments().getInt("service_type_id");
        planId = getArguments().getInt("plan_id");
        categoryId = getArguments().getInt("category_id");
        categoryPositionId = getArguments().getInt("category_position_id");
        planPositionName = getArguments().getString("plan_position_name");
        initialNeededPositionsCount = getArguments().getInt("initial_needed_positions_count");
        timeId = getArguments().getInt("time_id");
        // Subscribing here lets onSchedulePlanPositionEvent receive SchedulePlanPositionEvent
        // posts from the scoped bus.
        getScopedBus().subscribe(this);
        // Without this, the options menu callbacks below would not be invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
       super.onCreateOptionsMenu(menu, inflater);
        // The fragment fills its own toolbar menu, not the menu passed in, and clears it first so
        // repeated menu creation does not stack duplicate items; item clicks are routed back to
        // onOptionsItemSelected.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.plan_position_people_inverted);
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.plan_data_detail_parent_fragment, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                getScopedBus().post(new InitiatePlanPositionScheduleEvent());
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Because the full menu is inflated on each creation, save stays only while selection is
     * active; for example, after onSelectionEnded it is removed on the next menu pass.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (!actionModeShowing) {
            toolbar.getMenu().removeItem(R.id.save);
        }
    }

    /**
     * The title, close icon and close handler are set again each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        toolbar.setTitle(R.string.plan_position_title);
        toolbar.setNavigationIcon(R.drawable.ic_plan_detail_close_inverted);
        toolbar.setNavigationOnClickListener(this::onCloseClick);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("saved_loading_in_progress", loadingInProgress);
        outState.putBoolean("saved_action_mode_showing", actionModeShowing);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On recreation the child fragment manager restores the existing PlanPositionFragment, so
        // adding it again would create a second copy in the container.
        if (savedInstanceState == null) {
            PlanPositionFragment positionFragment = PlanPositionFragment.newInstance(organizationId, serviceTypeId,
                    planId, categoryId, categoryPositionId, planPositionName, initialNeededPositionsCount,
                    timeId, false);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(com.elrinix.PlanningCenter.R.id.container, positionFragment, PlanPositionFragment.TAG);
            transaction.commit();
        } else {
            // A save was running when state was saved and its loader is still held. Show the
            // indicator again and hand the same loader id 0 and callbacks to the loader manager so
            // the result still reaches this fragment.
            if (savedInstanceState.getBoolean("saved_loading_in_progress")
                    && LoaderManager.getInstance(this).getLoader(0) != null) {
                showLoadingIndicator();
                LoaderManager.getInstance(this).initLoader(0, null, schedulePlanPeopleLoaderCallbacks);
            }
            // Going through onSelectionStarted restores the flag and also invalidates the menu so
            // save reappears.
            if (savedInstanceState.getBoolean("saved_action_mode_showing")) {
                onSelectionStarted();
            }
        }
    }

    /**
     * The chosen people travel to onCreateLoader through this bundle; initLoader only creates a
     * loader when id 0 is free, which onLoadFinished ensures by destroying it after each run.
     */
    @Subscribe
    public void onSchedulePlanPositionEvent(SchedulePlanPositionEvent event) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("plan_people", event.planPeople);
        LoaderManager.getInstance(this).initLoader(0, args, schedulePlanPeopleLoaderCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<String> schedulePlanPeopleLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            // Showing the indicator here sets loadingInProgress for each new loader, so a
            // recreation mid-save can tell that a load was running.
            showLoadingIndicator();
            // args is never null here, because the restore path passes null only when loader 0
            // already exists, and in that case this method is not called.
            ArrayList<PlanPerson> planPeople = args.getParcelableArrayList("plan_people");
            return new SchedulePlanPeopleLoader(
                getActivity(),
                    serviceTypeId, planId, planPeople,
                    plansApi, organizationApi, planPeopleDataHelper
            );
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String result) {
            hideLoadingIndicator();
            // A null result means scheduling succeeded; otherwise it holds the error message
            if (result == null) {
                // The plan, its times and its team info are all refreshed before closing, so
                // other screens show the new assignments.
                apiServiceHelper.loadPlan(getActivity(), planId, serviceTypeId, organizationId, true);
                apiServiceHelper.loadPlanTimes(getActivity(), planId, serviceTypeId, organizationId, true);
                apiServiceHelper.loadPlanTeamInfo(getActivity(), planId, serviceTypeId, organizationId, true);
                getScopedBus().post(new CloseSubContainerDetailEvent());
            } else {
                showAlert(getString(R.string.plan_position_scheduling_failure_message), result);
            }
            // Destroying loader 0 lets the next schedule request create a fresh loader with its
            // own people list instead of getting this finished one back.
            LoaderManager.getInstance(PlanPositionParentFragment.this).destroyLoader(0);
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {}
    };

    /**
     * Clears the flag together with the indicator so saved state no longer reports a running load.
     */
    void hideLoadingIndicator() {
        loadingInProgress = false;
        PCOAnimationUtils.hideLoading(loadingIndicator);
    }

    void showLoadingIndicator() {
        loadingInProgress = true;
        PCOAnimationUtils.showLoading(loadingIndicator);
    }

    /**
     * Asks the child for unsaved changes; with no child present there is nothing to lose, so the
     * result is false.
     */
    @Override
    public boolean hasUnsavedChanges() {
        PlanPositionFragment positionFragment = (PlanPositionFragment)getChildFragmentManager().findFragmentByTag(PlanPositionFragment.TAG);
        if (positionFragment != null) {
            return positionFragment.hasUnsavedChanges();
        }
        return false;
    }
}
