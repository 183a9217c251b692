/*
 * Searches people as the user types and turns either a picked result or the typed name into a
 * new-person event. Each text change cancels the pending searchRunnable and reposts it one second
 * later, so only a pause in typing starts loader 0; its results replace the shared results list
 * the adapter displays. Tapping a result or the create button builds a Person and restarts loader
 * 1, which loads the organization's person custom fields and then posts CreateNewPersonEvent on
 * the scoped bus. searchText is the shared state: the listener writes it, and the runnable, the
 * create button and instance-state saving read it.
 */
package com.elrinix.planningcenteronline.people;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.people.loaders.PeopleSearchLoader;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelperFactory;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.SearchPeoplePerson;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.people.events.CreateNewPersonEvent;

import java.util.ArrayList;
import java.util.List;

public class AddPersonSearchFragment
    extends PlanningCenterOnlineBaseListFragment {

    public static final String TAG = AddPersonSearchFragment.class.getSimpleName();

    @BindView(R.id.search_view)
    protected SearchView searchView;

    @BindView(R.id.create_new_person_section)
    protected View createNewPersonSection;

    @BindView(R.id.create_new_person_button)
    protected View createNewPersonButton;

    /**
     * Created in onViewCreated, so it is null while onCreateView runs; the query listener checks
     * for that.
     */
    private PersonSearchResultsListAdapter resultsAdapter;
    /**
     * The one list instance the adapter wraps; loaders and the query listener change it in place
     * and then call notifyDataSetChanged, never replacing it.
     */
    private final List<SearchPeoplePerson> results = new ArrayList<>();

    /**
     * Posts and cancels the debounced searchRunnable; a Handler built this way uses the looper of
     * the thread that constructs the fragment.
     */
    private final Handler handler = new Handler();
    /**
     * Latest query text. The debounced search sends it as the loader query, the create button
     * splits it into a name, and it is kept across recreation under "saved_search_text".
     */
    private String searchText;

    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();
    protected CustomFieldsDataHelper customFieldsHelper = PropertiesDataHelperFactory.getInstance().getCustomFieldsDataHelper();

    /**
     * Read from arguments in onCreate and passed to the custom-fields loader when a person is
     * being created.
     */
    private int organizationId;

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(
            getActivity(),
            AddPersonSearchFragment.class,
            "Add Person",
            null
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are set only by newInstance; a fragment built without them gets null here and
        // getInt throws a NullPointerException.
        organizationId = getArguments().getInt("organization_id");
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View theView = inflater.inflate(
            R.layout.add_person_search,
            container,
            false
        );
        ButterKnife.bind(this, theView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clearing focus on submit drops the keyboard; returning false leaves SearchView's
                // own submit handling in place.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchText = newText;
                // Cancelling first means only the last change within a second runs. For example,
                // typing "a", "an", "ann" quickly gives one search for "ann".
                handler.removeCallbacks(searchRunnable);
                // Empty or null text destroys loader 0 so a search still in flight can't refill
                // the list, then empties the list and hides the create section.
                if (searchText == null || searchText.equals("")) {
                    LoaderManager.getInstance(AddPersonSearchFragment.this).destroyLoader(0);
                    results.clear();
                    // This listener can fire from setQuery during onCreateView, before
                    // onViewCreated has created the adapter.
                    if (resultsAdapter != null) {
                        resultsAdapter.notifyDataSetChanged();
                    }
                    if (createNewPersonSection != null) {
                        createNewPersonSection.setVisibility(View.GONE);
                    }
                } else {
                    // Wait for typing to pause before searching
                    handler.postDelayed(searchRunnable, 1000);
                }
                return false;
            }
        });
        // Returning false keeps SearchView's default close behaviour.
        searchView.setOnCloseListener(() -> {
            return shouldCloseSearch();
        });

        // submit=false only fills the box, but it still fires onQueryTextChange, so non-empty text
        // schedules a search.
        searchView.setQuery(searchText, false);

        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            onSearchFocusChanged(v, hasFocus);
        });
        // Posting defers the focus request until the view has been attached and laid out.
        searchView.post(() -> {
            requestSearchFocus();
        });

        createNewPersonButton.setOnClickListener((v) -> {
            onCreateNewPersonClicked(v);
        });

        // Stays hidden until a search is actually started by searchRunnable.
        createNewPersonSection.setVisibility(View.GONE);

        return theView;
    }

    /**
     * Always false, so closing is never taken over here.
     */
    private static boolean shouldCloseSearch() {
        return false;
    }

    private void onSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            // Focus lands on SearchView's inner text field; findFocus returns that child so the
            // keyboard attaches to the real input.
            View searchInput = view.findFocus();
            showKeyboard(searchInput);
        }
    }

    private void requestSearchFocus() {
        searchView.requestFocus();
    }

    /**
     * Uses the same loader 1 path as picking a result, but with a Person built only from the typed
     * name.
     */
    private void onCreateNewPersonClicked(View view) {
        hideKeyboard();
        Bundle args = new Bundle();
        args.putParcelable("person", createPersonFromName(searchText));
        // restartLoader rather than initLoader, so a second tap with different text recreates the
        // loader with the new person instead of returning the old result.
        LoaderManager.getInstance(this).restartLoader(
            1,
            args,
            newPersonLoaderCallbacks
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.add_person_search_title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("saved_search_text", searchText);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        super.onViewCreated(v, savedInstanceState);

        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString("saved_search_text");
        }

        // The adapter shares the results list, so loader updates show up after
        // notifyDataSetChanged without a new adapter.
        resultsAdapter = new PersonSearchResultsListAdapter(
            getActivity(),
            R.layout.person_search_results_list_row,
            0,
            results
        );
        setListAdapter(resultsAdapter);

        getListView().setOnItemClickListener((parent, view, position, id) -> {
            onSearchResultClicked(parent, view, position, id);
        });

    }

    private void onSearchResultClicked(final AdapterView parent, final View view, int position, long id) {
        // position is used directly as an index into results.
        SearchPeoplePerson searchPerson =
            results.get(position);
        // A person with a non-null Services application gets the existing-person dialog instead of
        // being turned into a new person.
        if (searchPerson.getApplications() != null && searchPerson.getApplications().getServices() != null) {
            showExistingPersonDialog(searchPerson);
        } else {
            hideKeyboard();
            Person person = new Person();
            person.setId(searchPerson.getId());
            person.setFirstName(searchPerson.getFirstName());
            person.setMiddleName(searchPerson.getMiddleName());
            person.setLastName(searchPerson.getLastName());
            if (searchPerson.getEmailAddress() != null) {
                // Only the single search email is carried over; it becomes the sole address in new
                // contact data keyed to the person's id.
                ContactData contactData = ContactData.createNewContactData(person.getId());
                EmailAddress emailAddress = EmailAddress.createNewEmailAddress();
                emailAddress.setAddress(searchPerson.getEmailAddress());
                contactData.getEmailAddresses().add(emailAddress);
                person.setContactData(contactData);
            }

            Bundle args = new Bundle();
            args.putParcelable("person", person);
            LoaderManager.getInstance(this).restartLoader(
                1,
                args,
                newPersonLoaderCallbacks
            );
        }
    }

    private void showExistingPersonDialog(SearchPeoplePerson person) {
        AddExistingPersonAlertDialogFragment.newInstance(person).show(
            getChildFragmentManager(),
            AddExistingPersonAlertDialogFragment.TAG
        );
    }

    public static AddPersonSearchFragment newInstance(int organizationId) {
        AddPersonSearchFragment fragment = new AddPersonSearchFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs up to a second after the last keystroke, so it first checks that the fragment is still
     * attached and not being removed.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded() && !isRemoving()) {
                Bundle args = new Bundle();
                args.putString("search_query", searchText);
                LoaderManager.getInstance(AddPersonSearchFragment.this).restartLoader(
                    0,
                    args,
                    resultsLoaderCallbacks
                );
                // The create option appears only once a non-empty search has been started.
                createNewPersonSection.setVisibility(View.VISIBLE);
            }
        }
    };

    private final LoaderManager.LoaderCallbacks<List<SearchPeoplePerson>> resultsLoaderCallbacks
        = new LoaderManager.LoaderCallbacks<List<SearchPeoplePerson>>() {

        @Override
        public Loader<List<SearchPeoplePerson>> onCreateLoader(int id, Bundle args) {
            String searchQuery = args.getString("search_query");
            return new PeopleSearchLoader(
                getActivity(),
                searchQuery,
                peopleApi
            );
        }

        @Override
        public void onLoadFinished(Loader<List<SearchPeoplePerson>> loader, List<SearchPeoplePerson> data) {
            // Results are replaced, not appended; a null result leaves the list empty.
            results.clear();
            if (data != null) {
                results.addAll(data);
            }
            resultsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<SearchPeoplePerson>> loader) {

        }

    };

    /**
     * Loader 1. The person from the args is kept in a field because onLoadFinished receives only
     * the loaded fields, not the args.
     */
    private final LoaderManager.LoaderCallbacks<List<CustomField>> newPersonLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<CustomField>>() {

        private Person person;

        @Override
        public Loader<List<CustomField>> onCreateLoader(int id, Bundle args) {
            this.person = args.getParcelable("person");
            return customFieldsHelper.createCustomFieldsLoader(
                organizationId,
                "person",
                true,
                getActivity()
            );
        }

        @Override
        public void onLoadFinished(Loader<List<CustomField>> loader, List<CustomField> customFields) {
            // Copied into an ArrayList for the event; a null customFields list would throw here.
            ArrayList<CustomField> customFieldArray = new ArrayList<CustomField>(customFields);
            getScopedBus().post(new CreateNewPersonEvent(person, customFieldArray));
            // Destroying the loader after posting stops LoaderManager from redelivering its cached
            // result later and posting a second event.
            LoaderManager.getInstance(AddPersonSearchFragment.this).destroyLoader(1);
        }

        @Override
        public void onLoaderReset(Loader<List<CustomField>> loader) {
        }

    };

    private Person createPersonFromName(String name) {
        Person person = new Person();
        if (name == null || name.equals("")) {
            return person;
        }

        // Splits on runs of spaces. "Mary Ann Smith" gives first "Mary" and last "Smith" with the
        // middle word dropped; "Cher" sets only the first name.
        String parts[] = name.split("[ ]+");
        person.setFirstName(parts[0]);
        if (parts.length > 1) {
            person.setLastName(parts[parts.length-1]);
        }

        return person;
    }
}
