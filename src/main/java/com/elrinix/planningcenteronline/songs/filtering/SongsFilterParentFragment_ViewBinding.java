/*
 * Binds the song-filter parent fragment's result-count text and its reset and done buttons to
 * views in the inflated layout, after the base-fragment bindings from the superclass constructor.
 */
package com.elrinix.planningcenteronline.songs.filtering;

import android.view.View;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public final class SongsFilterParentFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private SongsFilterParentFragment target;

  public SongsFilterParentFragment_ViewBinding(SongsFilterParentFragment target, View view) {
    super(target, view);
    this.target = target;

    // The count info is cast to TextView so its text can be set; the two buttons below stay plain
    // Views.
    target.filterResultsCountInfo = Utils.findRequiredViewAsType(view, R.id.filter_results_count_info, "field 'filterResultsCountInfo'", TextView.class);
    target.resetFilterButton = Utils.findRequiredView(view, R.id.reset_filter_button, "field 'resetFilterButton'");
    target.filterDoneButton = Utils.findRequiredView(view, R.id.filter_done_button, "field 'filterDoneButton'");
  }
}
