/*
 * Hosts PlanTimesFragment as a child fragment and turns its events into ShowPlanTimeDetailEvent.
 * For a selected time it posts a parcel copy. For an add request it posts a new time built for the
 * current person, which becomes a rehearsal when permissions are below level 6. In both cases the
 * last event argument is true exactly when permissions are below level 6.
 */
package com.elrinix.planningcenteronline.plans.times;

import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.events.ShowPlanTimeDetailEvent;
import com.elrinix.planningcenteronline.plans.times.events.AddPlanTimeSelectedEvent;
import com.elrinix.planningcenteronline.plans.times.events.PlanTimeSelectedEvent;

import java.util.List;

import com.squareup.otto.Subscribe;

public class PlanTimesParentFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG = "PlanTimesParentFragment";

    private int organizationId;
    private int serviceTypeId;
    private int planId;

    private PlanTimesFragment planTimesFragment;
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    public static PlanTimesParentFragment newInstance(int organizationId, int serviceTypeId, int planId) {
        PlanTimesParentFragment fragment = new PlanTimesParentFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationId = requireArguments().getInt("organization_id");
        serviceTypeId = requireArguments().getInt("service_type_id");
        planId = requireArguments().getInt("plan_id");
        // The child is created only on a fresh start. After a restore, the child fragment manager
        // brings back the existing child under its tag.
        if (savedInstanceState == null) {
            planTimesFragment = PlanTimesFragment.newInstance(organizationId, serviceTypeId, planId);
        }
        getScopedBus().subscribe(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.plan_times_parent_fragment, container, false);
        ButterKnife.bind(this, fragmentView);
        return fragmentView;
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), PlanTimesParentFragment.class, "Plan Times", null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState == null) {
            // The tag check keeps a second child from being added if one is already attached.
            if (getChildFragmentManager().findFragmentByTag(PlanTimesFragment.FRAGMENT_TAG) == null) {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction fragmentTransaction;
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.plan_times_container, planTimesFragment, PlanTimesFragment.FRAGMENT_TAG);
                fragmentTransaction.commit();
            }
        }
    }

    @Subscribe
    public void onPlanTimeSelectedEvent(PlanTimeSelectedEvent planTimeSelectedEvent) {
        // Create a copy of the selected time through a parcel
        Parcel parcel = Parcel.obtain();
        // Writing the time into a parcel and reading it back from position 0 gives the detail
        // event its own PlanTime object, separate from the list's. recycle returns the parcel to
        // its pool.
        parcel.writeValue(planTimeSelectedEvent.time);
        parcel.setDataPosition(0);
        PlanTime time = (PlanTime) parcel.readValue(PlanTime.class.getClassLoader());
        parcel.recycle();
        // true here marks an existing time, where the add handler passes false.
        getScopedBus().post(new ShowPlanTimeDetailEvent(
                planTimeSelectedEvent.serviceTypeId,
                planTimeSelectedEvent.planId,
                time,
                true,
                !PermissionHelper.hasLevelAtLeast(planTimeSelectedEvent.permissions, 6)));
    }

    @Subscribe
    public void onAddPlanTimeEvent(AddPlanTimeSelectedEvent addPlanTimeSelectedEvent) {
        // The new time takes the event's ids, the current person's id and the selected service
        // time, which may be null.
        PlanTime time = PlanTime.newPlanTime(
                addPlanTimeSelectedEvent.serviceTypeId,
                addPlanTimeSelectedEvent.planId,
                peopleDataHelper.getCurrentPersonId(getActivity()),
                addPlanTimeSelectedEvent.time);

        // Without the higher permission level, new times default to rehearsals
        if (!PermissionHelper.hasLevelAtLeast(addPlanTimeSelectedEvent.permissions, 6)) {
            time.setTimeType("rehearsal");
        }

        getScopedBus().post(new ShowPlanTimeDetailEvent(
                addPlanTimeSelectedEvent.serviceTypeId,
                addPlanTimeSelectedEvent.planId,
                time,
                false,
                !PermissionHelper.hasLevelAtLeast(addPlanTimeSelectedEvent.permissions, 6)));
    }

    /**
     * Passes the swipe setting on to every PlanTimesFragment among the child fragments.
     */
    @Override
    public void setSwipeEnabled(boolean swipeEnabled) {
        super.setSwipeEnabled(swipeEnabled);
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        for (Fragment fragment: childFragments) {
            if (fragment instanceof PlanTimesFragment) {
                ((PlanTimesFragment) fragment).setSwipeEnabled(swipeEnabled);
            }
        }
    }
}
