/*
 * Shows household members in a multiple-choice list, lets the user toggle each member's selected
 * flag, and posts the chosen person ids on the scoped bus when the done menu item is tapped. The
 * member list comes in through the arguments set by newInstance. On restore, onCreate replaces it
 * with the copy written in onSaveInstanceState, so the selection flags survive recreation.
 * onViewCreated puts an adapter over that same list and checks rows from the flags. The click
 * listener flips the flags on the list objects, and submitSelection reads them back.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutDateHouseholdMembersSelectedEvent;

import java.util.ArrayList;

public class BlockoutDateHouseholdMemberSelectionFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG = BlockoutDateHouseholdMemberSelectionFragment.class.getSimpleName();

    /**
     * This key differs from the "household_members" argument key, so onCreate can tell the saved
     * copy with current flags from the original arguments.
     */
    private static final String SAVED_HOUSEHOLD_MEMBERS = "saved_household_members";

    @BindView(android.R.id.list)
    protected ListView householdMembersListView;

    private ArrayList<HouseholdMember> householdMembers;

    /**
     * Only the model flag is toggled here; CHOICE_MODE_MULTIPLE flips the row's check mark on its
     * own. The position indexes householdMembers directly, the same list the adapter wraps.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            householdMembers.get(position).setSelected(!householdMembers.get(position).isSelected());
        }
    };

    /**
     * Each member's current selected flag travels in the bundle and becomes its starting check
     * state.
     */
    public static BlockoutDateHouseholdMemberSelectionFragment newInstance(ArrayList<HouseholdMember> members) {
        BlockoutDateHouseholdMemberSelectionFragment f = new BlockoutDateHouseholdMemberSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("household_members", members);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The adapter wraps the same list object that the click listener and submitSelection work
        // on, so there is one source of selection state.
        BlockoutDateHouseholdMembersListAdapter adapter = new BlockoutDateHouseholdMembersListAdapter(getActivity(),
                R.layout.blockout_date_household_members_list_row, 0, householdMembers);
        householdMembersListView.setAdapter(adapter);
        householdMembersListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        householdMembersListView.setOnItemClickListener(itemClickListener);
        // Syncs check marks from the model flags, which matters after recreation when flags come
        // from saved state; e.g. members [A selected, B not] check row 0 only.
        for(int i = 0; i < householdMembers.size(); i++) {
            householdMembersListView.setItemChecked(i, householdMembers.get(i).isSelected());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        householdMembers = args.getParcelableArrayList("household_members");
        // A saved copy wins over the arguments, so toggles made before a rotation are kept instead
        // of reset to the initial selection.
        if (savedInstanceState != null) {
            householdMembers = savedInstanceState.getParcelableArrayList(SAVED_HOUSEHOLD_MEMBERS);
        }
        // Without this, onCreateOptionsMenu is not called and the done item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.blockout_date_household_member_selection, container, false);
        // Binding must happen here so householdMembersListView is set before onViewCreated uses
        // it.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.blockout_date_household_member_selection_title);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.blockout_date_household_member_selection, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.done:
                submitSelection();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved with each member's current flag, which onCreate reads back under
        // SAVED_HOUSEHOLD_MEMBERS.
        outState.putParcelableArrayList(SAVED_HOUSEHOLD_MEMBERS, householdMembers);
    }

    /**
     * Collects person ids of selected members in list order; e.g. ids 5 (selected), 9, 12
     * (selected) post [5, 12]. With nothing selected, it posts no event and shows a warning
     * instead, so subscribers never receive an empty selection.
     */
    private void submitSelection() {
        ArrayList<Integer> selectedPeopleIds = new ArrayList<>();
        for(HouseholdMember member : householdMembers) {
            if (member.isSelected()) {
                selectedPeopleIds.add(member.getPersonId());
            }
        }
        if (selectedPeopleIds.size() == 0) {
            showNoSelectionWarning();
        } else {
            getScopedBus().post(new BlockoutDateHouseholdMembersSelectedEvent(selectedPeopleIds));
        }
    }

    private void showNoSelectionWarning() {
        PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.blockout_date_household_no_selections_warning_title,
                R.string.blockout_date_household_no_selections_warning_message).show(getChildFragmentManager(),
                PlanningCenterOnlineAlertDialogFragment.TAG);
    }

}
