package com.elrinix.planningcenteronline.plans;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.plans.events.AddPlanSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.PlanSelectedEvent;

import com.squareup.otto.Subscribe;

/**
 * Root of the Plans tab (tab 1). Hosts ServiceTypesParentFragment (service type folders and their
 * plans) in plans_container and opens a selected plan as PlanFragment in the same container. A
 * plan passed in the arguments (plan_id and service_type_id) is opened right away, on the section
 * that its send_message, show_teams or show_order_of_service flag asks for.
 */
public class PlansParentFragment extends BasePlanContainerFragment {

    public static final String TAG = PlansParentFragment.class.getSimpleName();

    private int organizationId;
    private int planId;
    private int serviceTypeId;
    /**
     * The plan's pending section: 1 the people with the team message, 3 the people, 2 the order
     * of service, -1 the last one shown.
     */
    private int pendingPosition;

    /**
     * A new plan is opened once AddPlanActivity returns its id.
     */
    private final ActivityResultLauncher<Intent> addPlanLauncher = registerForActivityResult(
            new StartActivityForResult(), this::onAddPlanResult);

    @Override
    protected int getContainerId() {
        return R.id.plans_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationId = requireArguments().getInt("organization_id");
        planId = requireArguments().getInt("plan_id", -1);
        serviceTypeId = requireArguments().getInt("service_type_id", -1);
        pendingPosition = requireArguments().getBoolean("send_message") ? 1
                : requireArguments().getBoolean("show_teams") ? 3
                : requireArguments().getBoolean("show_order_of_service") ? 2 : -1;
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.plans_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Children are added only on a fresh create; after a restore the child fragment manager
        // already holds them.
        if (savedInstanceState == null) {
            if (needsRefresh) {
                needsRefresh = false;
            } else {
                ServiceTypesParentFragment serviceTypesParentFragment =
                        ServiceTypesParentFragment.newInstance(organizationId, 0);
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.plans_container, serviceTypesParentFragment,
                        ServiceTypesParentFragment.PARENT_FRAGMENT_TAG);
                ft.commit();
                if (planId > 0 && serviceTypeId > 0) {
                    showPlanFragment(organizationId, serviceTypeId, planId, pendingPosition);
                }
            }
        }
    }

    @Subscribe
    public void onPlanSelectedEvent(PlanSelectedEvent event) {
        showPlanFragment(event.organizationId, event.serviceTypeId, event.planId, -1);
    }

    @Subscribe
    public void onAddPlanSelectedEvent(AddPlanSelectedEvent event) {
        Intent intent = new Intent(requireActivity(), AddPlanActivity.class);
        intent.putExtra("service_type_id", event.serviceTypeId);
        intent.putExtra("service_type_frequency", event.serviceTypeFrequency);
        addPlanLauncher.launch(intent);
    }

    private void onAddPlanResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null && data.hasExtra("plan_id")) {
            showPlanFragment(organizationId, data.getIntExtra("service_type_id", -1),
                    data.getIntExtra("plan_id", -1), -1);
        }
    }

    /**
     * A visible PlanFragment gets the back press first; then the service type lists move up a
     * folder; then one child back-stack entry is popped. Returns whether the press was consumed.
     */
    public boolean handleBackPress() {
        PlanFragment planFragment =
                (PlanFragment) getChildFragmentManager().findFragmentByTag(PlanFragment.CLASS_NAME);
        if (planFragment != null && !planFragment.isDetached() && planFragment.isVisible()) {
            return planFragment.handleBackPress() || popChildBackStack();
        }
        ServiceTypesParentFragment serviceTypesParentFragment = (ServiceTypesParentFragment)
                getChildFragmentManager().findFragmentByTag(ServiceTypesParentFragment.PARENT_FRAGMENT_TAG);
        if (serviceTypesParentFragment != null && !serviceTypesParentFragment.isDetached()
                && serviceTypesParentFragment.isVisible()) {
            return serviceTypesParentFragment.handleBackPressed() || popChildBackStack();
        }
        return popChildBackStack();
    }

    private boolean popChildBackStack() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
