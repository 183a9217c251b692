/*
 * Fills the fragment's view fields from its inflated layout after the base class binding has run.
 * Each of the seven fields is found by id through Butter Knife's required-view lookup, which
 * throws an error naming the field if the view is missing.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment_ViewBinding;

public class PlanPeopleCategoryServiceTimesFragment_ViewBinding extends PlanningCenterOnlineBaseListFragment_ViewBinding {
    private PlanPeopleCategoryServiceTimesFragment target;

    public PlanPeopleCategoryServiceTimesFragment_ViewBinding(PlanPeopleCategoryServiceTimesFragment target, View source) {
        super(target, source);
        this.target = target;

        // Only the list is cast to ListView; the other fields stay plain View objects.
        target.timeListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'timeListView'", ListView.class);
        target.planPeopleEditingLayout = Utils.findRequiredView(source, R.id.plan_people_editing_layout, "field 'planPeopleEditingLayout'");
        target.planPeopleEditingFinishButton = Utils.findRequiredView(source, R.id.plan_people_editing_finish_button, "field 'planPeopleEditingFinishButton'");
        target.planPeopleNotEditingLayout = Utils.findRequiredView(source, R.id.plan_people_not_editing_layout, "field 'planPeopleNotEditingLayout'");
        target.scheduleButton = Utils.findRequiredView(source, R.id.schedule_button, "field 'scheduleButton'");
        target.neededButton = Utils.findRequiredView(source, R.id.needed_button, "field 'neededButton'");
        target.planPeopleCategoriesFooter = Utils.findRequiredView(source, R.id.plan_people_footer, "field 'planPeopleCategoriesFooter'");
    }
}
