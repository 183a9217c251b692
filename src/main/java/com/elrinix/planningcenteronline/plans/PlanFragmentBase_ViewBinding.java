/*
 * Binds the header views of a PlanFragmentBase from its inflated layout into the target's fields,
 * after the parent binding has handled the base fragment's fields. Each lookup is required. A
 * layout that lacks one of these ids, or holds a view of another type there, fails at bind time
 * with the quoted field name in the error.
 */
package com.elrinix.planningcenteronline.plans;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class PlanFragmentBase_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private PlanFragmentBase target;

    public PlanFragmentBase_ViewBinding(PlanFragmentBase target, View source) {
        super(target, source);

        this.target = target;

        target.serviceTypeTitle = Utils.findRequiredViewAsType(source, R.id.service_type_title, "field 'serviceTypeTitle'", TextView.class);
        target.planDatesInfo = Utils.findRequiredViewAsType(source, R.id.plan_dates, "field 'planDatesInfo'", TextView.class);
        target.previousPlanButton = Utils.findRequiredViewAsType(source, R.id.previous_plan_button, "field 'previousPlanButton'", ImageButton.class);
        target.nextPlanButton = Utils.findRequiredViewAsType(source, R.id.next_plan_button, "field 'nextPlanButton'", ImageButton.class);
    }
}
