/*
 * Two kinds of bus events drive it: the Selected events open an entry dialog in the child fragment
 * manager or the service type picker, seeded from the local filter, and the other events write
 * into the local filter and end in saveFilter. The view model is both source and sink, keyed by
 * organizationId: its filter LiveData replaces the local copy through setFilter, and its metadata
 * LiveData refreshes the count. onCreate must run before onCreateView, which reads the view model
 * set there.
 */
package com.elrinix.planningcenteronline.songs.filtering;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.filters.FilterCustomField;
import com.elrinix.pco.models.filters.FilterCustomProperty;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;
import com.elrinix.pco.models.songs.SongsFilter;
import com.elrinix.pco.models.songs.SongsMetadata;
import com.elrinix.planningcenteronline.filtering.SelectServiceTypeActivity;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.songs.filtering.events.ArrangementSelectedOptionsUpdatedEvent;
import com.elrinix.planningcenteronline.songs.filtering.events.ClearServiceTypeEvent;
import com.elrinix.planningcenteronline.songs.filtering.events.ClearSongsFilterEvent;
import com.elrinix.planningcenteronline.songs.filtering.events.DoneFilteringSongsEvent;
import com.elrinix.planningcenteronline.songs.filtering.events.ServiceTypePropertySelectedEvent;
import com.elrinix.planningcenteronline.songs.filtering.events.ShowArchivedSongsSetEvent;
import com.elrinix.planningcenteronline.songs.filtering.events.SongSelectedOptionsUpdatedEvent;
import com.elrinix.planningcenteronline.songs.filtering.events.SongsFilterBpmPropertySelectedEvent;
import com.elrinix.planningcenteronline.songs.filtering.events.SongsFilterBpmPropertySetEvent;
import com.elrinix.planningcenteronline.songs.filtering.events.SongsFilterKeyPropertySetEvent;
import com.elrinix.planningcenteronline.songs.filtering.events.SongsFilterMeterPropertySetEvent;
import com.elrinix.planningcenteronline.songs.filtering.events.SongsFilterSinglePropertySelectedEvent;
import com.elrinix.planningcenteronline.songs.filtering.events.SongsFilterSinglePropertySetEvent;

import com.squareup.otto.Subscribe;

/**
 * Hosts the songs filter settings (the summary tabs) with the result count and the reset and done
 * buttons. It keeps a local copy of the filter from the view model, edits that copy when the
 * filter tabs post their events, and saves it back after every change.
 */
