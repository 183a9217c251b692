/*
 * Finds three views of the parent filter fragment in the inflated root after the base binding
 * runs. The results count is bound as a TextView, and the reset and done buttons as plain views.
 * Each lookup throws, naming the field, if its ID is missing, and the first also throws if the
 * view is not a TextView.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.view.View;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public final class PeopleFilterParentFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private PeopleFilterParentFragment target;

  public PeopleFilterParentFragment_ViewBinding(PeopleFilterParentFragment target, View source) {
    super(target, source);

    this.target = target;

    target.filterResultsCountInfo = Utils.findRequiredViewAsType(source, R.id.filter_results_count_info, "field 'filterResultsCountInfo'", TextView.class);
    target.resetFilterButton = Utils.findRequiredView(source, R.id.reset_filter_button, "field 'resetFilterButton'");
    target.filterDoneButton = Utils.findRequiredView(source, R.id.filter_done_button, "field 'filterDoneButton'");
  }
}
