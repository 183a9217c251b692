/*
 * Side navigation menu for the logged-in person: a header with the person's name, photo and
 * organization, help and settings buttons, and a pull-to-refresh list of scheduled plans. onCreate
 * reads the ids and subscribes to four streams from NavigationMenuViewModel. onCreateView inflates
 * the views, and onViewCreated builds the MergeAdapter of header, plan rows and empty row. Plan
 * results refill the shared plans list behind the row adapter. Taps become events posted on the
 * scoped bus, and a refresh asks the API helper to sync the person, messages and linked accounts.
 */
package com.elrinix.planningcenteronline.sidemenu;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.people.profile.events.ShowPersonProfileEvent;
import com.elrinix.planningcenteronline.plans.PlansUtils;
import com.elrinix.planningcenteronline.sidemenu.events.CloseSideMenuEvent;
import com.elrinix.planningcenteronline.sidemenu.events.HelpEvent;
import com.elrinix.planningcenteronline.sidemenu.events.MySchedulePlanSelectedEvent;
import com.elrinix.planningcenteronline.sidemenu.events.SettingsEvent;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import com.commonsware.cwac.merge.MergeAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

public class NavigationMenuFragment extends PlanningCenterOnlineBaseFragment {
    public static final String TAG = NavigationMenuFragment.class.getName();

    /**
     * ButterKnife fields can't be private, because the binding class assigns them directly on the
     * fragment.
     */
    @BindView(R.id.my_schedule_view_container)
    protected View myScheduleView;
    @BindView(R.id.my_schedule_list)
    protected ListView myScheduleList;

    /**
     * These three are looked up by hand in onCreateView rather than through ButterKnife.
     */
    protected TextView personNameView;
    protected TextView orgNameView;
    protected ImageView thumbnailView;

    private int organizationId;
    /**
     * personName and photoThumbnailUrl cache the latest stream values so that showPersonProfile
     * can send them.
     */
    private String personName;
    private String photoThumbnailUrl;
    /**
     * Starts as the argument value and is replaced by updatePersonPhoto whenever the loaded person
     * reports a different value.
     */
    private String maxPermissions;

    private MySchedulePlansListAdapter planListAdapter;
    private MergeAdapter myScheduleAdapter;

    private int loggedInPersonId;

    private View scheduleHeaderView;
    private View emptyScheduleView;

    /**
     * The same list instance backs planListAdapter, so it is final and refilled in place rather
     * than replaced.
     */
    private final List<Plan> plans = new ArrayList<Plan>();

    /**
     * Each helper comes from a singleton factory and is fetched once, when the fragment is
     * constructed.
     */
    protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
    protected LinkedAccountsDataHelper linkedAccountsDataHelper = OrganizationDataHelperFactory.getInstance().getLinkedAccountsDataHelper();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected MessagesDataHelper messagesDataHelper = PeopleDataHelperFactory.getInstance().getMessagesDataHelper();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected ImageLoader imageLoader = ImageLoader.getInstance();


