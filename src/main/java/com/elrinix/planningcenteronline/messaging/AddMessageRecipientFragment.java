/*
 * Shows a paged, searchable and sortable list of people for one organization, leaving out the
 * excluded ids, and posts the person the user taps on the scoped bus. A fragment-scoped
 * AddMessageRecipientViewModel supplies the PagedList, the count metadata and the loading state as
 * LiveData, which the observers turn into the list, the sort header count and the swipe-refresh
 * spinner. Search text flows from SearchHandler through onQueryChanged into
 * viewModel.updateFilter, while sort events and pull-to-refresh invalidate the current data source
 * so a new list is built. filterText is the shared state that is saved, passed to the view model,
 * and used to seed the search box and the count.
 */
package com.elrinix.planningcenteronline.messaging;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.people.PeopleMetadata;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.messaging.events.AddMessageRecipientSelectedEvent;
import com.elrinix.planningcenteronline.people.PeopleRecyclerAdapter;
import com.elrinix.planningcenteronline.people.PeopleSortEvent;
import com.elrinix.planningcenteronline.people.PeopleSortHelper;
import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator;
import com.elrinix.planningcenteronline.views.SearchHandler;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class AddMessageRecipientFragment extends PlanningCenterOnlineBaseFragment implements SearchHandler.SearchHandlerAware {

    public static final String TAG = "com.elrinix.planningcenteronline.messaging.AddMessageRecipientFragment";

    private int organizationId;

    private SearchHandler searchHandler;

    private List<Integer> peopleIdsToExclude;
    private boolean refreshPeopleFromServer;

    private String filterText;

    private AddMessageRecipientViewModel viewModel;

    private View emptyView;
    private RecyclerView recyclerView;
    private PeopleRecyclerAdapter adapter;

    private View sortHeader;
    private PeopleSortHelper sortHelper;

    protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    /**
     * Each row's tag is read as its Person; an active search is cancelled before posting, so the
     * search UI is closed when the activity finishes or starts loading contact data.
     */
    private final View.OnClickListener onPersonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Person person = (Person)view.getTag();
            if (searchHandler != null) {
                searchHandler.cancelSearch();
            }
            getScopedBus().post(new AddMessageRecipientSelectedEvent(person));
        }
    };
    /**
     * The exclude list may be null at the Bundle level, but updatePeopleCount later calls size()
     * on it when unfiltered metadata arrives.
     */
    public static AddMessageRecipientFragment newInstance(int organizationId, ArrayList<Integer> peopleIdsToExclude, boolean refreshPeopleFromServer) {
        AddMessageRecipientFragment fragment = new AddMessageRecipientFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putIntegerArrayList("people_ids_to_exclude", peopleIdsToExclude);
        args.putBoolean("refresh_people_from_server", refreshPeopleFromServer);
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshPeople() {
        // Invalidating makes the LivePagedListBuilder create a new data source, and the new
        // PagedList reaches listObserver.
        viewModel.invalidateDataSource();
    }

    /**
     * A null LiveData value, for example before the first load reports anything, counts as not
     * loading.
     */
    private void setLoading(Boolean loading) {
        if (loading != null) {
            setRefreshing(loading);
        } else {
            setRefreshing(false);
        }
    }

    /**
     * With placeholders turned off in the view model, size() counts only items already loaded, so
     * an empty first page shows the empty view.
     */
    private void updatePeopleList(PagedList<Person> peopleList) {
        adapter.submitList(peopleList);
        if (peopleList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While a search is active the count is -1; otherwise it is the total minus the excluded ids,
     * for example 120 total with 3 excluded gives 117, and it is 0 when no metadata has come in
     * yet.
     */
    private void updatePeopleCount(PeopleMetadata metadata) {
        boolean isFiltered = !TextUtils.isEmpty(filterText);
        int count = 0;
        if (isFiltered) {
            count = -1;
        } else if (metadata != null) {
            count = metadata.getTotalCount() - peopleIdsToExclude.size();
        }
        sortHelper.updateCount(count);
    }

    @Override
    public void onSearchFieldFocused(View searchView) {
        showKeyboard(searchView);
    }

    @Override
    public void onQueryChanged(String newQuery) {
        // Null and "" both count as empty, so moving from null to "" returns early and does not
        // reload the list.
        boolean currentlyEmptyQuery = TextUtils.isEmpty(filterText);
        boolean newQueryEmpty = TextUtils.isEmpty(newQuery);
        if (currentlyEmptyQuery && newQueryEmpty) {
            return;
        }
        // Only a query that differs from the current one reaches the view model, which invalidates
        // the data source only if its factory reports a change.
        if (!TextUtils.equals(filterText, newQuery)) {
            filterText = newQuery;
            viewModel.updateFilter(filterText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        organizationId = getArguments().getInt("organization_id", -1);
        peopleIdsToExclude = getArguments().getIntegerArrayList("people_ids_to_exclude");
        refreshPeopleFromServer = getArguments().getBoolean("refresh_people_from_server", true);
        // Without an organization the menu and the bus registration are skipped, so sort events
        // are not received either.
        if (organizationId == -1) {
            Log.w(TAG, "Required argument is not available: organization ID");
        } else {
            setHasOptionsMenu(true);
            getScopedBus().register(this);
        }

        // Restores the query so the search box and the count match what was shown before
        // recreation.
        if (savedInstanceState != null) {
            filterText = savedInstanceState.getString("saved_filter_text");
        }

        // ViewModelProvider(this) keeps the view model through configuration changes, and
        // getPeopleList builds its list only once, so these arguments take effect only on the view
        // model's first call.
        viewModel = new ViewModelProvider(this).get(AddMessageRecipientViewModel.class);
        viewModel.getPeopleList(peopleIdsToExclude, filterText).observe(this, listObserver);
        viewModel.getMetadata().observe(this, metadataObserver);
        // Observers owned by the fragment become active at onStart, after onViewCreated has
        // created the adapter that updatePeopleList uses.
        viewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                setLoading(loading);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_email_recipients, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        // The handler is seeded with filterText, so a restored query reappears in the action bar
        // search.
        searchHandler =
                new SearchHandler(getContext(), filterText, actionBarController.getSupportActionBar(), searchItem, this, getString(R.string.search_item_type_people));
        searchHandler.measureSearchAnchor(getActivity(), getView());
        searchHandler.enableSubmitOnEnter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The returned view is whatever initSwipeRefresh gives back for the list and empty views,
        // and it becomes the fragment's view.
        ready = true;
        final View rootView = inflater.inflate(R.layout.add_message_recipient, container, false);
        ButterKnife.bind(this, rootView);

        sortHeader = ViewUtils.findView(rootView, R.id.people_sort_header);

        recyclerView = (RecyclerView)rootView.findViewById(android.R.id.list);
        emptyView = rootView.findViewById(android.R.id.empty);

        return initSwipeRefresh(rootView, false, android.R.id.list, android.R.id.empty);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears focus and closes any sort popup before the fragment leaves the foreground.
        if (searchHandler != null) {
            searchHandler.clearFocus();
        }
        if (sortHelper != null) {
            sortHelper.dismissPopup();
        }
    }

    /**
     * Sort changes are taken up by rebuilding the list through a new data source.
     */
    @Subscribe
    public void onPeopleSortEvent(PeopleSortEvent clickedEvent) {
        refreshPeople();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.people_title);
        }
        if (sortHelper != null) {
            // Hands the sort helper the current activity each time the fragment resumes.
            sortHelper.onContextChanged(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("saved_filter_text", filterText);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh takes the same invalidation path as a sort change.
        setOnRefreshListener(() -> refreshPeople());

        // Person custom fields are requested only on a first creation; a pending needsRefresh is
        // consumed instead of loading them.
        if (savedInstanceState == null) {
            if (needsRefresh) {
                needsRefresh = false;
            } else if (!isReady()) {
                apiServiceHelper.loadPersonCustomFields(getActivity(), organizationId);
            }
        }

        // Row clicks go to onPersonClickListener, which reads each row view's tag as a Person.
        adapter = new PeopleRecyclerAdapter(onPersonClickListener, getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DefaultRecyclerViewItemDecorator(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // Built here because sortHeader exists only once onCreateView has run.
        sortHelper = new PeopleSortHelper(getActivity(), sortHeader, peopleDataHelper);

    }

    @Override
    public void onSearchClosed() {
        hideKeyboard();
    }

    private final Observer<PagedList<Person>> listObserver = new Observer<PagedList<Person>>() {
        @Override
        public void onChanged(PagedList<Person> peoplePagedList) {
            updatePeopleList(peoplePagedList);
        }
    };

    private final Observer<PeopleMetadata> metadataObserver = new Observer<PeopleMetadata>() {
        @Override
        public void onChanged(PeopleMetadata peopleMetadata) {
            updatePeopleCount(peopleMetadata);
        }
    };

    /**
     * Returns true only when an active search was open and has been cancelled, which the activity
     * treats as a handled back press.
     */
    public boolean closeSearch() {
        boolean handledBackPress = false;
        if (searchHandler != null && searchHandler.isSearchActive()) {
            searchHandler.cancelSearch();
            handledBackPress = true;
        }
        return handledBackPress;
    }
}
