/*
 * ButterKnife binding for ImportPlanTemplateParentFragment: the constructor runs from
 * ButterKnife.bind in onCreateView and assigns the toolbar and loading indicator from the inflated
 * view after the base class binds its own fields.
 */
package com.elrinix.planningcenteronline.plans.templates;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class ImportPlanTemplateParentFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private ImportPlanTemplateParentFragment target;

  @UiThread
  public ImportPlanTemplateParentFragment_ViewBinding(ImportPlanTemplateParentFragment target,
      View source) {
    super(target, source);

    this.target = target;

    // Required lookups throw an exception naming the field if the layout lacks the id.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
  }
}
