/*
 * Hosts a SelectCustomPropertiesFragment for one custom field and keeps the songs filter in step
 * with the options the user picks. Setup reads the filter, the field type and the field from the
 * launching intent, and adds the fragment only on first creation. It then registers with the event
 * bus and obtains the view model. Each SelectedOptionsUpdatedEvent rebuilds the matching
 * FilterCustomField inside songsFilter and saves the whole filter through the view model. Back
 * navigation returns the current filter in the result intent, while DoneModifyingFiltersEvent
 * finishes with RESULT_FIRST_USER and no data.
 */
package com.elrinix.planningcenteronline.songs.filtering;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.filters.FilterCustomField;
import com.elrinix.pco.models.filters.FilterCustomProperty;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;
import com.elrinix.pco.models.songs.SongsFilter;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.filtering.SelectCustomPropertiesFragment;
import com.elrinix.planningcenteronline.filtering.events.DoneModifyingFiltersEvent;
import com.elrinix.planningcenteronline.filtering.events.SelectedOptionsUpdatedEvent;

import com.squareup.otto.Subscribe;

public class SelectCustomPropertiesActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    /**
     * Working copy of the filter. It comes from the intent, is replaced by the saved copy after
     * recreation, and is edited in place by onSelectedOptionsUpdated.
     */
    private SongsFilter songsFilter;
    /**
     * 0 selects song tags and 1 selects arrangement tags. The -1 used when the extra is missing
     * matches neither branch, so option updates then leave the filter untouched.
     */
    private int customFieldType;

    private SelectCustomPropertiesViewModel viewModel;

    /**
     * Hands the possibly edited filter back under the same "songs_filter" key it arrived with,
     * then closes the screen.
     */
    private void returnSongsFilter() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("songs_filter", songsFilter);
        // The result code is RESULT_CANCELED even though the filter travels in the data intent, so
        // a caller has to read the extra itself.
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    protected void setUpContent(Bundle savedInstanceState) {
        setContentView(R.layout.main_no_background_no_side_drawer);
        setToolbarTitle("");
        songsFilter = getIntent().getParcelableExtra("songs_filter");
        customFieldType = getIntent().getIntExtra("custom_field_type", -1);

        // On first creation a missing filter becomes an empty one and the fragment is added. After
        // recreation the fragment manager restores the fragment, so only the filter is reloaded.
        if (savedInstanceState == null) {
            if (songsFilter == null) {
                songsFilter = new SongsFilter();
            }
            CustomField customField = getIntent().getParcelableExtra("custom_field");
            SelectCustomPropertiesFragment fragment = SelectCustomPropertiesFragment.newInstance(customField);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, fragment);
            transaction.commit();
        } else {
            // Runs after the intent read above and overrides it with the edited copy saved in
            // onSaveInstanceState.
            songsFilter = savedInstanceState.getParcelable("saved_songs_filter");
        }
        // Registration runs on every setUpContent, so the subscribe methods below receive events
        // after recreation as well.
        getEventBus().register(this);
        // Scoped to this activity and used only to persist the filter.
        viewModel = new ViewModelProvider(this).get(SelectCustomPropertiesViewModel.class);
    }

    @Override
    public void onBackPressed() {
        returnSongsFilter();
    }

    /**
     * Ends with RESULT_FIRST_USER and no intent, unlike back navigation, so no filter is handed
     * back. Edits were already persisted by saveFilter on each update.
     */
    @Subscribe
    public void onDoneModifyingFilters(DoneModifyingFiltersEvent event) {
        setResult(Activity.RESULT_FIRST_USER);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses a key different from the intent extra. setUpContent reads it back when
        // savedInstanceState is non-null.
        outState.putParcelable("saved_songs_filter", songsFilter);
    }

    /**
     * Finds or creates the FilterCustomField for the event's field in the list chosen by
     * customFieldType. It then replaces that entry's selections with the currently selected
     * options, removes the entry if nothing is left, and persists the filter.
     */
    @Subscribe
    public void onSelectedOptionsUpdated(SelectedOptionsUpdatedEvent event) {
        CustomField customField = event.customField;
        FilterCustomField filterCustomField = null;
        switch (customFieldType) {
            case 0:
                // Song custom field
                filterCustomField = songsFilter.findSongsCustomFieldById(customField.getId());
                // First selection for this field: a new entry with the field's id and name is
                // appended to the song tags.
                if (filterCustomField == null) {
                    filterCustomField = new FilterCustomField();
                    filterCustomField.setId(customField.getId());
                    filterCustomField.setName(customField.getName());
                    songsFilter.getSongTags().add(filterCustomField);
                }
                break;
            case 1:
                // Arrangement custom field
                filterCustomField = songsFilter.findArrangementsCustomFieldById(customField.getId());
                // Same find-or-create step as the song case, but against the arrangement tags
                // list.
                if (filterCustomField == null) {
                    filterCustomField = new FilterCustomField();
                    filterCustomField.setId(customField.getId());
                    filterCustomField.setName(customField.getName());
                    songsFilter.getArrangementTags().add(filterCustomField);
                }
                break;
            default:
        }
        // The selection is rebuilt from scratch on each event, so the flags and the list are
        // cleared first to keep earlier choices from lingering.
        if (filterCustomField != null) {
            filterCustomField.setPropertySelectedAny(false);
            filterCustomField.setPropertySelectedNone(false);
            filterCustomField.getSelectedCustomProperties().clear();
            // Option id -1 stands for any and -2 for none, and a selected one of either stops the
            // loop. For example, [-1 selected, 7 selected] gives only any. [7 selected, -2
            // selected] adds property 7, then calls selectPropertyNone and stops.
            for (Option option : customField.getOptions()) {
                if (option.getId() == -1 && option.isSelected()) {
                    filterCustomField.selectPropertyAny();
                    break;
                } else if (option.getId() == -2 && option.isSelected()) {
                    filterCustomField.selectPropertyNone();
                    break;
                } else if (option.isSelected()) {
                    FilterCustomProperty customProperty = new FilterCustomProperty();
                    customProperty.setId(option.getId());
                    customProperty.setName(option.getName());
                    filterCustomField.getSelectedCustomProperties().add(customProperty);
                }
            }
            // An entry that isEmpty reports as empty after the rebuild is removed from whichever
            // list it sits in, using the same type codes as above.
            if (filterCustomField.isEmpty()) {
                switch (customFieldType) {
                    case 0:
                        // Song custom field
                        songsFilter.getSongTags().remove(filterCustomField);
                        break;
                    case 1:
                        // Arrangement custom field
                        songsFilter.getArrangementTags().remove(filterCustomField);
                        break;
                    default:
                }
            }
            // Saves on every update, not only when the screen closes. It uses organizationId,
            // which is not declared in this class.
            viewModel.saveFilter(organizationId, songsFilter);
        }
        // note if filterCustomField still == null, we will return with filter unchanged
    }

    /**
     * Returns false here, so onNavigateBack returns the filter. A subclass can override it to
     * handle back navigation itself.
     */
    protected boolean isBackHandledLocally() {
        return false;
    }

    @Override
    protected void onNavigateBack() {
        if (!isBackHandledLocally()) {
            returnSongsFilter();
        }
    }

}
