/*
 * Looks up the R.id.plan_time_name view in a layout and assigns it, as an EditText, to the rename
 * fragment's field, then nulls that field again on unbind.
 */
package com.elrinix.planningcenteronline.plans.times;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.elrinix.PlanningCenter.R;

import butterknife.internal.Utils;

public class EditPlanTimeNameFragment_ViewBinding implements Unbinder {
  private EditPlanTimeNameFragment target;

  public EditPlanTimeNameFragment_ViewBinding(EditPlanTimeNameFragment target, View source) {
    this.target = target;

    target.planTimeNameEditText = Utils.findRequiredViewAsType(source, R.id.plan_time_name, "field 'planTimeNameEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    EditPlanTimeNameFragment target = this.target;
    // A second unbind throws rather than quietly clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.planTimeNameEditText = null;
  }
}
