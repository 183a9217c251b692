/*
 * Binds PlanItemLengthPicker's two EditText fields to views in the inflated dialog layout. unbind
 * clears those fields and the stored target. A second call to unbind throws an
 * IllegalStateException.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;

public class PlanItemLengthPicker_ViewBinding implements Unbinder {
  private PlanItemLengthPicker target;

  public PlanItemLengthPicker_ViewBinding(PlanItemLengthPicker target, View source) {
    this.target = target;

    // Being "required", the lookup throws if the layout lacks the view. The string names the field
    // in that error message.
    target.minutesInput = Utils.findRequiredViewAsType(source, R.id.minutes, "field 'minutesInput'", EditText.class);
    target.secondsInput = Utils.findRequiredViewAsType(source, R.id.seconds, "field 'secondsInput'", EditText.class);
  }

  @Override public void unbind() {
    PlanItemLengthPicker target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.minutesInput = null;
    target.secondsInput = null;
  }
}
