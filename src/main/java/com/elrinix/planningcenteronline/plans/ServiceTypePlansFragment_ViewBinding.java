/*
 * Binds the fragment's five annotated views from the inflated layout and clears them on unbind.
 * The base binding handles its own fields first, in the superclass constructor. Each lookup is a
 * required one, so a layout missing any of these ids fails at bind time instead of leaving a null
 * field.
 */
package com.elrinix.planningcenteronline.plans;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class ServiceTypePlansFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private ServiceTypePlansFragment target;

    public ServiceTypePlansFragment_ViewBinding(ServiceTypePlansFragment target, View source) {
        super(target, source);

        this.target = target;

        target.serviceTypePlansSection = Utils.findRequiredView(source, R.id.service_type_plans_section, "field 'serviceTypePlansSection'");
        target.serviceTypePlansRecyclerView = Utils.findRequiredViewAsType(source, R.id.service_type_plans_recycler_view, "field 'serviceTypePlansRecyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
        target.emptyStateAddOneSection = Utils.findRequiredView(source, R.id.empty_state_add_one_section, "field 'emptyStateAddOneSection'");
        target.addPlanSection = Utils.findRequiredView(source, R.id.add_plan_section, "field 'addPlanSection'");


    }

    @Override
    public void unbind() {
        ServiceTypePlansFragment target = this.target;
        // A second unbind throws, because the first call clears target. The fields are nulled
        // before super.unbind, so the base class releases its own bindings last.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.serviceTypePlansSection = null;
        target.serviceTypePlansRecyclerView = null;
        target.emptyView = null;
        target.emptyStateAddOneSection = null;
        target.addPlanSection = null;

        super.unbind();
    }


}
