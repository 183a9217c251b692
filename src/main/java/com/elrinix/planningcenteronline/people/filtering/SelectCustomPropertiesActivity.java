/*
 * Edits which options of one custom field are selected in a people filter and returns the filter
 * to the caller. The filter arrives as an intent extra, or is restored from saved state when the
 * activity is recreated. The custom-field fragment is added only on a fresh start. Each
 * SelectedOptionsUpdatedEvent from the event bus rebuilds that field's entry in the filter's tag
 * filter and saves the filter through the ViewModel. Back and up navigation finish with result 0
 * and the filter attached. A DoneModifyingFiltersEvent finishes with result 1 and no data.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.filters.FilterCustomField;
import com.elrinix.pco.models.filters.FilterCustomProperty;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.filtering.SelectCustomPropertiesFragment;
import com.elrinix.planningcenteronline.filtering.events.DoneModifyingFiltersEvent;
import com.elrinix.planningcenteronline.filtering.events.SelectedOptionsUpdatedEvent;

import java.util.List;

import com.squareup.otto.Subscribe;

public class SelectCustomPropertiesActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    private PeopleFilter peopleFilter;
    private SelectCustomPropertiesViewModel viewModel;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.main_no_background_no_side_drawer);

        setActionBarTitle("");

        // This extra is read on every start. On recreation the value from saved state replaces it
        // below.
        peopleFilter = getIntent().getParcelableExtra("people_filter");

        // On a fresh start a missing filter becomes a new empty one and the fragment is added. On
        // recreation the fragment manager restores the fragment, so adding it again would
        // duplicate it.
        if (savedInstanceState == null) {
            if (peopleFilter == null) {
                peopleFilter = PeopleFilter.createNewPeopleFilter();
            }

            SelectCustomPropertiesFragment fragment = SelectCustomPropertiesFragment.newInstance((CustomField) getIntent().getParcelableExtra("custom_field"));
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, fragment);
            ft.commit();
        } else {
            peopleFilter = savedInstanceState.getParcelable("saved_people_filter");
        }

        // Registration lets the two @Subscribe methods below receive bus events.
        getEventBus().register(this);

        viewModel = new ViewModelProvider(this).get(SelectCustomPropertiesViewModel.class);

    }

    @Override
    public void onBackPressed() {
        finishWithFilter();
    }

    @Subscribe
    public void onDoneModifyingFilters(DoneModifyingFiltersEvent event) {
        // Finishes with result code 1 and no intent data, unlike finishWithFilter, which uses code
        // 0 and attaches the filter.
        setResult(1);
        finish();
    }

    /**
     * Returns false here, so handleUpNavigation finishes with the filter. An override returning
     * true would make up navigation do nothing in this class.
     */
    protected boolean shouldSaveFilterOnExit() {
        return false;
    }

    @Override
    protected void handleUpNavigation() {
        if (!shouldSaveFilterOnExit()) {
            finishWithFilter();
        }
    }


    private void finishWithFilter() {
        Intent intent = new Intent();
        intent.putExtra("people_filter", peopleFilter);
        setResult(0, intent);
        finish();
    }


    @Subscribe
    public void onSelectedOptionsUpdated(SelectedOptionsUpdatedEvent event) {
        CustomField updatedCustomField = event.customField;
        // The field's filter entry is reused if one exists. Otherwise a new entry with the field's
        // id and name is added to the tag filter's selected custom fields.
        FilterCustomField filterCustomField = peopleFilter.findCustomFieldById(updatedCustomField.getId());
        if (filterCustomField == null) {
            filterCustomField = new FilterCustomField();
            filterCustomField.setId(updatedCustomField.getId());
            filterCustomField.setName(updatedCustomField.getName());
            peopleFilter.getTagFilter().getSelectedCustomFields().add(filterCustomField);
        }

        // The entry is cleared first, so it ends up reflecting only the options selected in this
        // event.
        filterCustomField.setPropertySelectedAny(false);
        filterCustomField.setPropertySelectedNone(false);
        filterCustomField.getSelectedCustomProperties().clear();
        List<Option> options = updatedCustomField.getOptions();
        // Option id -1 stands for "any", -2 for "none"
        for (Option option : options) {
            if (option.getId() == -1 && option.isSelected()) {
                filterCustomField.selectPropertyAny();
                break;
            } else if (option.getId() == -2 && option.isSelected()) {
                filterCustomField.selectPropertyNone();
                break;
            } else if (option.isSelected()) {
                FilterCustomProperty filterCustomProperty = new FilterCustomProperty();
                filterCustomProperty.setId(option.getId());
                filterCustomProperty.setName(option.getName());
                filterCustomField.getSelectedCustomProperties().add(filterCustomProperty);
            }
        }
        // When the rebuilt entry reports empty, it is taken out of the tag filter rather than kept
        // with no selection.
        if (filterCustomField.isEmpty()) {
            peopleFilter.getTagFilter().getSelectedCustomFields().remove(filterCustomField);
        }

        // The filter is saved again on every update, not only when the activity finishes.
        viewModel.saveFilter(organizationId, peopleFilter);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is the filter that initialize reads back when savedInstanceState is non-null.
        outState.putParcelable("saved_people_filter", peopleFilter);
    }

}
