/*
 * Lists the signup sheets offered to one person for one service type, with a header row before
 * each plan's sheets, and lets the user tick sheets and post an event to accept them. On first
 * creation it asks the API helper to fetch the sheets. A loader reads them, and onLoadFinished
 * rebuilds the shared signupSheets list that backs the adapter. The selectedSignupSheetIds list is
 * saved with instance state and reapplied on every load, and it decides whether the sign-up menu
 * item is shown. Row clicks and the sign-up action both leave this fragment as events on the
 * scoped bus.
 */
package com.elrinix.planningcenteronline.plans.signupsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.loaders.SignupSheetsLoader;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.pco.models.plans.AcceptSignupParameters;
import com.elrinix.pco.models.plans.NewSignupConflict;
import com.elrinix.pco.models.plans.SignupSheet;
import com.elrinix.pco.models.plans.SignupSheetMetadata;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.signupsheets.events.AcceptSignupsEvent;
import com.elrinix.planningcenteronline.plans.signupsheets.events.SignupSheetSelectedEvent;
import com.elrinix.planningcenteronline.views.StickyHeaderItemDecoration;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SignupSheetsFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG = SignupSheetsFragment.class.getSimpleName();

    protected ResourcesDataHelper resourcesDataHelper;
    protected PlansDataHelper plansDataHelper;
    protected ApiServiceHelper apiServiceHelper;
    protected PlansApi plansApi;
    protected PeopleDataHelper peopleDataHelper;

    private final HouseholdMembersDataHelper householdMembersDataHelper;
    private final ImageLoader imageLoader;
    @BindView(R.id.household_member_section)
    protected View householdMemberSection;
    @BindView(R.id.household_member_name)
    protected TextView householdMemberName;
    @BindView(R.id.household_member_avatar)
    protected ImageView householdMemberAvatar;

    @BindView(android.R.id.list)
    protected RecyclerView signupSheetsRecyclerView;
    @BindView(android.R.id.empty)
    protected View emptyView;

    private SignupSheetsViewModel viewModel;

    private int personId;
    private int serviceTypeId;
    private String serviceTypeName;

    /**
     * Flat list backing the adapter, with header rows placed between sheets. The listeners read a
     * row position from the view's tag and use it as an index here, so this list must stay in the
     * same order as the adapter's rows.
     */
    private final List<SignupSheet> signupSheets = new ArrayList<>();
    /**
     * IDs of the ticked sheets, kept free of duplicates by every add path. It outlives reloads
     * because each load copies selection from it into the fresh SignupSheet objects.
     */
    private ArrayList<String> selectedSignupSheetIds = new ArrayList<>();

    private SignupSheetsRecyclerAdapter signupSheetsAdapter;

    /**
     * Posts the clicked sheet with this fragment's person and service type so another component
     * can open it.
     */
    private final View.OnClickListener sheetClickListener =
            view -> {
                int position = (Integer)view.getTag();
                SignupSheet signupSheet = signupSheets.get(position);
                getScopedBus().post(new SignupSheetSelectedEvent(signupSheet, personId, serviceTypeId));
            };

    /**
     * The lambda delegates to onSheetCheckedChanged, which updates selection state and the options
     * menu.
     */
    private final CompoundButton.OnCheckedChangeListener sheetCheckedChangeListener =
            (buttonView, isChecked) -> onSheetCheckedChanged(buttonView, isChecked);

    /**
     * The argument keys must match those read in onCreate, where requireArguments throws if no
     * arguments were set.
     */
    public static SignupSheetsFragment newInstance(int personId, int serviceTypeId, String serviceTypeName) {
        SignupSheetsFragment fragment = new SignupSheetsFragment();
        Bundle args = new Bundle();
        args.putInt("person_id", personId);
        args.putInt("service_type_id", serviceTypeId);
        args.putString("service_type_name", serviceTypeName);
        fragment.setArguments(args);
        return fragment;
    }

    /* BEGIN Lifecycle */

    {
        // inject dependencies
        resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
        plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
        apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
        plansApi = ApiFactory.getInstance().getPlansApi();
        peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
        householdMembersDataHelper = PeopleDataHelperFactory.getInstance().getHouseholdMembersDataHelper();
        // get image loader
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        personId = requireArguments().getInt("person_id");
        serviceTypeId = requireArguments().getInt("service_type_id");
        serviceTypeName = requireArguments().getString("service_type_name");
        setHasOptionsMenu(true);
        // The saved selection replaces the empty default list, so the next onLoadFinished ticks
        // the same sheets again.
        if (savedInstanceState != null) {
            selectedSignupSheetIds = savedInstanceState.getStringArrayList("saved_selected_signup_sheet_ids");
        }
        // The ViewModel is scoped to the activity, so its household member data outlives this
        // fragment's view and can be shared with other fragments of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(SignupSheetsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View signupSheetsView = inflater.inflate(R.layout.signup_sheets, container, false);
        ButterKnife.bind(this, signupSheetsView);
        TextView serviceTypeNameText = (TextView) ViewUtils.findView(signupSheetsView, R.id.service_type_name);
        serviceTypeNameText.setText(serviceTypeName);
        return initSwipeRefresh(signupSheetsView, false, android.R.id.list, android.R.id.empty);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh restarts the loader rather than triggering a new network fetch.
        setOnRefreshListener(() -> loadSignupSheets());

        int currentPersonId = peopleDataHelper.getCurrentPersonId(getActivity());

        signupSheetsAdapter = new SignupSheetsRecyclerAdapter(sheetCheckedChangeListener, sheetClickListener, requireActivity());

        signupSheetsRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        signupSheetsRecyclerView.setAdapter(signupSheetsAdapter);
        // With no item animator, resubmitting the list after a selection change runs no row
        // animations.
        signupSheetsRecyclerView.setItemAnimator(null);

        // The decoration asks isStickyHeader for each position, so only plan header rows pin to
        // the top while scrolling.
        signupSheetsRecyclerView.addItemDecoration(
                new StickyHeaderItemDecoration(signupSheetsRecyclerView, false, this::isStickyHeader));


        // Loader id 0 is the id that loadSignupSheets restarts. initLoader reuses an existing
        // loader after recreation instead of building a new one.
        LoaderManager.getInstance(this).initLoader(0, null, signupSheetsLoaderCallbacks);

        // The fetch runs only on first creation. If the viewed person is the signed-in one it uses
        // the plain call; otherwise it uses the household-member call, which also takes the
        // signed-in person's id.
        if (savedInstanceState == null) {
            if (personId == currentPersonId) {
                apiServiceHelper.fetchSignupSheets(getActivity(), personId, serviceTypeId);
            } else {
                apiServiceHelper.fetchHouseholdMemberSignupSheets(getActivity(), currentPersonId, personId, serviceTypeId);
            }
        }

        // The household member banner appears only when viewing someone other than the signed-in
        // person.
        householdMemberSection.setVisibility(currentPersonId == personId ? View.GONE : View.VISIBLE);

        viewModel.getHouseholdMembers(currentPersonId, householdMembersDataHelper).observe(getViewLifecycleOwner(), householdMembers -> updateHouseholdMember(householdMembers));

    }

    @Override
    public void onResume() {
        super.onResume();
        // actionBarController can be null, so the title is set only when one is present.
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.signup_sheets_title);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("saved_selected_signup_sheet_ids", selectedSignupSheetIds);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.signup_sheets, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // When nothing is selected the sign-up item is removed. The selection handlers call
        // invalidateOptionsMenu so that this check runs again.
        if (selectedSignupSheetIds.size() == 0) {
            menu.removeItem(R.id.sign_up);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.sign_up) {
            acceptSelectedSignups();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /* END Lifecycle */

    private void updateHouseholdMember(List<HouseholdMember> householdMembers) {
        // Only the first member whose id matches personId fills the banner. If the list is null or
        // has no match, the avatar and name are left as they were.
        if (householdMembers != null) {
            for (HouseholdMember householdMember : householdMembers) {
                if (householdMember.getPersonId() == personId) {
                    imageLoader.displayImage(householdMember.getPhotoThumbnailUrl(), householdMemberAvatar);
                    householdMemberName.setText(String.format(getString(R.string.signup_sheets_household_info_text), householdMember.getFirstName()));
                    break;
                }
            }
        }
    }

    /* BEGIN Signups */

    private void acceptSelectedSignups() {
        postAcceptSignupsEvent();
    }

    /**
     * Selection is read from each row's isSelected flag rather than from the ID list. For example,
     * two ticked sheets give two parameter sets, each carrying the same person and service type.
     */
    private void postAcceptSignupsEvent() {
        List<SignupSheet> selectedSignupSheets = new ArrayList<>();
        for (SignupSheet signupSheet : signupSheets) {
            if (signupSheet.isSelected()) {
                selectedSignupSheets.add(signupSheet);
            }
        }
        List<AcceptSignupParameters> parametersList = new ArrayList<>();
        for (SignupSheet signupSheet : selectedSignupSheets) {
            parametersList.add(new AcceptSignupParameters(personId, serviceTypeId, signupSheet.getId()));
        }
        getScopedBus().post(new AcceptSignupsEvent(parametersList));
    }

    /* BEGIN Handle data requests */
    private final LoaderManager.LoaderCallbacks<List<SignupSheet>> signupSheetsLoaderCallbacks = new LoaderManager
            .LoaderCallbacks<List<SignupSheet>>() {

        @Override
        public Loader<List<SignupSheet>> onCreateLoader(int id, Bundle args) {
            setSwipeEnabled(true);
            return new SignupSheetsLoader(getActivity(), personId, serviceTypeId, plansApi, peopleDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<List<SignupSheet>> loader, List<SignupSheet> data) {
            if (data != null) {
                signupSheets.clear();
                // Because the start value is -1, the first sheet always gets a header. After that,
                // a header is added whenever the plan id changes from the previous sheet, so the
                // data must arrive grouped by plan. For example, plan ids 5, 5, 7 give five rows:
                // a header, two sheets, a header and one sheet.
                int lastPlanId = -1;
                // Track unique conflicts (by name) for each signup sheet
                Map<String, String> uniqueConflicts = new HashMap<>();
                for (SignupSheet onlineSignupSheet : data) {
                    if (onlineSignupSheet.getPlanId() != lastPlanId) {
                        SignupSheet signupSheetHeader = new SignupSheet();
                        // Each header copies the id and title of the first sheet of its plan.
                        signupSheetHeader.setId(onlineSignupSheet.getId());
                        signupSheetHeader.setTitle(onlineSignupSheet.getTitle());
                        signupSheetHeader.setHeader(true);
                        signupSheets.add(signupSheetHeader);
                        lastPlanId = onlineSignupSheet.getPlanId();
                    }
                    // The map is reused for every sheet, so it is cleared first. Conflicts are
                    // keyed by name, and the first text seen for a name wins. HashMap values come
                    // out in no guaranteed order.
                    uniqueConflicts.clear();
                    for (SignupSheetMetadata signupSheetMetadata : onlineSignupSheet.getSignupSheetMetadataList()) {
                        for (NewSignupConflict conflict : signupSheetMetadata.getConflicts()) {
                            if (!uniqueConflicts.containsKey(conflict.getName())) {
                                uniqueConflicts.put(conflict.getName(), conflict.getConflict());
                            }
                        }
                    }
                    onlineSignupSheet.setUniqueConflicts(new ArrayList<>(uniqueConflicts.values()));
                    // Selection is reapplied from the saved IDs, because the loader delivers new
                    // objects.
                    onlineSignupSheet.setSelected(selectedSignupSheetIds.contains(onlineSignupSheet.getId()));
                    signupSheets.add(onlineSignupSheet);
                }
            } else {
                signupSheets.clear();
            }
            // The same list object is handed to the adapter on every load and every selection
            // change.
            signupSheetsAdapter.submitList(signupSheets);

            // Header rows count toward the size, so any non-empty result hides the empty view.
            if (signupSheets.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // This pairs with setSwipeEnabled(true) in onCreateLoader, which brackets each load.
            setSwipeEnabled(false);
        }

        @Override
        public void onLoaderReset(Loader<List<SignupSheet>> loader) {

        }

    };

    /**
     * restartLoader throws away the current loader, and onCreateLoader builds a fresh one for the
     * same person and service type.
     */
    public void loadSignupSheets() {
        LoaderManager.getInstance(this).restartLoader(0, null, signupSheetsLoaderCallbacks);
    }

    /**
     * Adds the ID if it is missing, re-derives every non-header row's flag from the ID list, then
     * refreshes the menu and the adapter.
     */
    public void selectSignupSheet(String signupSheetId) {
        if (!selectedSignupSheetIds.contains(signupSheetId)) {
            selectedSignupSheetIds.add(signupSheetId);
        }
        for (SignupSheet signupSheet : signupSheets) {
            // Skip header rows
            if (!signupSheet.isHeader()) {
                signupSheet.setSelected(selectedSignupSheetIds.contains(signupSheet.getId()));
            }
        }
        requireActivity().invalidateOptionsMenu();
        signupSheetsAdapter.submitList(signupSheets);
    }

    /**
     * The row position comes from the checkbox tag. Unchecking removes the ID, and since IDs are
     * kept unique, one removal clears it.
     */
    private void onSheetCheckedChanged(CompoundButton checkBoxView, boolean isChecked) {
        int sheetPosition = (Integer)checkBoxView.getTag();
        SignupSheet signupSheet = signupSheets.get(sheetPosition);
        if (isChecked) {
            if (!selectedSignupSheetIds.contains(signupSheet.getId())) {
                selectedSignupSheetIds.add(signupSheet.getId());
            }
        } else { // is unchecked
            selectedSignupSheetIds.remove(signupSheet.getId());
        }
        // The flag is set from the ID list rather than from isChecked, so the row and the list
        // cannot disagree.
        signupSheet.setSelected(selectedSignupSheetIds.contains(signupSheet.getId()));
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * The answer comes from the adapter, so header rows are exactly the positions that stick.
     */
    private Boolean isStickyHeader(Integer adapterPosition) {
        return signupSheetsAdapter.isHeaderAt(adapterPosition);
    }

}
