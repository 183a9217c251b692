/*
 * Shows the plan templates of one service type in a single-choice list and turns a selection into
 * an import request. Templates are read through a loader from the templates data helper. An API
 * refresh is started only when the fragment is first created. When showOptionsMenuItems is true,
 * checking an item opens a contextual action mode whose import action triggers the import.
 * Otherwise a parent fragment implementing PlanTemplatesActionModeController is told that a
 * selection started or cleared, and an InitiatePlanTemplateImportEvent on the scoped bus triggers
 * it instead. Either path posts an ImportPlanTemplateEvent with the checked template's id and the
 * copy flags taken from the arguments.
 */
package com.elrinix.planningcenteronline.plans.templates;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;

import androidx.appcompat.view.ActionMode;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.PlanTemplatesDataHelper;
import com.elrinix.pco.models.organization.PlanTemplate;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.activities.ActionBarController;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.plans.PlanDataDetailAware;
import com.elrinix.planningcenteronline.plans.templates.events.ImportPlanTemplateEvent;
import com.elrinix.planningcenteronline.plans.templates.events.InitiatePlanTemplateImportEvent;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class ImportPlanTemplateFragment extends PlanningCenterOnlineBaseListFragment implements AdapterView.OnItemClickListener, PlanDataDetailAware {

    public static final String TAG = ImportPlanTemplateFragment.class.getSimpleName();

    /**
     * Null whenever no action mode is active. It is only started when showOptionsMenuItems is true
     * and an action bar controller exists.
     */
    private ActionMode actionMode;
    /**
     * Saved in onSaveInstanceState so onViewCreated can restart the action mode after recreation.
     */
    boolean actionModeShowing = false;

    private PlanTemplatesListAdapter planTemplatesAdapter;
    /**
     * The same list instance is handed to the adapter. The loader clears and refills it in place,
     * so the adapter never needs a new list.
     */
    private final ArrayList<PlanTemplate> planTemplates = new ArrayList<>();

    private View footerView;

    /**
     * Chooses between the fragment's own action mode and options menu and reporting to a parent
     * fragment.
     */
    private boolean showOptionsMenuItems;

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected PlanTemplatesDataHelper planTemplatesDataHelper = OrganizationDataHelperFactory.getInstance().getPlanTemplatesDataHelper();

    private int organizationId;
    private int serviceTypeId;
    private int planId;
    private boolean copyPeople;
    private boolean copyItems;
    private boolean copyNotes;

    /**
     * All values travel in the arguments bundle so they survive recreation; onCreate reads them
     * back.
     */
    public static ImportPlanTemplateFragment newInstance(int organizationId, int serviceTypeId, int planId, boolean copyPeople, boolean copyItems, boolean copyNotes, boolean showOptionsMenuItems) {
        ImportPlanTemplateFragment newFragment = new ImportPlanTemplateFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putBoolean("copy_people", copyPeople);
        args.putBoolean("copy_items", copyItems);
        args.putBoolean("copy_notes", copyNotes);
        args.putBoolean("show_options_menu_items", showOptionsMenuItems);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        organizationId = getArguments().getInt("organization_id");
        serviceTypeId = getArguments().getInt("service_type_id");
        planId = getArguments().getInt("plan_id");
        copyPeople = getArguments().getBoolean("copy_people");
        copyItems = getArguments().getBoolean("copy_items");
        copyNotes = getArguments().getBoolean("copy_notes");

        showOptionsMenuItems = getArguments().getBoolean("show_options_menu_items");
        // The options menu is enabled only in standalone mode.
        setHasOptionsMenu(showOptionsMenuItems);

        // Registered on the scoped bus to receive InitiatePlanTemplateImportEvent; the same bus
        // carries the ImportPlanTemplateEvent posted by importCheckedTemplate.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.plan_templates, container, false);
        ButterKnife.bind(this, rootView);

        // Inflated against the container but not attached. It is given AbsListView layout params
        // because it is added to the ListView as a footer.
        footerView = inflater.inflate(R.layout.plan_templates_footer, container, false);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // In embedded mode the parent supplies no window background, so the root view sets the
        // theme color itself.
        if (!showOptionsMenuItems) {
            // set the background to the theme background color
            rootView.setBackgroundResource(R.color.theme_background_color);
        }
        return rootView;
    }

    @Subscribe
    public void onInitiatePlanTemplateImport(InitiatePlanTemplateImportEvent e) {
        // Lets a parent start the import without the fragment's own action mode.
        importCheckedTemplate();
    }

    void clearCheckedItems() {
        // clear checked items
        for (int i = 0; i < getListView().getAdapter().getCount(); i++) {
            getListView().setItemChecked(i, false);
        }

        // also uncheck the visible child views directly when required
        if (AndroidRuntimeUtils.shouldResetCheckableChildren()) {
            for (int i = 0, childCount = getListView().getChildCount(); i < childCount; i++) {
                View child = getListView().getChildAt(i);
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(false);
                }
            }
        }
    }

    @Override
    public boolean isDetailFor(int id) {
        // Returns true for any id.
        return true;
    }

    @Override
    public boolean hasUnsavedChanges() {
        // The sparse array can keep entries with a false value for rows that were checked and then
        // unchecked, so values are scanned rather than relying on size(). For example, after
        // checking and then unchecking row 2, size is 1 but the value is false, so the result is
        // false.
        SparseBooleanArray checkedItemPositions = getListView().getCheckedItemPositions();
        boolean result = false;
        for (int i = 0; i < checkedItemPositions.size() && !result; i++) {
            result = checkedItemPositions.valueAt(i);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same scan as hasUnsavedChanges: a click that unchecks the only checked row counts as no
        // selection.
        boolean hasCheckedItems = false;
        SparseBooleanArray checked = getListView().getCheckedItemPositions();
        for (int i = 0; i < checked.size() && !hasCheckedItems; i++) {
            hasCheckedItems = checked.valueAt(i);
        }

        if (hasCheckedItems) {
            // there are checked items, start action mode if necessary
            if (showOptionsMenuItems) {
                // Started only once. actionMode stays null when there is no action bar controller.
                if (actionMode == null) {
                    actionMode = actionBarController != null ? actionBarController.startActionMode(new ModeCallback()) : null;
                }
            } else {
                // The instanceof test already rules out null, so a parent of any other type is
                // ignored.
                if (getParentFragment() != null && getParentFragment() instanceof PlanTemplatesActionModeController) {
                    ((PlanTemplatesActionModeController) getParentFragment()).onSelectionStarted();
                }
            }
        } else {
            // no checked items, finish action mode if necessary
            if (showOptionsMenuItems) {
                if (actionMode != null) {
                    // Finishing runs ModeCallback.onDestroyActionMode, which nulls the reference
                    // and clears the checked rows.
                    actionMode.finish();
                }
            } else {
                if (getParentFragment() != null && getParentFragment() instanceof PlanTemplatesActionModeController) {
                    ((PlanTemplatesActionModeController) getParentFragment()).onSelectionCleared();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set only in standalone mode; in embedded mode the parent owns the action
        // bar.
        if (actionBarController != null && showOptionsMenuItems) {
            actionBarController.setTitleResource(R.string.plan_templates_title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("saved_action_mode_showing", actionModeShowing);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // Only the action mode is restarted here; the rows' checked state is left to the
            // ListView.
            actionModeShowing = savedInstanceState.getBoolean("saved_action_mode_showing", false);
            if (actionModeShowing && showOptionsMenuItems) {
                actionMode = actionBarController != null ? actionBarController.startActionMode(new ModeCallback()) : null;
            }
        } else {
            // refresh only when the fragment is first created
            apiServiceHelper.loadPlanTemplates(getActivity(), serviceTypeId);
        }

        planTemplatesAdapter = new PlanTemplatesListAdapter(getActivity(), 0, 0, planTemplates);
        // The adapter is removed before the footer is added, so the adapter set next is wrapped by
        // the ListView to include the non-selectable footer.
        setListAdapter(null);
        getListView().addFooterView(footerView, null, false);
        setListAdapter(planTemplatesAdapter);
        // Single choice means getCheckedItemIds holds at most one id, and importCheckedTemplate
        // uses the first.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        getListView().setOnItemClickListener(this);

        // Loader 0 belongs to this fragment's own loader manager, separate from the activity's
        // import loader 0. On recreation the existing loader is reused.
        LoaderManager.getInstance(this).initLoader(0, null, planTemplatesLoaderCallbacks);
    }

    /**
     * CONTEXTUAL ACTIONS FOR ACTION MODE
     */

    private final class ModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Set when the mode is actually created, which covers both a click and a restore.
            actionModeShowing = true;
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.import_plan_template_contextual_actions, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            // The import action does not finish the mode. Any other item is also reported as
            // handled.
            if (itemId == R.id.import_template) {
                importCheckedTemplate();
                return true;
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was left unchanged.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The reference is nulled only if it points to this mode, so a stale mode's teardown
            // cannot clear a newer one.
            if (mode == actionMode) {
                actionMode = null;
            }
            // Ending the mode, by the back button or by finish(), also drops the selection.
            clearCheckedItems();
            actionModeShowing = false;
        }

    }

    void importCheckedTemplate() {
        // When nothing is checked the array is empty and no event is posted.
        long[] checked = getListView().getCheckedItemIds();
        if (checked.length > 0) {
            PlanTemplate planTemplate = null;
            if (checked.length > 0) {
                // The first checked id is cast to int and passed to getItem as a list position.
                planTemplate = (PlanTemplate) planTemplatesAdapter.getItem((int) checked[0]);
            }

            if (planTemplate != null) {
                // The copy flags are the ones the fragment was created with, not chosen here.
                getScopedBus().post(new ImportPlanTemplateEvent(serviceTypeId, planId, planTemplate.getId(), copyPeople, copyItems, copyNotes));
            }
        }
    }

    private final LoaderManager.LoaderCallbacks<List<PlanTemplate>> planTemplatesLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<PlanTemplate>>() {

        @Override
        public Loader<List<PlanTemplate>> onCreateLoader(int id, Bundle args) {
            // The loader is supplied by the data helper for this service type, with the activity
            // as its context.
            return planTemplatesDataHelper.getPlanTemplatesAsync(serviceTypeId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<PlanTemplate>> loader, List<PlanTemplate> planTemplatesData) {

            // Cleared first so that a null result leaves the list empty rather than stale.
            planTemplates.clear();

            if (planTemplatesData != null) {
                planTemplates.addAll(planTemplatesData);
            }

            // The adapter shares this list, so a notification is enough to redraw the rows.
            planTemplatesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<PlanTemplate>> loader) {
            // no op
        }

    };

    /**
     * Implemented by a parent fragment when showOptionsMenuItems is false; it is told when the
     * first item is checked and when no item is left checked.
     */
    public interface PlanTemplatesActionModeController {

        void onSelectionStarted();

        void onSelectionCleared();

    }

}