    public static NavigationMenuFragment newInstance(int organizationId,
                                                     String loggedInName,
                                                     int loggedInPersonId,
                                                     String maxPermissions) {
        NavigationMenuFragment fragment = new NavigationMenuFragment();

        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putString("logged_in_person_name", loggedInName);
        args.putInt("logged_in_person_id", loggedInPersonId);
        args.putString("max_permissions", maxPermissions);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Fed by the current-person stream; a null person keeps the name that came from the arguments.
     */
    private void updatePersonName(Person person) {
        if (person != null) {
            personName = person.getName();
            personNameView.setText(personName);
        }
    }

    /**
     * Fed by the stream for organizationId and loggedInPersonId. It caches the thumbnail url for
     * the profile event, and ImageLoader loads the image into thumbnailView asynchronously.
     */
    private void updatePersonPhoto(Person person) {
        if (person != null) {
            photoThumbnailUrl = person.getPhotoThumbnailUrl();

            imageLoader.displayImage(person.getPhotoThumbnailUrl(), thumbnailView);

            if (!TextUtils.equals(maxPermissions, person.getMaxPermissions())) {
               maxPermissions = person.getMaxPermissions();
            }
        }
    }


    /**
     * Clears the list and refills it in place, so a null result empties the schedule. The empty
     * row is active only when the result is null or empty: 3 plans hide it and 0 show it below the
     * header. Both adapters exist by now, because LiveData delivers to this owner only once it is
     * started, which is after onViewCreated.
     */
    private void updateSchedulePlans(List<Plan> planData) {
        plans.clear();
        if (planData != null) {
            plans.addAll(planData);
        }
        planListAdapter.notifyDataSetChanged();
        myScheduleAdapter.setActive(emptyScheduleView, planData == null || planData.size() <= 0);
    }

    private void refreshData() {
        // Runs from the swipe-to-refresh listener set in onViewCreated. The three loads are
        // started independently, and the boolean flags are passed as they stand.
        apiServiceHelper.startPersonSync(getActivity(), loggedInPersonId, organizationId, false, true, true, true);
        apiServiceHelper.loadReceivedMessages(getActivity(), loggedInPersonId, true);
        apiServiceHelper.loadLinkedAccounts(getActivity(), loggedInPersonId, true);
    }

    private void closeMenuAndShowProfile() {
        // The close request goes out first, and the profile event follows 200 ms later on this
        // thread's looper, so the menu starts closing before the profile opens.
        getScopedBus().post(new CloseSideMenuEvent());
        new Handler().postDelayed(() -> showPersonProfile(), 200);
    }

    private void showPersonProfile() {
        // The name and thumbnail url may still be the argument value and null if the person
        // streams haven't delivered yet.
        getScopedBus().post(new ShowPersonProfileEvent(organizationId, loggedInPersonId, personName, photoThumbnailUrl, true, false));
    }

    private void openSettings(View v) {
        getScopedBus().post(new SettingsEvent());
    }

    private void updateHasResources(List<ResourceStatus> resourceStatuses) {
        // Swipe-to-refresh is on only when the person has at least one resource status; null or an
        // empty list turns it off.
        setSwipeEnabled(resourceStatuses != null && resourceStatuses.size() > 0);
    }

    private void onHeaderClick(View v) {
        closeMenuAndShowProfile();
    }

    private void onHelpClick(View helpButton) {
        getScopedBus().post(new HelpEvent());
    }

    private void onScheduleItemClick(AdapterView parent, View view, int position, long id) {
        // MergeAdapter positions cover the header, the plan rows and the empty row. Only positions
        // owned by the plan adapter are handled, so taps on the header or empty row do nothing.
        // With the header at position 0, position 1 is the first plan.
        if (myScheduleAdapter.getAdapter(position) instanceof MySchedulePlansListAdapter) {
            Plan plan = (Plan) myScheduleAdapter.getItem(position);
            // A plan that is not viewable shows a message; any other plan posts its organization,
            // service type and plan ids.
            if (plan.isNotViewable()) {
                PlansUtils.showPlanNotViewableMessage(getActivity(), plan);
            } else {
                getScopedBus().post(
                        new MySchedulePlanSelectedEvent(plan.getOrganization().getId(), plan.getServiceTypeId(), plan.getId()));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads back what newInstance stored; a missing person id defaults to 0.
        organizationId = getArguments().getInt("organization_id");
        personName = getArguments().getString("logged_in_person_name");
        loggedInPersonId = getArguments().getInt("logged_in_person_id", 0);
        maxPermissions = getArguments().getString("max_permissions");

        getScopedBus().register(this);

        // ViewModelProvider(this) scopes the view model to this fragment. Each stream is created
        // only on its first request, so the ids passed here take effect once. Observers bound to
        // this fragment are removed when it is destroyed.
        NavigationMenuViewModel viewModel = new ViewModelProvider(this).get(NavigationMenuViewModel.class);
        viewModel.getPersonSchedulePlansLiveData(loggedInPersonId, plansDataHelper).observe(this, this::updateSchedulePlans);
        viewModel.getResourceStatuses("person", loggedInPersonId, resourcesDataHelper).observe(this, this::updateHasResources);
        viewModel.getPersonLiveData(organizationId, loggedInPersonId, peopleDataHelper).observe(this, this::updatePersonPhoto);
        viewModel.getCurrentPersonLiveData(peopleDataHelper).observe(this, this::updatePersonName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.navigation_menu, container, false);

        // Fills myScheduleView and myScheduleList through NavigationMenuFragment_ViewBinding.
        ButterKnife.bind(this, v);

        personNameView = (TextView) ViewUtils.findView(v, R.id.person_name);
        orgNameView = (TextView) ViewUtils.findView(v, R.id.org_name);
        thumbnailView = (ImageView) ViewUtils.findView(v, R.id.person_thumbnail);

        // Shows the argument name at once; updatePersonName overwrites it when the current person
        // loads.
        personNameView.setText(personName);

        View vTappableArea = ViewUtils.findView(v, R.id.navigation_menu_top_header_section);
        vTappableArea.setOnClickListener(headerClickListener);

        // The header and empty rows are inflated without attaching and given AbsListView params,
        // because they become ListView rows through the MergeAdapter rather than children of
        // container.
        scheduleHeaderView = inflater.inflate(R.layout.side_navigation_my_schedule_header_section, container, false);
        scheduleHeaderView.setLayoutParams(
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        emptyScheduleView = inflater.inflate(R.layout.navigation_menu_empty_schedule_section, container, false);
        emptyScheduleView.setLayoutParams(
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View helpButton = ViewUtils.findView(v, R.id.help_button);
        helpButton.setOnClickListener( vHelp -> onHelpClick(vHelp));

        View settingsButton = ViewUtils.findView(v, R.id.settings_button);
        settingsButton.setOnClickListener(vSettings -> openSettings(vSettings));

        // The view returned by initSwipeRefresh, not v itself, becomes the fragment's view.
        return initSwipeRefresh(v,false, R.id.my_schedule_list);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setOnRefreshListener(()-> refreshData());

        // The organization name is read once here and isn't observed.
        orgNameView.setText(organizationDataHelper.getOrganizationName(getActivity()));

        // Passing 0 as the text view id works because the adapter overrides getView.
        planListAdapter = new MySchedulePlansListAdapter(getActivity(), R.layout.my_schedule_list_row, 0, plans);

        myScheduleAdapter = new MergeAdapter();
        // Order sets the row layout: the header first, then the plans, then the empty row. The
        // empty row starts inactive, so no empty message shows until the first plan result
        // arrives.
        myScheduleAdapter.addView(scheduleHeaderView);
        myScheduleAdapter.addAdapter(planListAdapter);
        myScheduleAdapter.addView(emptyScheduleView);
        myScheduleAdapter.setActive(emptyScheduleView, false);
        myScheduleList.setAdapter(myScheduleAdapter);
        myScheduleList.setOnItemClickListener((parent, view1, position, id) -> onScheduleItemClick(parent, view1, position, id));
    }

    /**
     * Created when the fragment is constructed, so it already exists when onCreateView attaches it
     * to the header area.
     */
    private final View.OnClickListener headerClickListener = v -> onHeaderClick(v);
}
