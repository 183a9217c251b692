/*
 * Shows a person's custom fields in a list and switches between a read-only view and an assigning
 * mode, driven by menu items placed in the host activity's toolbar. The assigning flag decides
 * which menu, navigation icon and title appear, and whether rows can be clicked. It is also the
 * argument of the custom fields loader (id 1), which is restarted on every switch. Tapping a row
 * stores its position and loads the Person (loader id 3), then posts an
 * AssignPersonCustomPropertiesEvent with the fields and that position. The flag is saved with the
 * instance state and resumes assigning after recreation.
 */
package com.elrinix.planningcenteronline.people.profile.customproperties;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.ContactDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.fragments.ToolbarProvider;
import com.elrinix.planningcenteronline.people.events.AssignPersonCustomPropertiesEvent;

import java.util.ArrayList;
import java.util.List;

public class CustomPropertiesFragment extends PlanningCenterOnlineBaseListFragment {

	public static final String TAG = "CustomPropertiesFragment";

	protected ApiServiceHelper apiHelper = ApiFactory.getInstance().getServiceHelper();
	protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
	protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
	protected ContactDataHelper contactDataHelper = PeopleDataHelperFactory.getInstance().getContactDataHelper();
	protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    /**
     * True when the shown person is the signed-in user; set once in onCreate and read only by
     * updateTitle.
     */
    private boolean isCurrentUser;

	/**
	 * Mode flag: false shows the fields read-only, true makes rows clickable for editing. It is
	 * saved in onSaveInstanceState and restored in onViewCreated.
	 */
	private boolean assigning;

    private int organizationId;
    private int personId;
    private String personFirstName;

    /**
     * Position of the last tapped row, kept in a field because the person loader's callback reads
     * it only after the load finishes.
     */
    private int selectedIndex;

    private CustomPropertiesListAdapter adapter;
    /**
     * Backing list shared with the adapter and refilled in place by the custom fields loader, so
     * the object is never replaced.
     */
    private final ArrayList<CustomField> customFields = new ArrayList<>();

    private Toolbar toolbar;
    /**
     * Copied from the host's isToolbarEnabled; selects the inverted variants of the close icon and
     * of both menus.
     */
    private boolean inverted = false;


	public CustomPropertiesFragment() {
	}

