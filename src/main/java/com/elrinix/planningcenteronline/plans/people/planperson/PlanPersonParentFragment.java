/*
 * Container fragment that owns the detail toolbar and hosts the plan person editor as a child
 * PlanPersonFragment. Save and delete are not performed here: the menu handler posts events on the
 * scoped bus for the child to act on. Closing asks the child whether it has unsaved changes and
 * either shows a confirm dialog or posts CloseSubContainerDetailEvent. A
 * PlanPersonEditingCompleteEvent also closes the detail. Plan identifiers go into arguments in
 * newInstance, are read in onCreate and are handed to the child in onViewCreated.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.ConfirmCloseDirtyPlanDataFragment;
import com.elrinix.planningcenteronline.plans.PlanDataDetailAware;
import com.elrinix.planningcenteronline.plans.PlanDetailParentFragment;
import com.elrinix.planningcenteronline.plans.SaveStateController;
import com.elrinix.planningcenteronline.plans.events.CloseSubContainerDetailEvent;
import com.elrinix.planningcenteronline.plans.people.events.InitiatePlanPersonDeleteEvent;
import com.elrinix.planningcenteronline.plans.people.events.InitiatePlanPersonSaveEvent;
import com.elrinix.planningcenteronline.plans.people.events.PlanPersonEditingCompleteEvent;

import com.squareup.otto.Subscribe;

public class PlanPersonParentFragment extends PlanningCenterOnlineBaseFragment implements PlanDataDetailAware, PlanDetailParentFragment, SaveStateController {
    /**
     * Serves both as the fragment tag and as the value getPlanTitle returns.
     */
    public final static String TAG = PlanPersonParentFragment.class.getSimpleName();

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Toggled by setSaveEnabled and applied to the save item in onPrepareOptionsMenu.
     */
    private boolean saveEnabled = true;

    protected ApiServiceHelper apiServiceHelper;
    protected PlansApi plansApi;
    protected PlanPeopleDataHelper planPeopleDataHelper;

    private int organizationId;
    private int serviceTypeId;
    private int planId;
    private int planItemId;
    private boolean isMultiDay;

    public PlanPersonParentFragment() {
        // Collaborators come from singleton factories at construction, before any arguments or
        // context exist.
        apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
        plansApi = ApiFactory.getInstance().getPlansApi();
        planPeopleDataHelper = PlanDataHelperFactory.getInstance().getPlanPeople();
    }

    public static PlanPersonParentFragment newInstance(int organizationId, int serviceTypeId, int planId, int planItemId, boolean isMultiDay) {
        PlanPersonParentFragment frag = new PlanPersonParentFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate; a missing key reads as 0 or false.
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putInt("plan_item_id", planItemId);
        args.putBoolean("is_multi_day", isMultiDay);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public String getPlanTitle() {
        // Returns the class's simple name, not a display string.
        return TAG;
    }

    @Override
    public boolean isDetailFor(int planPersonId) {
        // The child may not exist yet, for example before onViewCreated commits it. In that case
        // no id is claimed.
        PlanPersonFragment planPersonFragment = (PlanPersonFragment) getChildFragmentManager().findFragmentByTag(PlanPersonFragment.TAG);
        return planPersonFragment != null && planPersonFragment.isDetailFor(planPersonId);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        saveEnabled = enabled;
        // Invalidating the menu makes onPrepareOptionsMenu run again, which applies the new flag;
        // this needs an attached activity.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public boolean hasUnsavedChanges() {
        PlanPersonFragment planPersonFragment = (PlanPersonFragment) getChildFragmentManager().findFragmentByTag(PlanPersonFragment.TAG);
        // False when no child has been committed yet, so closing then skips the confirm dialog.
        return planPersonFragment != null && planPersonFragment.hasUnsavedChanges();
    }

    private boolean handleMenuItem(MenuItem item) {
        // Toolbar clicks are routed to onOptionsItemSelected so toolbar items and options menu
        // items share one handler.
        return onOptionsItemSelected(item);
    }

    private void onNavigationClick(View v) {
        handleClose();
    }

    private void handleClose() {
        if (hasUnsavedChanges()) {
            showConfirmCloseDialog();
        } else {
            // With nothing unsaved, the close event goes straight to whoever manages the
            // sub-container.
            getScopedBus().post(new CloseSubContainerDetailEvent());
        }
    }

    private void showConfirmCloseDialog() {
        ConfirmCloseDirtyPlanDataFragment dlg = ConfirmCloseDirtyPlanDataFragment.newInstance(0);
        // Shown in the child fragment manager, so the dialog lives and is restored alongside this
        // fragment.
        dlg.show(getChildFragmentManager(), ConfirmCloseDirtyPlanDataFragment.TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        organizationId = getArguments().getInt("organization_id");
        serviceTypeId = getArguments().getInt("service_type_id");
        planId = getArguments().getInt("plan_id");
        planItemId = getArguments().getInt("plan_item_id");
        isMultiDay = getArguments().getBoolean("is_multi_day");

        // Subscribing here is what lets onPlanPersonEditingComplete receive events from the scoped
        // bus.
        getScopedBus().subscribe(this);

        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu would not run, and the
        // toolbar menu would never be inflated.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared first so repeated calls do not stack duplicate items on the toolbar.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.plan_person_inverted);
        toolbar.setOnMenuItemClickListener(this::handleMenuItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.plan_data_detail_parent_fragment, container, false);
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.save) {
            // Returning true consumes the click; the actual save happens in whatever subscribes to
            // the event.
            getScopedBus().post(new InitiatePlanPersonSaveEvent());
            return true;
        } else if (itemId == R.id.delete) {
            getScopedBus().post(new InitiatePlanPersonDeleteEvent());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe
    public void onPlanPersonEditingComplete(PlanPersonEditingCompleteEvent event) {
        // Finished editing closes the detail directly, with no unsaved-changes check.
        getScopedBus().post(new CloseSubContainerDetailEvent());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The item is looked up in the toolbar's menu, not the menu parameter, because the items
        // were inflated into the toolbar. It can be absent before onCreateOptionsMenu has run.
        MenuItem saveMenuItem = toolbar.getMenu().findItem(R.id.save);
        if (saveMenuItem != null) {
            if (saveEnabled) {
                saveMenuItem.setEnabled(true);
            } else {
                saveMenuItem.setEnabled(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume so the title and close button are restored each time the fragment
        // returns to the foreground.
        toolbar.setTitle(R.string.plan_person_title);
        toolbar.setNavigationIcon(R.drawable.ic_plan_detail_close_inverted);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on first creation: after a restore, the child manager recreates the child by
        // itself, and replacing it here would discard that state.
        if (savedInstanceState == null) {

            PlanPersonFragment planPersonFragment = PlanPersonFragment.newInstance(
                    organizationId, serviceTypeId, planId, planItemId, isMultiDay, false);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Tagging with PlanPersonFragment.TAG is what lets isDetailFor and hasUnsavedChanges
            // find the child later.
            transaction.replace(com.elrinix.PlanningCenter.R.id.container, planPersonFragment,
                    PlanPersonFragment.TAG);
            transaction.commit();
        }
    }
}
