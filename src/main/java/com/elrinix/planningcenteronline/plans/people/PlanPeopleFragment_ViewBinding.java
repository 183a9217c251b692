/*
 * Looks up, by id, the five views that PlanPeopleFragment declares with BindView and assigns them
 * to its fields, after the base class binding has run with the same arguments. ButterKnife.bind in
 * PlanPeopleFragment.onCreateView locates and runs this constructor.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class PlanPeopleFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private PlanPeopleFragment target;

  public PlanPeopleFragment_ViewBinding(PlanPeopleFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails with an error naming the field if the layout lacks the id, and the view
    // pager lookup also checks the type.
    target.planPeopleViewPager = Utils.findRequiredViewAsType(source, R.id.plan_people_view_pager, "field 'planPeopleViewPager'", ViewPager.class);
    target.planPeopleEmptyView = Utils.findRequiredView(source, R.id.plan_people_empty_view, "field 'planPeopleEmptyView'");
    target.myTeamsEmptyView = Utils.findRequiredView(source, R.id.my_teams_empty_view, "field 'myTeamsEmptyView'");
    target.allTeamsEmptyView = Utils.findRequiredView(source, R.id.all_teams_empty_view, "field 'allTeamsEmptyView'");
    target.emptyStatAddOneSection = Utils.findRequiredView(source, R.id.empty_state_add_one_section, "field 'emptyStatAddOneSection'");
  }
}