public class SongsFilterParentFragment extends PlanningCenterOnlineBaseFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; requireArguments there
     * throws if the fragment was created without arguments.
     */
    private static final String ARG_ORGANIZATION_ID = "organization_id";
    private static final String ARG_FORCE_SMALL_LAYOUT = "force_small_layout";

    // Single property types posted by the filter tabs.
    private static final int PROPERTY_ARRANGEMENT_NAME = 0;
    private static final int PROPERTY_AUTHOR = 1;
    private static final int PROPERTY_KEY_NAME = 2;
    private static final int PROPERTY_LYRICS = 3;
    private static final int PROPERTY_THEMES = 4;

    // Key types posted by the music tab.
    private static final int KEY_START = 0;
    private static final int KEY_END = 1;

    TextView filterResultsCountInfo;
    View resetFilterButton;
    View filterDoneButton;

    /**
     * Stays -1 until onCreate reads the arguments; every view model call is keyed by this id.
     */
    private int organizationId = -1;
    private boolean forceSmallLayout = false;
    /**
     * Starts as an empty filter, so a handler that runs before the first LiveData emission edits
     * and saves a non-null filter.
     */
    private SongsFilter filter = new SongsFilter();
    private SongsFilterViewModel viewModel;
    private final SongsDataHelper songsDataHelper = SongsDataHelperFactory.getInstance().getSongsDataHelper();

    /**
     * Registered in a field initializer, so it is set up while the fragment is constructed, as the
     * Activity Result API requires before the fragment is created; results go to
     * onServiceTypeSelected.
     */
    private final ActivityResultLauncher<Intent> selectServiceTypeLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> onServiceTypeSelected(result));

    public static SongsFilterParentFragment newInstance(int organizationId, boolean forceSmallLayout) {
        SongsFilterParentFragment fragment = new SongsFilterParentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ORGANIZATION_ID, organizationId);
        args.putBoolean(ARG_FORCE_SMALL_LAYOUT, forceSmallLayout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The -1 and false fallbacks apply only if a key is absent from the arguments.
        organizationId = requireArguments().getInt(ARG_ORGANIZATION_ID, -1);
        forceSmallLayout = requireArguments().getBoolean(ARG_FORCE_SMALL_LAYOUT, false);
        // Registered for the whole life of the fragment, so the tabs' events are handled while the
        // settings sheet is collapsed too.
        getScopedBus().register(this);

        // Scoped to this fragment, so the view model and its LiveData outlive configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(SongsFilterViewModel.class);
        // Every emission replaces the local copy that the handlers edit.
        viewModel.getSongsFilter(organizationId, songsDataHelper).observe(this, songsFilter -> setFilter(songsFilter));
        // Observed with the fragment, not its view, as lifecycle owner, so these observers are
        // added once per fragment instance; updateResultsCount guards against a missing view.
        viewModel.getFilteredSongsMetadata(organizationId, songsDataHelper).observe(this, metadata -> updateResultsCount(metadata));

        // Only added on first creation; after recreation the child fragment manager restores it.
        if (savedInstanceState == null) {
            SongsFilterSummaryFragment summaryFragment = SongsFilterSummaryFragment.newInstance(organizationId);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.songs_filter_container, summaryFragment);
            // commit() only schedules the transaction; songs_filter_container is in the layout
            // inflated in onCreateView.
            transaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.songs_filter_parent, container, false);
        ButterKnife.bind(this, view);
        resetFilterButton.setOnClickListener(v -> onResetFilterClicked());
        // Done only posts DoneFilteringSongsEvent; the filter needs no saving here, since every
        // change is saved as it happens.
        filterDoneButton.setOnClickListener(v -> getScopedBus().post(new DoneFilteringSongsEvent()));
        // Done is only offered where the resources ask for it, or when the small layout is forced.
        if (!forceSmallLayout && !getResources().getBoolean(R.bool.show_filter_done_button)) {
            filterDoneButton.setVisibility(View.GONE);
        }
        // Draws the count the metadata LiveData already holds, as on a recreated view, where the
        // observer does not deliver the same value again; a null value shows as 0.
        updateResultsCount(viewModel.getFilteredSongsMetadata(organizationId, songsDataHelper).getValue());
        return view;
    }

    /**
     * Posts ClearSongsFilterEvent for the tabs and clears the stored filter; the local copy is
     * left as it is until the filter LiveData delivers the cleared value to setFilter.
     */
    private void onResetFilterClicked() {
        getScopedBus().post(new ClearSongsFilterEvent());
        viewModel.clearFilter(organizationId);
    }

    @Subscribe
    public void onSongsFilterKeyPropertySet(SongsFilterKeyPropertySetEvent event) {
        // A type other than KEY_START or KEY_END changes nothing, but the filter is still saved.
        if (event.type == KEY_START) {
            filter.setStartKey(event.key);
        } else if (event.type == KEY_END) {
            filter.setEndKey(event.key);
        }
        saveFilter();
    }

    @Subscribe
    public void onSongsFilterSinglePropertySelected(SongsFilterSinglePropertySelectedEvent event) {
        // The dialog is seeded with the property's current value; for an unknown type
        // getSingleProperty returns null.
        SongsFilterSinglePropertyEntryFragment fragment =
                SongsFilterSinglePropertyEntryFragment.newInstance(event.type, event.name, getSingleProperty(event.type));
        fragment.show(getChildFragmentManager(), SongsFilterSinglePropertyEntryFragment.TAG);
    }

    @Subscribe
    public void onSongsFilterSinglePropertySet(SongsFilterSinglePropertySetEvent event) {
        // Empty text clears the property, the same as the clear buttons.
        String value = TextUtils.isEmpty(event.propertyValue) ? null : event.propertyValue;
        // Example: type 1 with empty text sets author to null; an unknown type falls to default
        // and only saves.
        switch (event.type) {
            case PROPERTY_ARRANGEMENT_NAME:
                filter.setArrangementName(value);
                break;
            case PROPERTY_AUTHOR:
                filter.setAuthor(value);
                break;
            case PROPERTY_KEY_NAME:
                filter.setKeyName(value);
                break;
            case PROPERTY_LYRICS:
                filter.setLyrics(value);
                break;
            case PROPERTY_THEMES:
                filter.setThemes(value);
                break;
            default:
        }
        saveFilter();
    }

    @Subscribe
    public void onSongsFilterBpmPropertySelected(SongsFilterBpmPropertySelectedEvent event) {
        // The dialog receives both current bounds plus which bound was tapped.
        SongsFilterBpmPropertyFragment fragment =
                SongsFilterBpmPropertyFragment.newInstance(filter.getBpmMin(), filter.getBpmMax(), event.bpmType);
        fragment.show(getChildFragmentManager(), SongsFilterBpmPropertyFragment.TAG);
    }

    @Subscribe
    public void onSongsFilterBpmPropertySet(SongsFilterBpmPropertySetEvent event) {
        // Non-empty text is trimmed, so " 120 " is stored as "120"; text of only spaces is not
        // empty to TextUtils and is stored as an empty string.
        filter.setBpmMin(TextUtils.isEmpty(event.bpmMin) ? null : event.bpmMin.trim());
        filter.setBpmMax(TextUtils.isEmpty(event.bpmMax) ? null : event.bpmMax.trim());
        saveFilter();
    }

    @Subscribe
    public void onSongsFilterMeterPropertySet(SongsFilterMeterPropertySetEvent event) {
        filter.setMeter(event.meter);
        saveFilter();
    }

    @Subscribe
    public void onServiceTypePropertySelected(ServiceTypePropertySelectedEvent event) {
        // The picked service type comes back through selectServiceTypeLauncher to
        // onServiceTypeSelected.
        selectServiceTypeLauncher.launch(new Intent(requireActivity(), SelectServiceTypeActivity.class));
    }

    @Subscribe
    public void onClearServiceType(ClearServiceTypeEvent event) {
        // The service type and its path are cleared together, as onServiceTypeSelected sets them
        // together.
        filter.setServiceType(null);
        filter.setServiceTypePath(null);
        saveFilter();
    }

    @Subscribe
    public void onShowArchivedSongsSet(ShowArchivedSongsSetEvent event) {
        filter.setShowArchivedSongs(event.getShow());
        saveFilter();
    }

    @Subscribe
    public void onSongSelectedOptionsUpdated(SongSelectedOptionsUpdatedEvent event) {
        CustomField customField = event.getCustomField();
        // Looks the field up by id among the song tags; a new entry is added before the options
        // are applied, so the handler never adds a second entry for an id it finds, and an entry
        // left with nothing selected is then removed again.
        FilterCustomField filterCustomField = filter.findSongsCustomFieldById(customField.getId());
        if (filterCustomField == null) {
            filterCustomField = createFilterCustomField(customField);
            filter.getSongTags().add(filterCustomField);
        }
        applyCustomField(filterCustomField, customField);
        // A field left with no selection is removed rather than saved empty.
        if (filterCustomField.isEmpty()) {
            filter.getSongTags().remove(filterCustomField);
        }
        saveFilter();
    }

    @Subscribe
    public void onArrangementSelectedOptionsUpdated(ArrangementSelectedOptionsUpdatedEvent event) {
        CustomField customField = event.getCustomField();
        // Same steps on the arrangement tags, a list kept apart from the song tags, so one custom
        // field id can have an entry in each.
        FilterCustomField filterCustomField = filter.findArrangementsCustomFieldById(customField.getId());
        if (filterCustomField == null) {
            filterCustomField = createFilterCustomField(customField);
            filter.getArrangementTags().add(filterCustomField);
        }
        applyCustomField(filterCustomField, customField);
        if (filterCustomField.isEmpty()) {
            filter.getArrangementTags().remove(filterCustomField);
        }
        saveFilter();
    }

    private void onServiceTypeSelected(ActivityResult result) {
        Intent data = result.getData();
        // A cancelled pick or one without data leaves the filter unchanged and unsaved; a missing
        // id extra gives -1.
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            // Only id and name are set on the ServiceType; the path is stored on the filter beside
            // it.
            ServiceType serviceType = new ServiceType();
            serviceType.setId(data.getIntExtra("service_type_id", -1));
            serviceType.setName(data.getStringExtra("service_type_name"));
            filter.setServiceType(serviceType);
            filter.setServiceTypePath(data.getStringExtra("service_type_path"));
            saveFilter();
        }
    }

    /**
     * Same type values as the switch in onSongsFilterSinglePropertySet; an unknown type gives
     * null.
     */
    private String getSingleProperty(int type) {
        switch (type) {
            case PROPERTY_ARRANGEMENT_NAME:
                return filter.getArrangementName();
            case PROPERTY_AUTHOR:
                return filter.getAuthor();
            case PROPERTY_KEY_NAME:
                return filter.getKeyName();
            case PROPERTY_LYRICS:
                return filter.getLyrics();
            case PROPERTY_THEMES:
                return filter.getThemes();
            default:
                return null;
        }
    }

    /**
     * Carries only id and name; its selections are filled in by applyCustomField.
     */
    private static FilterCustomField createFilterCustomField(CustomField customField) {
        FilterCustomField filterCustomField = new FilterCustomField();
        filterCustomField.setId(customField.getId());
        filterCustomField.setName(customField.getName());
        return filterCustomField;
    }

    // Option id -1 stands for "any", -2 for "none".
    private static void applyCustomField(FilterCustomField filterField, CustomField field) {
        // Reset before applying, so options no longer selected drop out.
        filterField.setPropertySelectedAny(false);
        filterField.setPropertySelectedNone(false);
        filterField.getSelectedCustomProperties().clear();
        // Options are read in list order: the first selected any or none option selects that and
        // ends the loop, after specific options earlier in the list were already added; for
        // example [A selected, any selected] adds A, then selects any.
        for (Option option : field.getOptions()) {
            if (option.getId() == -1 && option.isSelected()) {
                filterField.selectPropertyAny();
                return;
            } else if (option.getId() == -2 && option.isSelected()) {
                filterField.selectPropertyNone();
                return;
            } else if (option.isSelected()) {
                FilterCustomProperty filterProperty = new FilterCustomProperty();
                filterProperty.setId(option.getId());
                filterProperty.setName(option.getName());
                filterField.getSelectedCustomProperties().add(filterProperty);
            }
        }
    }

    private void setFilter(SongsFilter songsFilter) {
        // A null emission becomes an empty filter, so the handlers never work on null.
        filter = (songsFilter != null) ? songsFilter : new SongsFilter();
    }

    private void updateResultsCount(SongsMetadata metadata) {
        // Returns while no count view is bound; onCreateView draws the count once it is.
        if (filterResultsCountInfo == null) {
            return;
        }
        // Missing metadata counts as 0; only 1 uses the singular text.
        int totalCount = (metadata != null) ? metadata.getTotalCount() : 0;
        // A count of 1 picks the singular text; 0 and, say, 5 use the plural format, each with the
        // number filled in.
        int resFormat = (totalCount == 1)
                ? R.string.filter_results_count_info_singular_text
                : R.string.filter_results_count_info_text;
        filterResultsCountInfo.setText(String.format(getString(resFormat), totalCount));
    }

    private void saveFilter() {
        // Saves the whole local filter for this organization; if the view model then emits the
        // saved filter, setFilter makes it the local copy again.
        viewModel.saveFilter(organizationId, filter);
    }
}
