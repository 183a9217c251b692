/*
 * Shows the people who could fill one needed plan position as a multiple-choice list, lets the
 * user check up to the remaining count, and posts a schedule event for the checked people. On a
 * fresh start a people loader fills the adapter; then each person gets a conflict loader, queued
 * and started at most 16 at once, and its result replaces that person's row. Checked rows live in
 * the ListView's checked state and are mirrored in selectedPeopleCount, which drives the
 * positions-needed text. The same selection drives either a contextual action mode, when this
 * fragment shows its own menu items, or callbacks to a parent PlanPositionActionModeController.
 * The needed count, people, selection count and action-mode flag are saved across recreation,
 * after which conflicts are reloaded for the restored people.
 */
package com.elrinix.planningcenteronline.plans.people.neededpositions;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.loader.app.LoaderManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.loaders.NewPlanPersonWithConflictsLoader;
import com.elrinix.pco.content.plans.loaders.PlanPositionPeopleLoader;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.activities.ActionBarController;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.plans.PlanDataDetailAware;
import com.elrinix.planningcenteronline.plans.people.events.InitiatePlanPositionScheduleEvent;
import com.elrinix.planningcenteronline.plans.people.events.SchedulePlanPositionEvent;
import com.elrinix.planningcenteronline.plans.people.planperson.PlanPersonConflictsPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;

