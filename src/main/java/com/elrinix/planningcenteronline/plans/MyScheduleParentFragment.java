/*
 * Hosts the my-schedule screen in a child container and decides where a selected plan opens. On
 * first creation it places a MyScheduleFragment in the container and then, depending on its
 * arguments, opens a plan, passes the plan to the activity, or starts the signup sheets activity.
 * Plan selections that arrive on the scoped bus either open here or are re-posted as
 * MySchedulePlanSelectedEvent, based on the permission level and the organization. Back presses go
 * first to a visible PlanFragment and then to the child back stack.
 */
package com.elrinix.planningcenteronline.plans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.plans.events.PlanSelectedEvent;
import com.elrinix.planningcenteronline.plans.signupsheets.SignupSheetsActivity;
import com.elrinix.planningcenteronline.sidemenu.events.MySchedulePlanSelectedEvent;

import com.squareup.otto.Subscribe;

public class MyScheduleParentFragment extends BasePlanContainerFragment {

    public static final String TAG =
            MyScheduleParentFragment.class.getSimpleName();

    private int organizationId;
    private int planId;
    private int serviceTypeId;
    private String serviceTypeName;

    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();


    /**
     * Returns true only if there was a child back stack entry to pop; the pop itself runs
     * asynchronously.
     */
    private boolean popChildBackStack() {
        boolean didStackPop = false;
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            didStackPop = true;
        }
        return didStackPop;
    }

    @Override
    protected int getContainerId() {
        return R.id.my_schedule_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // organization_id has no default and reads as 0 when absent; plan_id and service_type_id
        // read as -1, which the later greater-than-zero checks treat as not supplied.
        organizationId = getArguments().getInt("organization_id");
        planId = getArguments().getInt("plan_id", -1);
        serviceTypeId = getArguments().getInt("service_type_id", -1);
        serviceTypeName = getArguments().getString("service_type_name");
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_schedule_parent, container, false);
    }

    @Subscribe
    public void onPlanSelectedEvent(PlanSelectedEvent evt) {
        boolean requiresRedirection = false;
        // A permission level of at least 4, or a plan from another organization, sends the
        // selection out as a MySchedulePlanSelectedEvent instead of opening it here; with
        // organizationId 12, for example, an event for organization 12 at a lower level opens in
        // place, while one for organization 15 is re-posted.
        if (PermissionHelper.hasLevelAtLeast(peopleDataHelper.getPermissions(getActivity()), 4)) {
            requiresRedirection = true;
        } else {
            if (organizationId == evt.organizationId) {
                showPlanFragment(
                        evt.organizationId,
                        evt.serviceTypeId,
                        evt.planId,
                        -1
                );
            } else {
                requiresRedirection = true;
            }
        }
        if (requiresRedirection) {
            getScopedBus().post(new MySchedulePlanSelectedEvent(
                    evt.organizationId,
                    evt.serviceTypeId,
                    evt.planId
            ));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on a fresh creation; after a state restore the child fragment manager brings back
        // its own fragments.
        if (savedInstanceState == null) {
            // When needsRefresh is set, this pass adds no child fragments and only clears the
            // flag.
            if (needsRefresh) {
                needsRefresh = false;
            } else {
                MyScheduleFragment myScheduleFragment = MyScheduleFragment.newInstance(organizationId);
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.my_schedule_container, myScheduleFragment, MyScheduleFragment.TAG);
                // The schedule list is not added to the back stack, so popping can never remove it
                // from the container.
                ft.commit();
                // Open the requested plan right away when plan and service type ids were passed in.
                if (planId > 0 && serviceTypeId > 0) {
                    if (PermissionHelper.hasLevelAtLeast(peopleDataHelper.getPermissions(getActivity()), 4)) {
                        // At this level the activity opens the plan if it implements
                        // MySchedulePlanHandler; otherwise nothing opens.
                        if (getActivity() instanceof MySchedulePlanHandler) {
                            ((MySchedulePlanHandler) getActivity()).onMySchedulePlanSelected(
                                    new MySchedulePlanSelectedEvent(
                                            organizationId,
                                            serviceTypeId,
                                            planId
                                    ));
                        }
                    } else {
                        PlanFragment planFragment =
                                PlanFragment.newInstance(organizationId, serviceTypeId, planId);
                        FragmentTransaction ftt = getChildFragmentManager().beginTransaction();
                        // No animation plays when the plan appears; the pop animations play when a
                        // back press removes it.
                        ftt.setCustomAnimations(0, 0, R.anim.default_pop_enter_animation, R.anim.default_pop_exit_animation);
                        ftt.replace(R.id.my_schedule_container, planFragment, PlanFragment.CLASS_NAME);
                        // This back stack entry lets a later back press return to the schedule
                        // list.
                        ftt.addToBackStack(null);
                        ftt.commit();
                    }
                } else if (serviceTypeId > 0 && serviceTypeName != null) {
                    // Reached only without a usable plan id, when a service type id and name were
                    // given.
                    startActivity(SignupSheetsActivity.createIntent(getActivity(),
                            peopleDataHelper.getCurrentPersonId(getActivity()), serviceTypeId, serviceTypeName));
                }
            }
        }
    }

    public boolean handleBackPress() {
        boolean consumed = false;
        PlanFragment fragment =
                (PlanFragment) getChildFragmentManager().findFragmentByTag(PlanFragment.CLASS_NAME);
        // A visible PlanFragment gets the back press first, and the child back stack is popped
        // only if it does not consume it.
        if (fragment != null && !fragment.isDetached() && fragment.isVisible()) {
            if (!fragment.handleBackPress()) {
                consumed = popChildBackStack();
            } else {
                consumed = true;
            }
        } else {
            consumed = popChildBackStack();
        }
        // False means nothing here handled the press, which leaves it to the caller.
        return consumed;
    }

}
