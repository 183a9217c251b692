/*
 * List screen for choosing options of a single CustomField passed as a parcelable argument. Each
 * row tap flips that option's selected flag under the exclusive rules in onItemClick, redraws the
 * list, and posts a SelectedOptionsUpdatedEvent carrying the whole field on the scoped bus; the
 * Done menu item posts DoneModifyingFiltersEvent instead. The field is written to saved state and
 * restored in onViewCreated, before the list adapter is built over its options.
 */
package com.elrinix.planningcenteronline.filtering;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;
import com.elrinix.planningcenteronline.activities.ActionBarController;
import com.elrinix.planningcenteronline.filtering.events.DoneModifyingFiltersEvent;
import com.elrinix.planningcenteronline.filtering.events.SelectedOptionsUpdatedEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;

public class SelectCustomPropertiesFragment extends PlanningCenterOnlineBaseListFragment implements AdapterView.OnItemClickListener {

    private CustomField customField;
    private SelectCustomPropertiesListAdapter adapter;

    private void finishWithDone() {
        getScopedBus().post(new DoneModifyingFiltersEvent());
    }

    /**
     * Packs the field into the arguments so it survives fragment recreation; onCreate reads it
     * back under the same key.
     */
    public static SelectCustomPropertiesFragment newInstance (CustomField customField) {
        SelectCustomPropertiesFragment selectCustomPropertiesFragment = new SelectCustomPropertiesFragment();
        Bundle args = new Bundle();
        args.putParcelable("custom_field", customField);
        selectCustomPropertiesFragment.setArguments(args);
        return selectCustomPropertiesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        customField = args.getParcelable("custom_field");
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.people_filter_select_custom_properties, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.select_custom_properties, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position indexes getOptions directly, which lines up with the rows because the adapter
        // is built from customField.getOptions() in onViewCreated.
        Option selectedOption = customField.getOptions().get(position);
        /* Options with ids -1 and -2 exclude every other option */
        boolean globalSelect = (selectedOption.getId() == -1 || selectedOption.getId() == -2);

        // Example with options -1, 5, 7 where 5 and 7 are selected: tapping -1 turns -1 on and
        // clears 5 and 7; tapping -1 again turns it off, leaving nothing selected.
        if (globalSelect) {
            for (Option option : customField.getOptions()) {
                if (option.getId() == selectedOption.getId()) {
                    option.setSelected(!option.isSelected());
                } else {
                    option.setSelected(false);
                }
            }
        } else {
            // An ordinary tap toggles only the tapped option and clears -1 and -2, leaving other
            // ordinary selections alone: with -1 selected, tapping 5 selects 5 and deselects -1.
            for (Option option : customField.getOptions()) {
                if (option.getId() == selectedOption.getId()) {
                    option.setSelected(!option.isSelected());
                } else if (option.getId() == -1 || option.getId() == -2) {
                    option.setSelected(false);
                }
            }
        }

        // Redraw first so the check marks match the flags, then publish the field so subscribers
        // see the new selection.
        adapter.notifyDataSetChanged();
        getScopedBus().post(new SelectedOptionsUpdatedEvent(customField));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        if (menuId == R.id.done) {
            finishWithDone();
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
    public void onResume() {
        super.onResume();
        // actionBarController is an inherited field that may be null, so the title is set only
        // when one is present.
        if (actionBarController != null) {
            actionBarController.setTitle(customField.getName());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("saved_custom_field", customField);
    }

    @Override
    public void onViewCreated(View view , Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restoring here replaces the copy onCreate read from the arguments, so a selection made
        // before recreation is what the rebuilt list shows.
        if (savedInstanceState != null) {
            customField = savedInstanceState.getParcelable("saved_custom_field");
        }
        SelectCustomPropertiesListAdapter selectCustomPropertiesListAdapter = new SelectCustomPropertiesListAdapter(getActivity(), R.layout.select_custom_properties_list_row, 0, customField.getOptions());
        adapter = selectCustomPropertiesListAdapter;
        setListAdapter(selectCustomPropertiesListAdapter);
        // Row taps come back to onItemClick, with this fragment as the listener.
        getListView().setOnItemClickListener(this);
    }
}
