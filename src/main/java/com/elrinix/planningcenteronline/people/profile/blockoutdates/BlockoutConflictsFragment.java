package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutConflictsUpdatedEvent;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

/**
 * Lists the plans that clash with a blockout being added or updated, and lets the user mark each
 * one declined or ignored. The conflict, the plans and the in-progress flags survive recreation
 * through the saved-instance bundle.
 */
public class BlockoutConflictsFragment extends BlockoutFragmentBase
{

    public static final String TAG = "BlockoutConflictsFragment";

    @BindView(android.R.id.list)
    protected RecyclerView blockoutConflictsRecyclerView;

    /**
     * The adapter holds this same list. Events refill it in place, so it is never reassigned
     * there. A list restored in onCreateView replaces it before onViewCreated builds the adapter.
     */
    private ArrayList<Plan> conflictedPlans = new ArrayList<>();


    private BlockoutConflictsRecyclerAdapter adapter;

    private View progressLayout;

    /**
     * Taken from the shared factories when the fragment is constructed, and handed to the base
     * class through the getters below.
     */
    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected HouseholdMembersDataHelper householdMembersDataHelper = PeopleDataHelperFactory.getInstance().getHouseholdMembersDataHelper();

    private BlockoutDateViewModel viewModel;

    /**
     * The flag decides which loader runs on done: id 0 adds a blockout for the selected members,
     * id 1 updates one. The key must match the read in onCreate.
     */
    public static BlockoutConflictsFragment newInstance(boolean isEditing)
    {
        BlockoutConflictsFragment fragment = new BlockoutConflictsFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("in_edit_mode", isEditing);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was created through newInstance.
        isEditing = getArguments().getBoolean("in_edit_mode");
        getScopedBus().register(this);
        // Scoped to the parent fragment, so sibling fragments share the selected member ids. This
        // fragment must therefore be added as a child fragment.
        viewModel = new ViewModelProvider(getParentFragment()).get(BlockoutDateViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.blockout_conflicts, container, false);
        ButterKnife.bind(this, v);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        blockoutConflictsRecyclerView.setLayoutManager(linearLayoutManager);
        // Restored before updateEditingState and before the adapter is built, so the blocker and
        // the list both show the saved state.
        if (savedInstanceState != null)
        {
            conflict = (AvailabilityConflict) savedInstanceState.getParcelable("saved_availability_conflict");
            conflictedPlans = savedInstanceState.getParcelableArrayList("saved_blockout_conflicts");
            isAdding = savedInstanceState.getBoolean("saved_adding_blockout_date", false);
            isUpdating = savedInstanceState.getBoolean("saved_updating_blockout_date", false);
        }

        // Inflated once and kept, so onPrepareOptionsMenu can swap it in as the done item's action
        // view.
        progressLayout = inflater.inflate(R.layout.refresh_progress_layout, container, false);
        updateEditingState();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        adapter = new BlockoutConflictsRecyclerAdapter(
                getActivity(),
                conflictedPlans,
                (group, checkedId) -> onDeclineSelectionChanged(group, checkedId),
                eventBus
        );
        blockoutConflictsRecyclerView.setAdapter(adapter);
        // Ids, arguments and callbacks must stay in step with loadConflicts.
        if (isAdding)
        {
            // resume processing
            LoaderManager.getInstance(this).initLoader(0, buildPeopleBundle(viewModel.getSelectedMemberIds()), addBlockoutCallbacks);
        }
        else if (isUpdating)
        {
            // resume processing
            LoaderManager.getInstance(this).initLoader(1, null, updateBlockoutCallbacks);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.blockout_conflicts, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // show a progress indicator in place of the done action while saving
        if (isAdding || isUpdating)
        {
            MenuItem v = menu.findItem(R.id.done);
            if (v != null)
            {
                MenuItemCompat.setActionView(v, progressLayout);
            }
        }
        else
        {
            MenuItem v = menu.findItem(R.id.done);
            if (v != null)
            {
                MenuItemCompat.setActionView(v, null);
            }
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.done:
                // Declines are sent from the current selections on the same tap that starts the
                // save.
                loadConflicts(); // could be adding or updating
                sendDeclinedReasons(); // declines
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates only plan people with status "C" on plans marked declined, giving each the
     * blockout's reason. A null or empty plan list sends nothing.
     */
    private void sendDeclinedReasons()
    {
        if (conflictedPlans != null && conflictedPlans.size() > 0)
        {
            for (Plan plan : conflictedPlans)
            {
                if (plan.isDeclined() && (plan.getPlanPeople() != null && plan.getPlanPeople().size() > 0))
                {
                    for (PlanPerson pp : plan.getPlanPeople())
                    {
                        // decline all the conflicts
                        if ("C".equals(pp.getStatus()))
                        {
                            apiServiceHelper.updatePlanPersonStatus(getActivity(), pp, conflict.getReason());
                        }
                    }
                }
            }
        }
    }


    private void loadConflicts()
    {
        // A new blockout passes the selected member ids to loader 0. Editing runs loader 1 with no
        // arguments.
        if (!isEditing)
        {
            LoaderManager.getInstance(this).initLoader(0, buildPeopleBundle(viewModel.getSelectedMemberIds()), addBlockoutCallbacks);
        }
        else
        {
            LoaderManager.getInstance(this).initLoader(1, null, updateBlockoutCallbacks);
        }
    }


    /**
     * The row position comes from the RadioGroup tag set in the adapter's onBindViewHolder. Any
     * choice other than decline clears the flag.
     */
    private void onDeclineSelectionChanged(RadioGroup group, int checkedId)
    {
        int conflictPosition = (Integer) group.getTag();
        Plan plan = conflictedPlans.get(conflictPosition);
        boolean isDeclined = checkedId == R.id.decline_button;
        plan.setDeclined(isDeclined);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Keys must match those read back in onCreateView.
        super.onSaveInstanceState(outState);
        outState.putParcelable("saved_availability_conflict", conflict);
        outState.putParcelableArrayList("saved_blockout_conflicts", conflictedPlans);
        outState.putBoolean("saved_adding_blockout_date", isAdding);
        outState.putBoolean("saved_updating_blockout_date", isUpdating);
    }


    @Subscribe
    public void onBlockoutConflictsUpdated(BlockoutConflictsUpdatedEvent event)
    {
        // Copies into the existing list rather than replacing it, so the adapter sees the new
        // rows.
        conflict = event.availabilityConflict;
        conflictedPlans.clear();
        conflictedPlans.addAll(event.blockoutConflicts);
        adapter.notifyDataSetChanged();
    }

    @Override
    ApiServiceHelper getApiServiceHelper()
    {
        return apiServiceHelper;
    }

    @Override
    PeopleApi getPeopleApi()
    {
        return peopleApi;
    }

    @Override
    PeopleDataHelper getPeopleDataHelper()
    {
        return peopleDataHelper;
    }

    @Override
    HouseholdMembersDataHelper getHouseholdMembersDataHelper()
    {
        return householdMembersDataHelper;
    }

    /**
     * editingBlocker can be null before the views exist. The blocker shows while an add or update
     * is running.
     */
    @Override
    void updateEditingState()
    {
        if (editingBlocker != null)
        {
            if (isAdding || isUpdating)
            {
                editingBlocker.setVisibility(View.VISIBLE);
            }
            else
            {
                editingBlocker.setVisibility(View.GONE);
            }
        }
    }
}
