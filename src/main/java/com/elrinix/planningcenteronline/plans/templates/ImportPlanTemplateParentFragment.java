/*
 * Hosts the plan-template import screen: it places an ImportPlanTemplateFragment child in its
 * container, drives the toolbar and runs the import itself. The action-mode callbacks
 * onSelectionStarted and onSelectionCleared decide whether the toolbar's import item is shown, and
 * tapping that item posts InitiatePlanTemplateImportEvent on the scoped bus. An
 * ImportPlanTemplateEvent received from the bus starts ImportPlanTemplateLoader, whose String
 * result is null on success or an error message. On success the plan's data is reloaded and
 * CloseSubContainerDetailEvent is posted; the loading and action-mode flags are saved so a
 * recreated view restores the spinner and the menu.
 */
package com.elrinix.planningcenteronline.plans.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.plans.loaders.ImportPlanTemplateLoader;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.ConfirmCloseDirtyPlanDataFragment;
import com.elrinix.planningcenteronline.plans.PlanDataDetailAware;
import com.elrinix.planningcenteronline.plans.PlanDetailParentFragment;
import com.elrinix.planningcenteronline.plans.events.CloseSubContainerDetailEvent;
import com.elrinix.planningcenteronline.plans.templates.events.ImportPlanTemplateEvent;
import com.elrinix.planningcenteronline.plans.templates.events.InitiatePlanTemplateImportEvent;

import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;

