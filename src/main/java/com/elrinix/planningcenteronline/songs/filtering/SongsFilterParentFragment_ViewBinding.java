package com.elrinix.planningcenteronline.songs.filtering;

import android.view.View;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import v3.ViewUtils;

/**
 * Binds the result count text and the reset and done buttons. filterResultsCountInfo is cast, so
 * it must be a TextView in the layout; the two buttons are bound as plain views.
 */
public final class SongsFilterParentFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private SongsFilterParentFragment target;

  public SongsFilterParentFragment_ViewBinding(SongsFilterParentFragment target, View view) {
    super(target, view);
    this.target = target;

    target.filterResultsCountInfo = ViewUtils.findViewAsType(view, R.id.filter_results_count_info, "field 'filterResultsCountInfo'", TextView.class);
    target.resetFilterButton = ViewUtils.findView(view, R.id.reset_filter_button, "field 'resetFilterButton'");
    target.filterDoneButton = ViewUtils.findView(view, R.id.filter_done_button, "field 'filterDoneButton'");
  }
}