public class PlanPositionFragment extends PlanningCenterOnlineBaseListFragment
        implements AdapterView.OnItemClickListener, PlanDataDetailAware
{

    public static final String TAG = "PlanPositionFragment";

    /**
     * Packs every argument under fixed keys that onCreate reads back; neededPositionsCount is only
     * a starting value, because a saved count overrides it on recreation.
     */
    public static PlanPositionFragment newInstance(int organizationId, int serviceTypeId,int planId,
                                                   int categoryId,int categoryPositionId,String planPositionName,
                                                   int neededPositionsCount,int timeId,boolean showOptionsMenuItems)
    {
        PlanPositionFragment planPositionFragment = new PlanPositionFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putInt("category_id",categoryId);
        args.putInt("category_position_id",categoryPositionId);
        args.putString("plan_position_name",planPositionName);
        args.putInt("initial_needed_positions_count",neededPositionsCount);
        args.putInt("time_id",timeId);
        args.putBoolean("show_options_menu_items", showOptionsMenuItems);


        planPositionFragment.setArguments(args);
        return planPositionFragment;
    }

    // Fields
    //  Basic args
    private int organizationId;
    private int serviceTypeId;
    private int planId;
    private int categoryId;
    private int categoryPositionId;
    private String planPositionName;
    private int timeId;

    //  Optional args
    private boolean showOptionsMenuItems;

    // State
    private int neededPositionsCount;
    /**
     * List passed to the adapter in onViewCreated; conflict results are written back into it by
     * index, so an entry's index equals its conflict loader id minus one.
     */
    private ArrayList<PlanPerson> people = new ArrayList<PlanPerson>();
    /**
     * Number of checked rows, re-read from the ListView on each click and reset to 0 by
     * clearSelection; it is subtracted from neededPositionsCount to get the remaining slots.
     */
    private int selectedPeopleCount;
    private int dateFormatType;

    // Adapter, popup and action mode
    private PlanPositionPeopleListAdapter adapter;
    private ActionMode actionMode;
    private PlanPersonConflictsPopup conflictsPopup;
    /**
     * True while the contextual action mode exists; it is saved so the mode can be restarted after
     * recreation.
     */
    boolean actionModeShowing = false;

    // Loaders and loader-related state
    private final BlockingQueue<PlanPersonConflictLoaderItem> pendingConflictLoads = new LinkedBlockingQueue<PlanPersonConflictLoaderItem>();
    /**
     * Conflict loaders started but not yet finished; it rises in loadNextConflicts and falls in
     * the conflict onLoadFinished.
     */
    private int activeConflictLoads = 0;

    // Data access helpers
    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
    protected PlanTimesDataHelper planTimesDataHelper = PlanDataHelperFactory.getInstance().getPlanTimes();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();


    @BindView(R.id.positions_needed)
    protected TextView neededPositionsCountText;

    public PlanPositionFragment()
    {
    }


    private final View.OnClickListener rowClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            onRowClick(view);
        }
    };

    private void onRowClick(View view)
    {
        // Expects the row view's tag to hold the row's adapter index as an Integer; any other tag
        // makes this cast fail.
        showConflictsPopup((Integer) view.getTag(),view);
    }

    private final LoaderManager.LoaderCallbacks<List<PlanPerson>> peopleLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<PlanPerson>>()
    {
        @Override
        public Loader<List<PlanPerson>> onCreateLoader(int i, Bundle bundle)
        {
            return new PlanPositionPeopleLoader(getActivity(),serviceTypeId,categoryId,categoryPositionId,plansApi);
        }

        @Override
        public void onLoadFinished(Loader<List<PlanPerson>> listLoader, List<PlanPerson> planPeople)
        {
            // The adapter is emptied before refilling, so a repeated delivery does not duplicate
            // rows.
            adapter.clear();
            if(planPeople != null && planPeople.size() > 0) {
                // Requests queued for an earlier list are dropped, so their ids cannot land on
                // rows of this list.
                pendingConflictLoads.clear();
                int id = 0;
                for (PlanPerson pp : planPeople) {
                    // Rows start in the loading state, so onItemClick refuses to check them until
                    // their conflicts arrive.
                    pp.setLoadingConflicts(true);
                    adapter.add(pp);
                    Bundle args = new Bundle();
                    args.putInt("person_id", pp.getPersonId());
                    args.putString("person_name", pp.getPersonName());
                    // Ids start at 1 because 0 is PEOPLE_LOADER_ID; with three people the conflict
                    // loaders get ids 1, 2 and 3, and their results land at indexes 0, 1 and 2.
                    pendingConflictLoads.add(new PlanPersonConflictLoaderItem(++id ,args));
                }
                loadNextConflicts();
            } else {

                // With no people, one placeholder row whose name is a message is shown, and no
                // conflict loads are queued.
                PlanPerson placeHolderPp = new PlanPerson();
                placeHolderPp.setPersonName(getString(R.string.no_people_assigned_to_position, planPositionName));
                adapter.add(placeHolderPp);
            }

            adapter.notifyDataSetChanged();
            // The people loader is destroyed once its result is used, so a later initLoader with
            // PEOPLE_LOADER_ID starts a new load instead of redelivering this result.
            LoaderManager.getInstance(PlanPositionFragment.this).destroyLoader(PEOPLE_LOADER_ID);
        }

        @Override
        public void onLoaderReset(Loader<List<PlanPerson>> listLoader)
        {
        }
    };

    private final LoaderManager.LoaderCallbacks<PlanPerson> conflictLoaderCallbacks = new LoaderManager.LoaderCallbacks<PlanPerson>()
    {
        @Override
        public Loader<PlanPerson> onCreateLoader(int i, Bundle bundle)
        {
            // The bundle is the args of the queued item, so only the person id and name reach the
            // loader; the rest comes from the fragment's fields.
            int personId = bundle.getInt("person_id");
            String personName = bundle.getString("person_name");
            return new NewPlanPersonWithConflictsLoader(getActivity(),serviceTypeId,planId,personId,
                    categoryId,categoryPositionId,planPositionName,timeId,personName,
                    plansApi,planTimesDataHelper);

        }

        @Override
        public void onLoadFinished(Loader<PlanPerson> planPersonLoader, PlanPerson planPerson)
        {
            // Update the person in the list with its loaded conflicts

            if(planPerson != null) {
                planPerson.setLoadingConflicts(false);
                // Loader id minus one gives the row index, following the numbering used when the
                // request was queued.
                people.set(planPersonLoader.getId()-1, planPerson);
                adapter.notifyDataSetChanged();
            }
            // The count drops even when the result is null, so a failed load still frees a slot
            // for the next queued request.
            activeConflictLoads--;
            loadNextConflicts();
        }

        @Override
        public void onLoaderReset(Loader<PlanPerson> planPersonLoader)
        {
        }
    };

    // Starts queued conflict loaders, at most 16 at a time
    private void loadNextConflicts()
    {
        // With 40 people, 16 loaders start here; each finished one calls back in and starts one
        // more, until the queue is empty.
        while(!pendingConflictLoads.isEmpty() && activeConflictLoads < 16) {

            try {
                // take does not wait here, because the loop condition has just seen at least one
                // item in the queue.
                PlanPersonConflictLoaderItem item = pendingConflictLoads.take();
                activeConflictLoads++;
                LoaderManager.getInstance(this).initLoader(item.id, item.args, conflictLoaderCallbacks);
            } catch(Exception e) {
                Log.e(TAG, "Error getting plan person conflicts: " + e.getMessage());
            }
        }
    }

    /**
     * Pairs a loader id with the argument bundle for one queued conflict load.
     */
    private static class PlanPersonConflictLoaderItem
    {
        public final int id;
        public final Bundle args;
        
        public PlanPersonConflictLoaderItem(int id, Bundle args)
        {
            this.id = id;
            this.args = args;
        }
        
        @Override
        public String toString()
        {
            return "PlanPersonConflictLoaderItem{" +
                    "id=" + id +
                    ", args=" + args +
                    '}';
        }
    }


    /**
     * Reads the arguments into fields and subscribes to the scoped bus so that
     * onInitiatePlanPositionSchedule receives events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        organizationId = getArguments().getInt("organization_id");
        serviceTypeId = getArguments().getInt("service_type_id");
        planId = getArguments().getInt("plan_id");
        categoryId = getArguments().getInt("category_id");
        categoryPositionId = getArguments().getInt("category_position_id");
        planPositionName = getArguments().getString("plan_position_name");
        neededPositionsCount = getArguments().getInt("initial_needed_positions_count");
        timeId = getArguments().getInt("time_id");
        showOptionsMenuItems = getArguments().getBoolean("show_options_menu_items");


        // The same flag later chooses between starting an own action mode and notifying the parent
        // fragment.
        setHasOptionsMenu(showOptionsMenuItems);
        getScopedBus().subscribe(this);
        // One popup is created here, reused for every row, and dismissed in onPause.
        conflictsPopup = new PlanPersonConflictsPopup();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.plan_position, container, false);
        // Binds neededPositionsCountText, which updateNeededPositionsText in onViewCreated needs
        // to be set.
        ButterKnife.bind(this, v);
        return v;
    }

    /**
     * Lets another component start scheduling of the current selection through the bus.
     */
    @Subscribe
    public void onInitiatePlanPositionSchedule(InitiatePlanPositionScheduleEvent event)
    {
        scheduleSelectedPeople();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // In multiple-choice mode the ListView has already toggled the clicked row, while
        // selectedPeopleCount still holds the count from before this click. With 3 needed and 2
        // checked, 1 slot remains, so a third check is kept; after that 0 remain and any newly
        // checked row is unchecked again.
        int planPositionsRemaining = neededPositionsCount - selectedPeopleCount;
        // A row is also refused when it has a background check conflict with a non-empty position,
        // or while its conflicts are still loading.
        if (planPositionsRemaining < 1
                || (people.get(position).getBackgroundCheckConflict() != null && !people.get(position).getPosition().equals(""))
                || people.get(position).isLoadingConflicts())
        {
            getListView().setItemChecked(position, false);
        }


        // The sparse array can keep false entries for rows unchecked earlier, so its values are
        // scanned and the scan stops at the first true one.
        SparseBooleanArray checkedPositions = getListView().getCheckedItemPositions();
        int size = checkedPositions.size();
        boolean anyChecked = false;
        for (int i = 0; i < size; i++) {
            if (anyChecked) {
                break;
            }
            anyChecked |= checkedPositions.valueAt(i);
        }
        // getCheckedItemIds relies on the adapter reporting stable ids; this count feeds both the
        // text and the next click's remaining-slot check.
        selectedPeopleCount = getListView().getCheckedItemIds().length;

        updateNeededPositionsText();
        if (anyChecked) {
            if (showOptionsMenuItems) {
                if (actionMode == null) {
                    // A mode is started only if none exists; its ModeCallback sets
                    // actionModeShowing.
                    actionMode = actionBarController != null? actionBarController.startActionMode(new ModeCallback()) : null;
                }
            } else {
                // The parent is told on every click that leaves at least one row checked.
                if(getParentFragment() != null && getParentFragment() instanceof PlanPositionActionModeController) {
                    ((PlanPositionActionModeController)getParentFragment()).onSelectionStarted();
                }
            }
        } else {
            if (showOptionsMenuItems) {
                if (actionMode != null) {
                    // Finishing the mode runs onDestroyActionMode, which clears the selection and
                    // drops the reference.
                    actionMode.finish();
                }
            } else {
                if(getParentFragment() != null && getParentFragment() instanceof PlanPositionActionModeController) {
                    ((PlanPositionActionModeController)getParentFragment()).onSelectionEnded();
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The popup is closed so it does not stay on screen while the fragment is paused.
        conflictsPopup.dismissPopup();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        if (actionBarController != null && showOptionsMenuItems) {
            // The title is set only when this fragment shows its own menu items.
            actionBarController.setTitleResource(R.string.plan_position_title);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("saved_needed_positions_count", neededPositionsCount);
        // People are saved as parcelables, so a restored fragment skips the people loader and only
        // reloads conflicts.
        outState.putParcelableArrayList("saved_plan_position_people",people);
        outState.putInt("saved_selected_people_count", selectedPeopleCount);
        outState.putBoolean("saved_action_mode_showing", actionModeShowing);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The date format is read once here and passed to every conflicts popup.
        dateFormatType = organizationDataHelper.getOrganizationDateFormat(getActivity());

        // Restore saved state
        if (savedInstanceState != null) {
            actionModeShowing = savedInstanceState.getBoolean("saved_action_mode_showing", false);
            if (actionModeShowing && showOptionsMenuItems) {
                // The mode is restarted only when this fragment shows its own menu items;
                // otherwise the parent handles selection.
                actionMode = actionBarController != null? actionBarController.startActionMode(new ModeCallback()) : null;
            }
            selectedPeopleCount = savedInstanceState.getInt("saved_selected_people_count");

            // -1 marks a missing saved count, in which case the argument value read in onCreate
            // stays.
            int count = savedInstanceState.getInt("saved_needed_positions_count",-1);
            if (count != -1) {
                neededPositionsCount = count;
            }
            people = savedInstanceState.getParcelableArrayList("saved_plan_position_people");

            // A non-empty restored list only needs its conflicts requeued; an empty or missing
            // list falls back to loading people again.
            if(people != null) {
                if(people.size() > 0) {
                    int id = 0;
                    for (PlanPerson pp : people) {
                        Bundle pbundle = new Bundle();
                        pbundle.putInt("person_id",pp.getPersonId());
                        pbundle.putString("person_name",pp.getPersonName());
                        pendingConflictLoads.add(new PlanPersonConflictLoaderItem(++id, pbundle));
                    }
                    loadNextConflicts();
                } else {
                    LoaderManager.getInstance(this).initLoader(PEOPLE_LOADER_ID, null, peopleLoaderCallbacks);
                }
            } else {
                people = new ArrayList<PlanPerson>();
                LoaderManager.getInstance(this).initLoader(PEOPLE_LOADER_ID, null, peopleLoaderCallbacks);
            }
        }

        // The adapter is built after the restore, so it wraps whichever list the people field
        // holds by now.
        adapter = new PlanPositionPeopleListAdapter(getActivity(), 0, 0, people, rowClickListener);
        setListAdapter(adapter);
        // Multiple choice mode makes the ListView keep the checked state that onItemClick,
        // hasUnsavedChanges and scheduleSelectedPeople read.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getListView().setOnItemClickListener(this);

        updateNeededPositionsText();

        // Only a fresh start loads people here; the restored case already chose its loads above.
        if (savedInstanceState == null) {
            LoaderManager.getInstance(this).initLoader(PEOPLE_LOADER_ID, null, peopleLoaderCallbacks);
        }
    }

    /**
     * Id 0 is kept for the people loader, and conflict loaders use 1 to n.
     */
    private static final int PEOPLE_LOADER_ID = 0;


    /**
     * Callbacks for the contextual action mode used when this fragment shows its own menu items.
     */
    private final class ModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            actionModeShowing = true;
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.plan_position_people_contextual_actions, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            if (item.getItemId() == R.id.schedule) {
                scheduleSelectedPeople();
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Returning false reports that the menu is not changed after it is created.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // The field is cleared only if it still points at this mode, so a mode started later
            // is not lost.
            if (mode == actionMode) {
                actionMode = null;
            }
            // Ending the mode always unchecks every row and resets the needed-positions text.
            clearSelection();
            actionModeShowing = false;
        }
    }

    /**
     * Unchecks every adapter row in the ListView, then on Honeycomb and later also unchecks each
     * visible Checkable child directly, so the rows on screen change at once.
     */
    void clearSelection()
    {
        for (int i = 0; i < getListView().getAdapter().getCount(); i++) {
            getListView().setItemChecked(i, false);
        }
        if (AndroidRuntimeUtils.isHoneycombOrLater()) {
            int count = getListView().getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getListView().getChildAt(i);
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(false);
                }
            }
        }

        selectedPeopleCount = 0;
        updateNeededPositionsText();
    }

    /**
     * Each checked id is cast to int and used as an adapter index; the chosen people go out in one
     * SchedulePlanPositionEvent, and nothing is posted when no row is checked.
     */
    void scheduleSelectedPeople()
    {
        PlanPerson planPerson;
        long[] checkedPositions = getListView().getCheckedItemIds();
        if (checkedPositions.length > 0) {
            ArrayList<PlanPerson> selectedPeople = new ArrayList<PlanPerson>();
            for (long position : checkedPositions) {
                planPerson = adapter.getItem((int) position);
                selectedPeople.add(planPerson);
            }

            getScopedBus().post(new SchedulePlanPositionEvent(serviceTypeId, planId, selectedPeople));
        }

    }

    /**
     * The popup is anchored on the row's parent view from the adapter, not on the tapped child
     * view.
     */
    void showConflictsPopup(int index, View view)
    {
        PlanPerson pp = adapter.getItem(index);
        View rowParent = adapter.getRowParent(view);
        conflictsPopup.showConflicts(pp, dateFormatType, rowParent, getActivity(), getActivity().getLayoutInflater());
    }

    /**
     * With 3 needed and 1 checked the text shows 2 with the plural string, with 2 checked it shows
     * 1 with the singular string, and with 5 checked the negative result is clamped to 0 and uses
     * the plural string.
     */
    private void updateNeededPositionsText()
    {
        int convertedPositionsNeeded = neededPositionsCount - selectedPeopleCount;
        if (convertedPositionsNeeded < 0) {
            convertedPositionsNeeded = 0;
        }
        if(convertedPositionsNeeded ==1) {
            neededPositionsCountText.setText(getString(R.string.plan_needed_positions_text_single, convertedPositionsNeeded));
        } else {
            neededPositionsCountText.setText(getString(R.string.plan_needed_positions_text_non_single, convertedPositionsNeeded));

        }
    }

    /**
     * Any row that is still checked counts as an unsaved change.
     */
    @Override
    public boolean hasUnsavedChanges()
    {
        SparseBooleanArray checkedPositions = getListView().getCheckedItemPositions();
        int size = checkedPositions.size();
        boolean anyChecked = false;
        for (int i = 0; i < size; i++) {
            if (anyChecked) {
                break;
            }
            anyChecked |= checkedPositions.valueAt(i);
        }

        return anyChecked;
    }

    /**
     * The position id is compared with categoryPositionId, not with the plan id or the category
     * id.
     */
    @Override
    public boolean isDetailFor(int positionId)
    {
        return positionId == categoryPositionId;
    }


    /**
     * Implemented by a parent fragment when this fragment does not show its own menu items;
     * onSelectionStarted comes on every click that leaves a row checked, and onSelectionEnded on a
     * click that leaves none checked.
     */
    public interface PlanPositionActionModeController
    {
        void onSelectionStarted();
        void onSelectionEnded();
    }
}