public class ImportPlanTemplateParentFragment extends PlanningCenterOnlineBaseFragment implements PlanDataDetailAware,
        ImportPlanTemplateFragment.PlanTemplatesActionModeController, PlanDetailParentFragment {

    public static final String TAG = "ImportPlanTemplateParentFragment";

    /**
     * Loader id used when starting, reattaching and destroying the import load; all three must use
     * the same value.
     */
    private static final int IMPORT_TEMPLATE_LOADER = 0;

    //Saved Instance State Constants
    private static final String SAVED_LOADING_IN_PROGRESS = "saved_loading_in_progress";
    private static final String SAVED_ACTION_MODE_SHOWING = "saved_action_mode_showing";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.loading_indicator)
    View loadingIndicator;

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();

    /**
     * Whether the child has a selection; decides if the import menu item survives
     * onPrepareOptionsMenu and is saved across recreation.
     */
    private boolean actionModeShowing;
    /**
     * True between showLoadingIndicator and hideLoadingIndicator; saved so a recreated view can
     * show the spinner again.
     */
    private boolean loadingInProgress;
    private int organizationId;
    private int serviceTypeId;
    private int planId;
    private boolean copyPeople;
    private boolean copyItems;
    private boolean copyNotes;

    /**
     * Packs the plan identifiers and copy flags into arguments under keys that onCreate reads
     * back, so the keys in both places must match.
     */
    public static ImportPlanTemplateParentFragment newInstance(
            int organizationId,
            int serviceTypeId,
            int planId,
            boolean copyPeople,
            boolean copyItems,
            boolean copyNotes
    ) {
        ImportPlanTemplateParentFragment fragment = new ImportPlanTemplateParentFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putBoolean("copy_people", copyPeople);
        args.putBoolean("copy_items", copyItems);
        args.putBoolean("copy_notes", copyNotes);
        fragment.setArguments(args);
        return fragment;
    }

    private void onNavigationClick(View v) {
        handleCloseRequest();
    }

    /**
     * With checked templates the close is confirmed through a dialog in the child fragment
     * manager; otherwise the close event goes straight to the scoped bus.
     */
    private void handleCloseRequest() {
        if (hasUnsavedChanges()) {
            showConfirmCloseDialog();
        } else {
            getScopedBus().post(new CloseSubContainerDetailEvent());
        }
    }

    private void showConfirmCloseDialog() {
        ConfirmCloseDirtyPlanDataFragment fragment = ConfirmCloseDirtyPlanDataFragment.newInstance(0);
        fragment.show(getChildFragmentManager(), ConfirmCloseDirtyPlanDataFragment.TAG);
    }

    @Override
    public String getPlanTitle() {
        // Returns the TAG constant rather than any plan name.
        return TAG;
    }

    @Override
    public void onSelectionStarted() {
        // Invalidating the menu reruns onCreateOptionsMenu and onPrepareOptionsMenu, which now
        // keep the import item because the flag is set.
        actionModeShowing = true;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onSelectionCleared() {
        // Clearing the flag and rebuilding the menu makes onPrepareOptionsMenu drop the import
        // item again.
        actionModeShowing = false;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public boolean isDetailFor(int id) {
        // Delegates to the child template fragment found by its tag; returns false while that
        // child is not attached.
        boolean handledEvent = false;
        ImportPlanTemplateFragment templateFragment =
                (ImportPlanTemplateFragment) getChildFragmentManager().findFragmentByTag(ImportPlanTemplateFragment.TAG);
        if (templateFragment != null) {
            handledEvent = templateFragment.isDetailFor(id);
        }
        return handledEvent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        organizationId = getArguments().getInt("organization_id");
        serviceTypeId = getArguments().getInt("service_type_id");
        planId = getArguments().getInt("plan_id");
        copyPeople = getArguments().getBoolean("copy_people");
        copyItems = getArguments().getBoolean("copy_items");
        copyNotes = getArguments().getBoolean("copy_notes");

        // Registration lets onImportPlanTemplateEvent receive ImportPlanTemplateEvent posts from
        // the scoped bus.
        getScopedBus().register(this);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The toolbar menu is cleared before inflating so that repeated calls after each
        // invalidation do not stack duplicate items; the menu passed in is left unused.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.import_plan_template_inverted);
        // Toolbar clicks are routed into onOptionsItemSelected so the import item is handled like
        // an options-menu item.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.plan_data_detail_parent_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Subscribe
    public void onImportPlanTemplateEvent(ImportPlanTemplateEvent event) {
        // The template id and copy flags come from the event, not from this fragment's own
        // arguments.
        Bundle args = new Bundle();
        args.putInt("template_id", event.templateId);
        args.putBoolean("copy_people", event.copyPeople);
        args.putBoolean("copy_items", event.copyItems);
        args.putBoolean("copy_notes", event.copyNotes);
        // initLoader reuses an existing loader with this id and ignores new arguments, so an event
        // arriving while an import runs attaches to the running load; onLoadFinished destroys the
        // loader so the next event starts fresh.
        LoaderManager.getInstance(this).initLoader(IMPORT_TEMPLATE_LOADER, args, importTemplateLoaderCallbacks);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.import_template) {
            getScopedBus().post(new InitiatePlanTemplateImportEvent());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Because the menu is reinflated on each invalidation, removing the item here only hides
        // it until a selection exists.
        if (!actionModeShowing) {
            toolbar.getMenu().removeItem(R.id.import_template);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so the title, close icon and navigation listener are restored
        // each time this fragment returns to the foreground.
        toolbar.setTitle(R.string.plan_templates_title);
        toolbar.setNavigationIcon(R.drawable.ic_plan_detail_close_inverted);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_LOADING_IN_PROGRESS, loadingInProgress);
        outState.putBoolean(SAVED_ACTION_MODE_SHOWING, actionModeShowing);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the first creation adds the child; after recreation the child fragment manager
        // restores it under the same tag that isDetailFor and hasUnsavedChanges look up.
        if (savedInstanceState == null) {

            ImportPlanTemplateFragment childFragment = ImportPlanTemplateFragment.newInstance(
                    organizationId,
                    serviceTypeId,
                    planId,
                    copyPeople,
                    copyItems,
                    copyNotes,
                    false
            );
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.container, childFragment, ImportPlanTemplateFragment.TAG);
            transaction.commit();

        } else {
            // A load that was running when state was saved, and whose loader survived, is shown as
            // still in progress.
            if (savedInstanceState.getBoolean(SAVED_LOADING_IN_PROGRESS)
                    && LoaderManager.getInstance(this).getLoader(IMPORT_TEMPLATE_LOADER) != null) {
                showLoadingIndicator();
                // Null arguments are acceptable only because the loader already exists, so
                // onCreateLoader, which reads from args, is not called; this just reattaches the
                // callbacks to deliver the pending result.
                LoaderManager.getInstance(this).initLoader(IMPORT_TEMPLATE_LOADER, null, importTemplateLoaderCallbacks);
            }
            if (savedInstanceState.getBoolean(SAVED_ACTION_MODE_SHOWING)) {
                // Replaying the selection state rebuilds the menu so the import item reappears.
                onSelectionStarted();
            }
        }
    }

    /**
     * The loader's String result is its error text: null means the import succeeded, any other
     * value is the message shown to the user.
     */
    private final LoaderManager.LoaderCallbacks<String> importTemplateLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {

        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            // Showing the indicator here covers every new load; a reattached load gets it from
            // onViewCreated instead.
            showLoadingIndicator();
            int planTemplateId = args.getInt("template_id");
            boolean copyPeople = args.getBoolean("copy_people");
            boolean copyItems = args.getBoolean("copy_items");
            boolean copyNotes = args.getBoolean("copy_notes");
            // serviceTypeId and planId come from this fragment's fields, while the template and
            // copy flags come from the loader arguments.
            return new ImportPlanTemplateLoader(
                    getActivity(),
                    serviceTypeId,
                    planId,
                    planTemplateId,
                    copyPeople,
                    copyItems,
                    copyNotes,
                    plansApi
            );
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String error) {
            hideLoadingIndicator();
            // On success, the plan, its times and its team info are refreshed before
            // closing. On failure an alert shows the error and the screen stays open.
            if (error == null) {
                apiServiceHelper.loadPlan(getActivity(), planId, serviceTypeId, organizationId, true);
                apiServiceHelper.loadPlanTimes(getActivity(), planId, serviceTypeId, organizationId, true);
                apiServiceHelper.loadPlanTeamInfo(getActivity(), planId, serviceTypeId, organizationId, true);
                getScopedBus().post(new CloseSubContainerDetailEvent());
            } else {
                showAlert(getString(R.string.plan_templates_import_failure_message), error);
            }
            // Destroying the loader after either outcome lets the next import event build a loader
            // with its own arguments and keeps the restore path in onViewCreated from finding a
            // finished load.
            LoaderManager.getInstance(ImportPlanTemplateParentFragment.this).destroyLoader(IMPORT_TEMPLATE_LOADER);
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {
        }
    };

    /**
     * Keeps loadingInProgress in step with the indicator's visibility so onSaveInstanceState
     * records what the user sees.
     */
    void hideLoadingIndicator() {
        loadingInProgress = false;
        PCOAnimationUtils.hideView(loadingIndicator);
    }

    /**
     * Called when a load is created or reattached after recreation.
     */
    void showLoadingIndicator() {
        loadingInProgress = true;
        PCOAnimationUtils.showView(loadingIndicator);
    }

    @Override
    public boolean hasUnsavedChanges() {
        boolean hasCheckedItems = false;
        ImportPlanTemplateFragment templateFragment =
                (ImportPlanTemplateFragment) getChildFragmentManager().findFragmentByTag(ImportPlanTemplateFragment.TAG);
        if (templateFragment != null) {
            hasCheckedItems = templateFragment.hasUnsavedChanges();
        }
        return hasCheckedItems;
    }
}
