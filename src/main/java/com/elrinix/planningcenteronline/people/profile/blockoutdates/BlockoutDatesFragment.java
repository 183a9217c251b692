/*
 * Shows one person's availability conflicts (blockout dates) as a list, and opens the blockout
 * editor for a new entry from either of two buttons or for an existing entry when a row is tapped.
 * The list content comes from a view model's LiveData observed in onCreate. Each emitted list is
 * copied into the conflicts list that the adapter reads, and then the list section or the empty
 * view is shown to match. A person sync through the API service helper starts on first creation
 * and on swipe-to-refresh. A cursor loader over combined availability data only toggles the
 * refresh menu item and the swipe gesture.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.AvailabilityConflictsDataHelper;
import com.elrinix.pco.content.people.ContactDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BlockoutDatesFragment extends PlanningCenterOnlineBaseFragment {

    public static final String LOG_TAG = BlockoutDatesFragment.class.getSimpleName();
    /**
     * Bundle keys written by newInstance and read back in onCreate, so both sides must use these
     * same constants.
     */
    private static final String ORGANIZATION_ID_KEY = "organization_id";
    private static final String PERSON_ID_KEY = "person_id";
    private static final String ALLOW_REFRESH_KEY = "allow_refresh";

    @BindView(R.id.blockout_list_section)
    protected View blockoutListSection;
    @BindView(android.R.id.list)
    protected RecyclerView blockoutDatesRecyclerView;
    @BindView(R.id.add_blockout_button)
    protected View addBlockoutButton;
    @BindView(android.R.id.empty)
    protected View emptyView;
    @BindView(R.id.empty_text)
    protected TextView emptyText;
    @BindView(R.id.block_out_dates_button)
    protected View blockOutDatesButton;

    private BlockoutDatesRecyclerAdapter adapter;

    /**
     * The adapter holds this same instance, so updateConflictList refills it in place and then
     * notifies the adapter; a different list object would never reach the adapter.
     */
    private final List<AvailabilityConflict> conflicts = new ArrayList<>();

    private int organizationId;
    private int personId;
    private boolean allowRefresh;
    private boolean is24HourFormat;
    private String timeZone;

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected ContactDataHelper contactDataHelper = PeopleDataHelperFactory.getInstance().getContactDataHelper();
    protected AvailabilityConflictsDataHelper availabilityConflictsDataHelper = PeopleDataHelperFactory.getInstance().getAvailabilityConflictsDataHelper();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();

    /**
     * Person id from getCurrentPersonId, compared with personId in onCreateView to pick the
     * empty-state wording.
     */
    private int currentPersonId;


    /**
     * Arguments travel in the fragment's Bundle rather than constructor fields so they survive the
     * framework recreating the fragment; onCreate reads them back under the same keys.
     */
    public static BlockoutDatesFragment newInstance(int organizationId, int personId, boolean allowRefresh) {
        BlockoutDatesFragment fragment = new BlockoutDatesFragment();
        Bundle args = new Bundle();
        args.putInt(ORGANIZATION_ID_KEY, organizationId);
        args.putInt(PERSON_ID_KEY, personId);
        args.putBoolean(ALLOW_REFRESH_KEY, allowRefresh);
        fragment.setArguments(args);
        return fragment;
    }


    /***************************
     * Lifecycle Events
     ***************************/
    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackScreen(getActivity(), BlockoutDatesFragment.class, "Blockout Dates", null);
    }

    @Override
    protected Loader<Cursor> createLoader(int loaderId, Bundle args) {
        // The loader id and args are ignored: every loader built here asks the resources data
        // helper for a cursor keyed by "availabilies_combined" and personId.
        return resourcesDataHelper.createCursorLoader("availabilies_combined", personId, getActivity());
    }

    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // With a non-null cursor, the refresh item is enabled only when there are no rows and
        // swipe only when there is at least one, e.g. 0 rows gives item on and swipe off, 5 rows
        // the reverse; a null cursor enables the item and disables swipe. The findItem checks
        // cover menus without a refresh item.
        if(cursor != null) {
            if(optionsMenu != null && optionsMenu.findItem(R.id.refresh)!=null)
                optionsMenu.findItem(R.id.refresh).setEnabled(cursor.getCount() <= 0);
            setSwipeEnabled(cursor.getCount() > 0);
        }else{
            if(optionsMenu != null && optionsMenu.findItem(R.id.refresh)!=null)
                optionsMenu.findItem(R.id.refresh).setEnabled(true);
            setSwipeEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is not null-checked, so the fragment must be created through newInstance.
        organizationId = getArguments().getInt(ORGANIZATION_ID_KEY);
        personId = getArguments().getInt(PERSON_ID_KEY);
        allowRefresh = getArguments().getBoolean(ALLOW_REFRESH_KEY);
        currentPersonId = peopleDataHelper.getCurrentPersonId(getActivity());

        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        BlockoutDatesViewModel viewModel = viewModelProvider.get(BlockoutDatesViewModel.class);
        // LiveData delivers to this observer only while the fragment is at least started, which
        // comes after onViewCreated has built the adapter used by updateConflictList. The view
        // model survives configuration changes, so after recreation the same LiveData is observed
        // again and redelivers its latest list.
        viewModel.getConflicts(personId, organizationId, availabilityConflictsDataHelper).observe(this, new Observer<List<AvailabilityConflict>>() {
            @Override
            public void onChanged(List<AvailabilityConflict> availabilityConflicts) {
                updateConflictList(availabilityConflicts);
            }
        });

        // Skipped when state is being restored so that recreating the fragment does not start
        // another sync; swipe-to-refresh handles later fetches.
        if (savedInstanceState == null) {
            fetchBlockoutDates();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.person_blockout_dates, container, false);
        ButterKnife.bind(this, rootView);

        if (personId == currentPersonId) {
            emptyText.setText(R.string.person_blockout_dates_current_user_empty_string);
        } else {
            emptyText.setText(R.string.person_blockout_dates_empty_string);
        }
        addBlockoutButton.setOnClickListener((View clickedView) -> {
            onAddBlockoutClicked(clickedView);
        });
        blockOutDatesButton.setOnClickListener((View clickedView) -> {
            onBlockOutDatesClicked(clickedView);
        });
        // With refresh allowed, initSwipeRefresh wraps the layout and its result becomes the
        // fragment's view; otherwise the plain layout is returned.
        if(allowRefresh) {
            return initSwipeRefresh(rootView, false, android.R.id.list);
        }else{
            return rootView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOnRefreshListener(() -> {
            fetchBlockoutDates();
        });
        // Read before the adapter is built, because the adapter takes the hour format at
        // construction; timeZone is also needed later when addNewBlockout prefills a new entry.
        is24HourFormat = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());
        timeZone = organizationDataHelper.getOrganizationTimeZone(getActivity());
        adapter = new BlockoutDatesRecyclerAdapter(conflicts, is24HourFormat, conflictClickListener);
        blockoutDatesRecyclerView.setAdapter(adapter);
        blockoutDatesRecyclerView.setNestedScrollingEnabled(false);
        // initLoader with id 2 reuses an existing loader with that id after recreation instead of
        // starting a new query; loaderCallbacks is inherited from the base fragment.
        LoaderManager.getInstance(this).initLoader(2, null, loaderCallbacks);
    }

    /**************************
     * Update Content
     * @param availabilityConflicts
     *************************/
    private void updateConflictList(List<AvailabilityConflict> availabilityConflicts) {
        // A null emission is treated as an empty list and shows the empty view.
        conflicts.clear();
        if (availabilityConflicts != null) {
            conflicts.addAll(availabilityConflicts);
        }
        adapter.notifyDataSetChanged();
        if (conflicts.size() > 0) {
            blockoutListSection.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            blockoutListSection.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    /*****************************
     * Data api data refresh
     ****************************/
    private void fetchBlockoutDates() {
        // Nothing here waits for or reads the outcome of the sync.
        apiServiceHelper.startPersonSync(getActivity(), personId,
                organizationId, false, true, false, true);
    }

    /****************************
     * Event Handlers
     ****************************/
    private void addNewBlockout() {
        // The new conflict is prefilled with this person, this organization and the organization
        // time zone read in onViewCreated, then opened with isEditing false.
        AvailabilityConflict emptyConflict = AvailabilityConflict.createNewAvailabilityConflict(
                personId, organizationId, timeZone);
        startBlockoutActivity(emptyConflict, false);
    }

    private void editBlockout(AvailabilityConflict conflict) {
        startBlockoutActivity(conflict, true);
    }

    private void startBlockoutActivity(AvailabilityConflict conflict, boolean isEditing) {
        // The analytics event name follows isEditing, so adds and edits are counted separately.
        startActivity(BlockoutDateActivity.newIntent(getActivity(), conflict, isEditing, false));
        if(isEditing)
            AnalyticsManager.getInstance().trackEvent(getActivity(), "Edit Blockout Profile");
        else
            AnalyticsManager.getInstance().trackEvent(getActivity(), "New Blockout Profile");
    }

    private final View.OnClickListener conflictClickListener = (View view) -> {
        onConflictClicked(view);
    };

    private void onConflictClicked(View view) {
        // The row tag holds the adapter position stored in onBindViewHolder, e.g. tapping the
        // third row gives tag 2 and conflicts.get(2); this relies on conflicts still matching what
        // the adapter last bound.
        AvailabilityConflict conflict = conflicts.get((Integer) view.getTag());
        editBlockout(conflict);
    }

    private void onAddBlockoutClicked(View view) {
        addNewBlockout();
    }

    /**
     * The block-out-dates button leads to the same new-entry flow as the add button.
     */
    private void onBlockOutDatesClicked(View view) {
        addNewBlockout();
    }

}
