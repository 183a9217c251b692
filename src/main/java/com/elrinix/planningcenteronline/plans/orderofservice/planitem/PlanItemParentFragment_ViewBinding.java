/*
 * ButterKnife binding for PlanItemParentFragment, created through ButterKnife.bind in
 * onCreateView. It assigns the toolbar and loadingIndicator fields from the inflated view.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class PlanItemParentFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {

  private PlanItemParentFragment target;

  public PlanItemParentFragment_ViewBinding(
      PlanItemParentFragment target,
      View source
  ) {
    super(target, source);
    this.target = target;
    // The findRequired lookups fail immediately when an id is absent from the layout instead of
    // leaving the field null.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar,
        "field 'toolbar'",
        Toolbar.class
    );
    target.loadingIndicator = Utils.findRequiredView(
        source,
        R.id.loading_indicator,
        "field 'loadingIndicator'"
    );
  }
}
