/*
 * Shows the options of one custom field as a selectable list and reports the final choice by
 * posting a save event that carries the edited field. The field arrives through the fragment
 * arguments in onCreate. On recreation, onViewCreated swaps it for the saved copy, and only then
 * builds the list adapter over its options list. Selections are flipped directly on the Option
 * objects and the adapter is refreshed after each change. A single-select field saves on each
 * click, while a multi-select field saves only when the Done menu item is chosen.
 */
package com.elrinix.planningcenteronline.songs;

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
import com.elrinix.planningcenteronline.customproperties.AssignCustomPropertiesListAdapter;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.songs.events.SaveCustomPropertiesSelectedOptionsEvent;

public class AddSongAssignCustomPropertiesFragment extends PlanningCenterOnlineBaseListFragment implements AdapterView.OnItemClickListener {

    /**
     * The same object is edited in place by clicks and Clear, and it is what the save event
     * carries back to the host.
     */
    private CustomField customField;
    /**
     * Created only in onViewCreated, so clearSelections and onItemClick need the view to exist
     * before they run.
     */
    private AssignCustomPropertiesListAdapter listAdapter;


    /**
     * Deselects every option in place and refreshes the list but posts nothing, so the cleared
     * state leaves this screen only through a later Done or a single-select click.
     */
    private void clearSelections() {
        for(Option option : customField.getOptions()) {
            option.setSelected(false);
        }
        listAdapter.notifyDataSetChanged();
    }

    private void saveSelectedOptions() {
        getScopedBus().post(new SaveCustomPropertiesSelectedOptionsEvent(customField));
    }

    public static AddSongAssignCustomPropertiesFragment newInstance(CustomField customField) {
        AddSongAssignCustomPropertiesFragment assignCustomPropertiesFragment = new AddSongAssignCustomPropertiesFragment();

        Bundle args = new Bundle();
        args.putParcelable("custom_field", customField);
        assignCustomPropertiesFragment.setArguments(args);

        return assignCustomPropertiesFragment;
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
        inflater.inflate(R.menu.assign_custom_properties_single, menu);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.assign_custom_properties, container, false);
        ButterKnife.bind(this, fragmentView);
        return fragmentView;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the field's options list directly, which lines up because the
        // adapter was built over that same list object.
        Option clickedOption = customField.getOptions().get(position);
        // Single-select: the clicked option toggles, every other option clears, and the choice is
        // saved at once. With A selected and B clicked, A becomes false and B true; clicking B
        // again leaves none selected and still saves.
        if (!customField.isAllowMultipleSelections()) {
            for(Option option : customField.getOptions()) {
                if (option.getId() == clickedOption.getId()) {
                    option.setSelected(!option.isSelected());
                }
                else {
                    option.setSelected(false);
                }
            }
            listAdapter.notifyDataSetChanged();
            saveSelectedOptions();

        }
        else {
            // Multi-select toggles every option whose id matches the clicked one and saves nothing
            // until the Done menu item is chosen.
            for(Option option : customField.getOptions()) {
                if (option.getId() == clickedOption.getId()) {
                    option.setSelected(!option.isSelected());
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.done:
                saveSelectedOptions();
                return true;
            case R.id.clear:
                clearSelections();
                // After clearing, the return value comes from the superclass instead of true.
                break;
        }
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
            actionBarController.setTitle(customField.getName());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under a key separate from the argument key, so onViewCreated can prefer the
        // edited selections over the untouched original arguments when the fragment is recreated.
        savedInstanceState.putParcelable("saved_custom_field", customField);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            customField = savedInstanceState.getParcelable("saved_custom_field");
        }
        listAdapter = new AssignCustomPropertiesListAdapter(getActivity(), R.layout.assign_custom_properties_list_row, 0, customField.getOptions());
        setListAdapter(listAdapter);
        getListView().setOnItemClickListener(this);
    }
}
