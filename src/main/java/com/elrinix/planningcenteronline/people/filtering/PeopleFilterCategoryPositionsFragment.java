/*
 * Shows the positions of one plan-person category as a tappable list and lets the user choose
 * which positions to filter by. The category comes from the fragment arguments, or from saved
 * state after a restart, and its positions feed PeopleFilterCategoryPositionsListAdapter. Each tap
 * flips selection flags on those position objects, redraws the list and posts
 * SelectedPositionsUpdatedEvent with the whole category on the scoped bus. The Done menu item
 * posts DoneModifyingFiltersEvent.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.planningcenteronline.filtering.events.DoneModifyingFiltersEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.people.filtering.events.SelectedPositionsUpdatedEvent;

public class PeopleFilterCategoryPositionsFragment extends PlanningCenterOnlineBaseListFragment {

    @BindView(R.id.no_positions_text)
    protected TextView noPositionsText;

    private PeopleFilterCategoryPositionsListAdapter listAdapter;
    /**
     * The category whose positions are both displayed and changed. Selection state lives in these
     * position objects, and the adapter only reads it.
     */
    private PlanPersonCategory planPersonCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding "plan_person_category"; otherwise
        // getArguments returns null here and onCreate throws.
        Bundle args = getArguments();
        planPersonCategory = args.getParcelable("plan_person_category");
        // Without this call the framework would not call onCreateOptionsMenu, and the Done item
        // would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.people_filter_select_category_positions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.people_filter_category_positions, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Done is consumed by returning true after posting to the bus. Any other item goes to the
        // base class.
        if (itemId == R.id.done) {
            postDoneModifyingFilters();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key differs from the argument key, and onViewCreated reads it back.
        outState.putParcelable("saved_plan_person_category", planPersonCategory);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller comes from the base class and may be absent. In that case the title is
        // left unchanged.
        if (actionBarController != null) {
            actionBarController.setTitle(planPersonCategory.getName());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restoring here, before the adapter is built, makes the list show the saved selections
        // rather than the ones in the original arguments.
        if (savedInstanceState != null) {
            planPersonCategory = savedInstanceState.getParcelable("saved_plan_person_category");
        }
        listAdapter = new PeopleFilterCategoryPositionsListAdapter(
                getActivity(),
                R.layout.people_filter_category_positions_list_row,
                0,
                planPersonCategory.getPositions()
        );
        setListAdapter(listAdapter);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Position id -1 is exclusive: toggling it clears every other selection,
        // and toggling any other position clears it
        CategoryPosition clickedCategoryPosition = planPersonCategory.getPositions().get(position);
        // Example with positions [-1, A, B], where A and B are selected: tapping -1 turns it on
        // and clears A and B. Tapping -1 again turns it off and leaves nothing selected.
        if (clickedCategoryPosition.getId() == -1) {
            for (CategoryPosition currentCategoryPosition : planPersonCategory.getPositions()) {
                if (currentCategoryPosition.getId() == clickedCategoryPosition.getId()) {
                    currentCategoryPosition.setSelected(!currentCategoryPosition.isSelected());
                } else {
                    currentCategoryPosition.setSelected(false);
                }
            }
        } else {
            // Example with -1 selected: tapping A selects A and clears -1, while B keeps its
            // state. Tapping A again deselects only A.
            for (CategoryPosition currentCategoryPosition : planPersonCategory.getPositions()) {
                if (currentCategoryPosition.getId() == clickedCategoryPosition.getId()) {
                    currentCategoryPosition.setSelected(!currentCategoryPosition.isSelected());
                } else if (currentCategoryPosition.getId() == -1) {
                    currentCategoryPosition.setSelected(false);
                }
            }
        }
        // Rows draw their check mark from isSelected, so the list must redraw after the flags
        // change.
        listAdapter.notifyDataSetChanged();
        // The whole category is sent after every tap, so listeners see each intermediate
        // selection.
        getScopedBus().post(new SelectedPositionsUpdatedEvent(planPersonCategory));
    }

    private void postDoneModifyingFilters() {
        // The event carries no data. The chosen positions were already published one tap at a time
        // by onListItemClick.
        getScopedBus().post(new DoneModifyingFiltersEvent());
    }
}
