/*
 * Holds the plan a fragment shows and fills its header from a Plan loader: the service type title,
 * the date range, and the previous and next buttons. Subclasses supply the loader through
 * createLoader. PlanDataLoaderHandler builds that loader for loader id 0. When a plan arrives, the
 * handler stores it and refreshes the header views.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;

public abstract class PlanFragmentBase extends PlanningCenterOnlineBaseFragment {

    /**
     * planId is written to saved state under "plan_id" and is the id passed to createLoader, so it
     * must be set before loader 0 starts.
     */
    protected int planId;
    protected Plan plan;
    protected String serviceTypeName;
    protected String planDates;

    @BindView(R.id.service_type_title)
    protected TextView serviceTypeTitle;
    @BindView(R.id.plan_dates)
    protected TextView planDatesInfo;
    @BindView(R.id.previous_plan_button)
    protected ImageButton previousPlanButton;
    @BindView(R.id.next_plan_button)
    protected ImageButton nextPlanButton;

    /**
     * Created in the constructor so it already exists before any loader is initialised with it.
     */
    protected PlanDataLoaderHandler loaderHandler;
    protected abstract Loader<Plan> createLoader(int id, Context context);

    public PlanFragmentBase() {
        super();
        loaderHandler = new PlanDataLoaderHandler();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("plan_id", planId);
        super.onSaveInstanceState(outState);
    }

    protected void updatePlanDates() {
        planDatesInfo.setText(planDates);
    }

    protected void updateServiceTypeTitle() {
        serviceTypeTitle.setText(serviceTypeName);
    }

    protected class PlanDataLoaderHandler implements LoaderManager.LoaderCallbacks<Plan> {

        @Override
        public Loader<Plan> onCreateLoader(int id, Bundle args) {
            Loader<Plan> loader = null;
            // Only id 0 is handled. Any other id yields a null loader.
            switch (id) {
                case 0:
                    // Passes planId, not the loader id, to the subclass.
                    loader = createLoader(planId, getActivity());
                    break;
                default:
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Plan> loader, Plan plan) {
            if (loader.getId() == 0) {
                // A null result leaves the previous plan, title, dates and button states
                // untouched.
                if (plan != null) {
                    PlanFragmentBase.this.plan = plan;
                    PlanFragmentBase.this.serviceTypeName = plan.getServiceTypeName();
                    updateServiceTypeTitle();
                    PlanFragmentBase.this.planDates = plan.getDates();
                    updatePlanDates();
                    // A neighbour id of 0 means there is no such plan, so its button is disabled.
                    if (plan.getPrevPlanId() != 0) {
                        previousPlanButton.setEnabled(true);
                    } else {
                        previousPlanButton.setEnabled(false);
                    }
                    if (plan.getNextPlanId() != 0) {
                        nextPlanButton.setEnabled(true);
                    } else {
                        nextPlanButton.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Plan> loader) {
            // do nothing
        }
    }

}
