/*
 * Wraps a single plan time editor in a detail pane: onCreate turns the arguments into fields,
 * onCreateView finds the toolbar, onViewCreated adds the child once, and onResume and
 * onCreateOptionsMenu set the toolbar up. Toolbar clicks become save or delete events, and the
 * child's completion event becomes a close request. Detail and unsaved-change questions go to the
 * child found by its tag and answer false when there is none, while processing calls reach every
 * ProcessingAware child.
 */
package com.elrinix.planningcenteronline.plans.times;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.fragments.ProcessingAware;
import com.elrinix.planningcenteronline.plans.ConfirmCloseDirtyPlanDataFragment;
import com.elrinix.planningcenteronline.plans.PlanDataDetailAware;
import com.elrinix.planningcenteronline.plans.PlanDetailParentFragment;
import com.elrinix.planningcenteronline.plans.events.CloseSubContainerDetailEvent;
import com.elrinix.planningcenteronline.plans.times.events.InitiatePlanTimeDeleteEvent;
import com.elrinix.planningcenteronline.plans.times.events.InitiatePlanTimeSaveEvent;
import com.elrinix.planningcenteronline.plans.times.events.PlanTimeEditingCompleteEvent;

import java.util.List;

import com.squareup.otto.Subscribe;

/**
 * Hosts one PlanTimeFragment in the plan's detail pane and owns the pane's toolbar. The child
 * saves and deletes the time itself: save and delete are forwarded to it as scoped bus events,
 * and its PlanTimeEditingCompleteEvent closes the pane. Closing asks first when the child has
 * unsaved changes.
 */
public class PlanTimeParentFragment extends PlanningCenterOnlineBaseFragment
        implements PlanDataDetailAware, ProcessingAware, PlanDetailParentFragment {

    public static final String TAG = PlanTimeParentFragment.class.getSimpleName();

    /**
     * Set in onCreateView; onCreateOptionsMenu, onResume and the navigation handler all use it, so
     * they rely on the view already existing.
     */
    private Toolbar toolbar;

    private int serviceTypeId;
    private int planId;
    private PlanTime planTime;
    private boolean inEditMode;
    private boolean serviceTimesDisabled;

    /**
     * The argument keys written here must match the ones read in onCreate.
     */
    public static PlanTimeParentFragment newInstance(int serviceTypeId, int planId, PlanTime planTime,
                                                     boolean inEditMode, boolean serviceTimesDisabled) {
        PlanTimeParentFragment f = new PlanTimeParentFragment();
        Bundle args = new Bundle();
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        // The plan time must be Parcelable to go into the Bundle; onCreate reads it back with
        // getParcelable under the same key.
        args.putParcelable("plan_time", planTime);
        args.putBoolean("in_edit_mode", inEditMode);
        args.putBoolean("service_times_disabled", serviceTimesDisabled);
        f.setArguments(args);
        return f;
    }

    @Override
    public String getPlanTitle() {
        // Returns the tag, which is the class's simple name, rather than a title taken from the
        // plan.
        return TAG;
    }

    @Override
    public void showProcessing() {
        // Every child fragment that implements ProcessingAware is told, children that don't are
        // skipped, and with no children nothing happens.
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : childFragments) {
            if (fragment instanceof ProcessingAware) {
                ((ProcessingAware) fragment).showProcessing();
            }
        }
    }

    @Override
    public void hideProcessing() {
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : childFragments) {
            if (fragment instanceof ProcessingAware) {
                ((ProcessingAware) fragment).hideProcessing();
            }
        }
    }

    @Override
    public boolean isDetailFor(int planTimeId) {
        // Answers false while no child is attached.
        PlanTimeFragment planTimeFragment = getPlanTimeFragment();
        return planTimeFragment != null && planTimeFragment.isDetailFor(planTimeId);
    }

    @Override
    public boolean hasUnsavedChanges() {
        // With no child there is nothing to lose, so closing goes ahead without confirmation.
        PlanTimeFragment planTimeFragment = getPlanTimeFragment();
        return planTimeFragment != null && planTimeFragment.hasUnsavedChanges();
    }

    private PlanTimeFragment getPlanTimeFragment() {
        // The tag must equal the one passed to replace in onViewCreated; the cast throws if a
        // fragment of another type is stored under it.
        return (PlanTimeFragment) getChildFragmentManager().findFragmentByTag(PlanTimeFragment.FRAGMENT_CLASS_NAME);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceTypeId = getArguments().getInt("service_type_id");
        planId = getArguments().getInt("plan_id");
        planTime = getArguments().getParcelable("plan_time");
        inEditMode = getArguments().getBoolean("in_edit_mode");
        serviceTimesDisabled = getArguments().getBoolean("service_times_disabled");

        // Subscribing here lets onPlanTimeEditingComplete receive the child's completion event on
        // the scoped bus.
        getScopedBus().subscribe(this);

        // Without this, onCreateOptionsMenu is never called and the toolbar gets no save or delete
        // items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The items go on the pane's own toolbar, cleared first so repeated calls add no copies.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.plan_time_inverted);
        // Toolbar clicks go through onOptionsItemSelected, so save and delete are handled in one
        // place.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.plan_data_detail_parent_fragment, container, false);
        toolbar = v.findViewById(R.id.toolbar);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save and delete do no work here; they become events that the child editor handles, and
        // both report the click as consumed.
        switch (item.getItemId()) {
            case R.id.save:
                getScopedBus().post(new InitiatePlanTimeSaveEvent());
                return true;
            case R.id.delete:
                getScopedBus().post(new InitiatePlanTimeDeleteEvent());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe
    public void onPlanTimeEditingComplete(PlanTimeEditingCompleteEvent event) {
        // Closes the pane directly, skipping the unsaved-changes prompt that the navigation button
        // uses.
        getScopedBus().post(new CloseSubContainerDetailEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, and the close icon's clicks go to onNavigationClick.
        toolbar.setTitle(R.string.plan_time_title);
        toolbar.setNavigationIcon(R.drawable.ic_plan_detail_close_inverted);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View view) {
        if (hasUnsavedChanges()) {
            // The confirmation dialog is added to this fragment's child manager, next to the
            // editor.
            ConfirmCloseDirtyPlanDataFragment.newInstance(0)
                    .show(getChildFragmentManager(), ConfirmCloseDirtyPlanDataFragment.TAG);
        } else {
            // A clean editor, or no editor at all, closes the pane at once.
            getScopedBus().post(new CloseSubContainerDetailEvent());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Added only on first creation; after recreation the fragment manager restores the child.
        // The child leaves the menu items to this parent's toolbar.
        if (savedInstanceState == null) {
            // Every other argument is passed on exactly as this fragment received it.
            PlanTimeFragment planTimeFragment = PlanTimeFragment.newInstance(serviceTypeId, planId, planTime,
                    inEditMode, serviceTimesDisabled, false);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Replacing under the FRAGMENT_CLASS_NAME tag is what lets getPlanTimeFragment find
            // the child later.
            transaction.replace(R.id.container, planTimeFragment, PlanTimeFragment.FRAGMENT_CLASS_NAME);
            // commit runs later, so getPlanTimeFragment can return null for a short time after
            // this call.
            transaction.commit();
        }
    }
}
