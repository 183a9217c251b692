/*
 * Connects EditPlanItemTitleFragment to its layout by finding the title editor by id and storing
 * it in the fragment's field, and clears that field on unbind.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.elrinix.PlanningCenter.R;

import butterknife.internal.Utils;

public class EditPlanItemTitleFragment_ViewBinding implements Unbinder {

  private EditPlanItemTitleFragment target;

  public EditPlanItemTitleFragment_ViewBinding(EditPlanItemTitleFragment target, View source) {
    this.target = target;

    target.planItemTitleEditText = Utils.findRequiredViewAsType(source, R.id.plan_item_title, "field 'planItemTitleEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    EditPlanItemTitleFragment target = this.target;
    // Calling unbind twice throws, because the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.planItemTitleEditText = null;
  }
}