	public static CustomPropertiesFragment newInstance(int organizationId, int personId, String personFirstName) {
		CustomPropertiesFragment fragment = new CustomPropertiesFragment();

		Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("person_id", personId);
        args.putString("person_first_name", personFirstName);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Pull-to-refresh handler: asks the API service helper to start a sync of this person in this
	 * organization.
	 */
	private void refreshPerson() {
		apiHelper.startPersonSync(getActivity(), personId, organizationId, false, false, false, true);
	}

    /**
     * Enters assigning mode. The flag must be set before reloadCustomFields, which reads it for
     * the adapter's enabled state and the loader argument, and before updateTitle picks the title.
     */
    private void startAssigning() {
	    assigning = true;
        reloadCustomFields();
        hideNavigation();
        showActionModeMenu();
        updateTitle();
    }

    /**
     * Shows a close icon whose click acts like the back button; does nothing when there is no
     * toolbar.
     */
    private void showCloseNavigation() {
	    if (toolbar != null) {
            toolbar.setNavigationIcon(inverted ? R.drawable.ic_person_profile_close_inverted : R.drawable.ic_person_profile_close);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    private void hideNavigation() {
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * The menu is inflated straight into the host toolbar instead of the fragment options menu, so
     * its item clicks have to be routed back to onOptionsItemSelected.
     */
    private void showActionModeMenu() {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(inverted ? R.menu.custom_properties_action_mode_inverted : R.menu.custom_properties_action_mode);
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
    }

    /**
     * Same wiring as showActionModeMenu, but with the read-only profile menu.
     */
    private void showProfileMenu() {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(inverted ? R.menu.person_profile_custom_properties_inverted : R.menu.person_profile_custom_properties);
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
    }

	/**
	 * Leaves assigning mode; the caller in onOptionsItemSelected restores the navigation icon and
	 * the menu.
	 */
	private void stopAssigning() {
        assigning = false;
        reloadCustomFields();
        updateTitle();
    }

	/**
	 * The arguments carry the current assigning flag, so they must be rebuilt after every mode
	 * change.
	 */
	private Bundle createLoaderArgs() {
        Bundle args = new Bundle();
        args.putBoolean("include_empty_fields", assigning);
        return args;
    }

    private final LoaderManager.LoaderCallbacks<List<CustomField>> customFieldsCallbacks = new LoaderManager.LoaderCallbacks<List<CustomField>>() {

        @Override
        public Loader<List<CustomField>> onCreateLoader(int id, Bundle args) {
            // Reads back the flag stored by createLoaderArgs, defaults to false when there are no
            // arguments, and passes it to the data helper's loader.
            boolean filterEmpty = args != null ? args.getBoolean("include_empty_fields", false) : false;
            return peopleDataHelper.getCustomFieldsLoader(organizationId, personId, filterEmpty, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<CustomField>> loader, List<CustomField> data) {
            // Clears and refills the shared list rather than replacing it, because the adapter was
            // built on this same list object; a null result leaves the list empty.
            customFields.clear();
            if (data != null) {
                customFields.addAll(data);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<CustomField>> loader) {

        }

    };


    /**
     * Does nothing before onViewCreated has built the adapter. restartLoader, unlike initLoader,
     * discards any existing loader 1, so the new arguments take effect.
     */
    private void reloadCustomFields() {
        if (adapter != null) {
            adapter.setDisabled(!assigning);
            LoaderManager.getInstance(CustomPropertiesFragment.this).restartLoader(1, createLoaderArgs(), customFieldsCallbacks);
        }
    }

    /**
     * Rows only receive clicks in assigning mode, because otherwise the adapter reports every row
     * as disabled.
     */
    private void onPersonItemClick(AdapterView parent, View view, int position, long id) {
        selectedIndex = position;
        // restartLoader makes every tap start a fresh person load, even when loader 3 already
        // exists.
        LoaderManager.getInstance(this).restartLoader(3, null, personCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<Person> personCallbacks = new LoaderManager.LoaderCallbacks<Person>() {

        @Override
        public Loader<Person> onCreateLoader(int id, Bundle args) {
            // Loads the person by organization and person id; the tapped position plays no part in
            // the load.
            return peopleDataHelper.getPersonLoader(organizationId, personId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Person> loader, Person data) {
            if (data != null) {
                // Posts only when the person was found; the event carries the shared field list
                // and the stored row position.
                getScopedBus().post(new AssignPersonCustomPropertiesEvent(data, customFields, selectedIndex));
            }
            // Loader 3 is a one-shot lookup for each tap, so it is destroyed once handled and the
            // next tap builds a new one.
            LoaderManager.getInstance(CustomPropertiesFragment.this).destroyLoader(3);
        }

        @Override
        public void onLoaderReset(Loader<Person> loader) {

        }

    };

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), CustomPropertiesFragment.class, "Profile Tags", null);
    }

	@Override
	protected Loader<Cursor> createLoader(int id, Bundle args) {
		// Cursor over the person resource for this person id; its row count decides whether
		// pull-to-refresh is offered.
		return resourcesDataHelper.createCursorLoader("person", personId, getActivity());
	}

	@Override
	protected void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
		// Swipe refresh is on only when the cursor has at least one row; a null cursor turns it
		// off.
		if (data != null) {
			setSwipeEnabled(data.getCount() > 0);
		} else {
			setSwipeEnabled(false);
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Missing arguments read as 0 for both ids and as null for the first name.
        organizationId = getArguments().getInt("organization_id");
        personId = getArguments().getInt("person_id");
        personFirstName = getArguments().getString("person_first_name");

        isCurrentUser = peopleDataHelper.getCurrentPersonId(getActivity()) == personId;

		setHasOptionsMenu(true);
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The passed menu is left untouched; the items go into the host toolbar instead, chosen by
        // the current mode.
        super.onCreateOptionsMenu(menu, inflater);
        if (! assigning) {
            showProfileMenu();
        } else {
            showActionModeMenu();
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View root = inflater.inflate(R.layout.person_custom_properties, container, false);
        ButterKnife.bind(this, root);

        // Without a ToolbarProvider host the toolbar stays null and the null-checked helpers do
        // nothing.
        if (getActivity() instanceof ToolbarProvider) {
            toolbar = ((ToolbarProvider) getActivity()).getToolbar();
            inverted = ((ToolbarProvider) getActivity()).isToolbarEnabled();
        }

        return initSwipeRefresh(root, false, android.R.id.list);
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Order for the done item: restore the close icon, leave assigning mode (this reloads the
        // list and the title), then swap back to the read-only menu.
        switch (item.getItemId()) {
            case R.id.assign_custom_properties:
                startAssigning();
                return true;
            case R.id.assign_custom_properties_done:
                showCloseNavigation();
                stopAssigning();
                showProfileMenu();
                return true;
            default:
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

        // Navigation is applied again for the current mode on every resume, because the toolbar
        // belongs to the activity.
        if (! assigning) {
            showCloseNavigation();
        } else {
            hideNavigation();
        }

        updateTitle();
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("saved_assigning_custom_properties", assigning);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setOnRefreshListener(() -> refreshPerson());

        // The adapter is built on customFields, the list the loader refills, and starts disabled
        // unless the fragment is assigning.
        adapter = new CustomPropertiesListAdapter(getActivity(), R.layout.person_custom_properties_list_row, 0, customFields);
        adapter.setDisabled(! assigning);
        getListView().setAdapter(adapter);

        getListView().setOnItemClickListener((parent, view1, position, id) -> onPersonItemClick(parent, view1, position, id));

		// Only a recreated fragment can resume assigning. A fresh one instead calls
		// loadPersonCustomFields.
		if (savedInstanceState != null) {
			assigning = savedInstanceState.getBoolean("saved_assigning_custom_properties");

			// When the saved flag is true, startAssigning sets up the menu, navigation, title and
			// loader restart for that mode again.
			if (assigning) {
                startAssigning();
			}
		} else {
			apiHelper.loadPersonCustomFields(getActivity(), organizationId);
		}

		// Loader 2 uses the inherited callbacks. Loader 1 reuses the loader that startAssigning
		// may already have restarted above; otherwise it starts with the current flag.
		LoaderManager.getInstance(this).initLoader(2, null, loaderCallbacks);
        LoaderManager.getInstance(this).initLoader(1, createLoaderArgs(), customFieldsCallbacks);
	}

    /**
     * Title choice, for example: when not assigning, a non-empty first name of another person
     * gives the formatted title with that name. The same name for the current user gives the fixed
     * current-user title. An empty name gives the empty-user title, and assigning always gives the
     * edit title.
     */
    private void updateTitle() {
        if (toolbar != null) {
            if (! assigning) {
                if (! TextUtils.isEmpty(personFirstName)) {
                    if (! isCurrentUser) {
                        toolbar.setTitle(String.format(getString(R.string.person_custom_properties_title), personFirstName));
                    } else {
                        toolbar.setTitle(R.string.person_custom_properties_current_user_title);
                    }
                } else {
                    toolbar.setTitle(R.string.person_custom_properties_empty_user_title);
                }
            } else {
                toolbar.setTitle(R.string.edit_tags_cab_title);
            }
        }
    }
}
