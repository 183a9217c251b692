/*
 * Hosts the service-type screens as child fragments in one container and owns the custom action
 * bar that shows the current folder's title. Child fragments post bus events for choosing a
 * folder, going back, choosing a service type or changing the current folder. The handlers here
 * replace the child with a new ServiceTypesFragment or a ServiceTypePlansFragment. Titles come
 * back through updateTitle, which also asks the activity-scoped ServiceTypesParentViewModel for
 * that folder's service types to fill the navigation popup. Back presses go to the visible child
 * first and then to the child back stack.
 */
package com.elrinix.planningcenteronline.plans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.planningcenteronline.activities.ActionBarController;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineViewModel;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.events.CurrentFolderUpdatedEvent;
import com.elrinix.planningcenteronline.plans.events.ServiceTypeGroupSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.ServiceTypeNavigationSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.ServiceTypePlansHeaderBackButtonClickedEvent;
import com.elrinix.planningcenteronline.plans.events.ServiceTypeSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.ServiceTypesHeaderBackButtonClickedEvent;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class ServiceTypesParentFragment extends PlanningCenterOnlineBaseFragment
        implements ServiceTypesParent {

    public static final String PARENT_FRAGMENT_TAG = "ServiceTypesParentFragment";

    private int organizationId;

    private int parentId;

    /**
     * This one list is handed to the popup, then cleared and refilled on each update.
     */
    private final List<ServiceType> serviceTypes = new ArrayList<>();

    /**
     * Child view: action bar title view
     */
    private TextView titleView;

    /**
     * Child view: action bar view
     */
    private View actionBarView;

    /**
     * Child view: navigation anchor
     */
    private View navigationAnchorView;

    /**
     * The clicked view is not used, and the popup always anchors to navigationAnchorView.
     */
    private void showNavigationPopup(View view) {
        if (navigationPopup != null) {
            navigationPopup.show(navigationAnchorView, getActivity());
        }
    }

    /**
     * Created in onCreate and dismissed in onPause.
     */
    private ServiceTypeNavigationSelectionPopup navigationPopup;

    /**
     * Activity-scoped, so it is the same instance the child ServiceTypesFragment observes for the
     * current folder.
     */
    private PlanningCenterOnlineViewModel viewModel;
    private ServiceTypesParentViewModel serviceTypesParentViewModel;

    private final PeopleDataHelper peopleDataHelper =
            PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    /**
     * The current-folder flag is not a parameter here, because every child ServiceTypesFragment
     * created by this host gets true.
     */
    public static ServiceTypesParentFragment newInstance(int organizationId, int parentId) {
        ServiceTypesParentFragment fragment = new ServiceTypesParentFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("parent_id", parentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), ServiceTypesParentFragment.class, "All Plans", null);
    }


    /**
     * The visible ServiceTypesFragment is asked first, and if it declines at its top level, the
     * child back stack is popped. Otherwise a visible ServiceTypePlansFragment is tried in the
     * same way. It returns false only when no child handled the press and the back stack is empty,
     * so the activity can act.
     */
    public boolean handleBackPressed() {
        boolean wasHandled = false;

        ServiceTypesFragment serviceTypesFragment = (ServiceTypesFragment) getChildFragmentManager()
                .findFragmentByTag(ServiceTypesFragment.FRAGMENT_TAG);
        if (serviceTypesFragment != null && !serviceTypesFragment.isDetached() && serviceTypesFragment.isVisible()) {
            wasHandled = serviceTypesFragment.handleBackPressed() || popChildBackStack();
        } else {
            ServiceTypePlansFragment serviceTypePlansFragment = (ServiceTypePlansFragment) getChildFragmentManager()
                    .findFragmentByTag(ServiceTypePlansFragment.TAG);
            if (serviceTypePlansFragment != null && !serviceTypePlansFragment.isDetached() && serviceTypePlansFragment.isVisible()) {
                wasHandled = serviceTypePlansFragment.handleBackPressed() || popChildBackStack();
            } else {
                wasHandled = popChildBackStack();
            }
        }

        return wasHandled;
    }

    /**
     * Returns true only when an entry existed. The pop itself is queued rather than immediate.
     */
    private boolean popChildBackStack() {
        boolean wasHandled = false;

        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            wasHandled = true;
        }

        return wasHandled;
    }

    private void updateServiceTypes(List<ServiceType> serviceTypeList) {
        serviceTypes.clear();

        // A null list is treated as empty.
        if (serviceTypeList != null) {
            serviceTypes.addAll(serviceTypeList);
        }

        navigationPopup.setServiceTypes(serviceTypes);
    }

    @Override
    public void updateTitle(String title, int parentId) {
        titleView.setText(title);
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                0, parentId != 0 ? R.drawable.ic_expand_more : 0, 0);

        serviceTypesParentViewModel.loadServiceTypes(parentId, getActivity());

        if (parentId != 0) {
            actionBarView.setOnClickListener(view -> showNavigationPopup(view));
        } else {
            actionBarView.setOnClickListener(null);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        organizationId = getArguments().getInt("organization_id");
        parentId = getArguments().getInt("parent_id");
        getScopedBus().register(this);

        viewModel = new ViewModelProvider(getActivity()).get(PlanningCenterOnlineViewModel.class);

        // Because this view model is activity-scoped, the parent id it last loaded survives
        // recreation of this fragment.
        serviceTypesParentViewModel = new ViewModelProvider(getActivity()).get(ServiceTypesParentViewModel.class);
        serviceTypesParentViewModel.getServiceTypesData().observe(this, data -> updateServiceTypes(data));

        navigationPopup = new ServiceTypeNavigationSelectionPopup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.plan_parent_fragment_root, container, false);

        // Inflated against the container but not attached to it, because onStart attaches it to
        // the action bar instead.
        actionBarView = inflater.inflate(R.layout.service_types_custom_actionbar_view, container, false);
        navigationAnchorView = actionBarView.findViewById(R.id.navigation_anchor_view);
        titleView = actionBarView.findViewById(R.id.service_type_title);

        ready = true;

        return rootView;
    }

    @Subscribe
    public void onCurrentFolderUpdated(CurrentFolderUpdatedEvent event) {
        // Replaces the child with a ServiceTypesFragment for the folder that has become current.
        showServiceTypesFragment(event.organizationId, event.parentId, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (navigationPopup != null) {
            // Closes an open popup whenever the fragment pauses.
            navigationPopup.dismissPopup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onServiceTypeFolderNavigationSelected(ServiceTypeNavigationSelectedEvent event) {
        // Pops one child entry when there is one, then makes the chosen folder the current folder.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        }
        // The child in current-folder mode observes this change and posts
        // CurrentFolderUpdatedEvent when it differs from its own folder, and
        // onCurrentFolderUpdated then shows that folder.
        viewModel.updateCurrentFolder(peopleDataHelper.getCurrentPersonId(getActivity()), event.serviceType.getId());
    }

    @Subscribe
    public void onServiceTypeGroupSelectedEvent(ServiceTypeGroupSelectedEvent event) {
        showServiceTypesFragment(event.organizationId, event.serviceTypeGroupId, true);
    }

    @Subscribe
    public void onServiceTypePlansHeaderBackButtonClicked(ServiceTypePlansHeaderBackButtonClickedEvent event) {
        // Returns from the plans screen to the list that was replaced when it opened.
        getChildFragmentManager().popBackStack();
    }

    @Subscribe
    public void onServiceTypeSelectedEvent(ServiceTypeSelectedEvent event) {

        ServiceTypePlansFragment fragment = ServiceTypePlansFragment.newInstance(
                event.organizationId, event.serviceTypeId,
                event.serviceTypeName, event.parentId, true);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.default_enter_animation,
                R.anim.default_exit_animation,
                R.anim.default_pop_enter_animation,
                R.anim.default_pop_exit_animation);
        transaction.replace(R.id.plan_parent_fragment_root_container, fragment,
                ServiceTypePlansFragment.TAG);
        // Only this transaction adds to the back stack, so back from plans restores the
        // service-type list.
        transaction.addToBackStack(null);
        transaction.commit();

    }

    @Subscribe
    public void onServiceTypesHeaderBackButtonClicked(ServiceTypesHeaderBackButtonClickedEvent event) {
        showServiceTypesFragment(event.organizationId, event.parentId, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The base title is cleared, and the custom title view fills the action bar in both
        // directions.
        if (actionBarController != null) {
            actionBarController.setTitle("");
            ActionBar.LayoutParams lp =  new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

            actionBarController.attachCustomView(actionBarView, lp);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (actionBarController != null) {
            // Ends any action mode through the controller when the fragment stops.
            actionBarController.finishActionMode();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean alreadyRendered = isReady();
        if (savedInstanceState == null && !alreadyRendered) {
            showServiceTypesFragment(organizationId, parentId, false);
        }
    }

    private void showServiceTypesFragment(int organizationId, int parentId, boolean addToBackstack) {
        // Every child gets useCurrentFolder true. The addToBackstack flag only decides whether
        // custom animations are set, and this transaction does not add to the back stack.
        ServiceTypesFragment fragment = ServiceTypesFragment.newInstance(organizationId, parentId, true);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (addToBackstack) {
            transaction.setCustomAnimations(R.anim.default_enter_animation,
                    R.anim.default_exit_animation,
                    R.anim.default_pop_enter_animation,
                    R.anim.default_pop_exit_animation);
        }
        // Replacing with FRAGMENT_TAG lets handleBackPressed find the current
        // ServiceTypesFragment.
        transaction.replace(R.id.plan_parent_fragment_root_container, fragment, ServiceTypesFragment.FRAGMENT_TAG);
        transaction.commit();
    }
}
