/*
 * ButterKnife binding for PlanPeopleCategoriesFragment: the constructor finds six views in the
 * inflated layout and assigns them to the fragment's fields, and unbind clears them again. The
 * base binding runs first, so inherited fields are bound before these.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.view.View;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment_ViewBinding;

public class PlanPeopleCategoriesFragment_ViewBinding extends PlanningCenterOnlineBaseListFragment_ViewBinding {
    private PlanPeopleCategoriesFragment target;

    public PlanPeopleCategoriesFragment_ViewBinding(PlanPeopleCategoriesFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws with the quoted field name when the id is not in the layout, so the
        // fragment's layout must declare all six ids.
        target.planPeopleEditingLayout = Utils.findRequiredView(source, R.id.plan_people_editing_layout, "field 'planPeopleEditingLayout'");
        target.planPeopleEditingFinishButton = Utils.findRequiredView(source, R.id.plan_people_editing_finish_button, "field 'planPeopleEditingFinishButton'");
        target.planPeopleNotEditingLayout = Utils.findRequiredView(source, R.id.plan_people_not_editing_layout, "field 'planPeopleNotEditingLayout'");
        target.scheduleButton = Utils.findRequiredView(source, R.id.schedule_button, "field 'scheduleButton'");
        target.neededButton = Utils.findRequiredView(source, R.id.needed_button, "field 'neededButton'");
        target.planPeopleCategoriesFooter = Utils.findRequiredView(source, R.id.plan_people_footer, "field 'planPeopleCategoriesFooter'");
    }

    @Override
    public void unbind() {
        PlanPeopleCategoriesFragment target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.planPeopleEditingLayout = null;
        target.planPeopleEditingFinishButton = null;
        target.planPeopleNotEditingLayout = null;
        target.scheduleButton = null;
        target.neededButton = null;
        target.planPeopleCategoriesFooter = null;

        // Base-class fields are cleared last, after this class has released its own.
        super.unbind();
    }
}
