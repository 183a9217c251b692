/*
 * Looks up the arrangement picker's required views in an inflated layout and assigns them to the
 * fragment's bound fields, after the base binding has done its own work.
 */
package com.elrinix.planningcenteronline.attachments.attachto;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class AttachToArrangementSelectionFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private AttachToArrangementSelectionFragment target;

  public AttachToArrangementSelectionFragment_ViewBinding(AttachToArrangementSelectionFragment target,
      View source) {
    super(target, source);

    this.target = target;

    // Each lookup is required, so a layout missing either id fails at bind time with an exception
    // naming the field.
    target.attachToAllArrangementsRow = Utils.findRequiredView(source, R.id.attach_to_all_arrangements_row, "field 'attachToAllArrangementsRow'");
    target.arrangementsRecyclerView = Utils.findRequiredViewAsType(source, R.id.arrangements_recycler_view, "field 'arrangementsRecyclerView'", RecyclerView.class);
  }
}
