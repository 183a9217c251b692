/*
 * Fills DeclineReasonFragment.declineReason from the inflated view, and clears it again on unbind.
 * Binding fails if the layout has no decline_reason view of type EditText.
 */
package com.elrinix.planningcenteronline.plans;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.elrinix.PlanningCenter.R;

import butterknife.internal.Utils;

public class DeclineReasonFragment_ViewBinding implements Unbinder {
  private DeclineReasonFragment target;

  public DeclineReasonFragment_ViewBinding(DeclineReasonFragment target, View source) {
    this.target = target;

    target.declineReason = Utils.findRequiredViewAsType(source, R.id.decline_reason, "field 'declineReason'", EditText.class);
  }

  @Override
  public void unbind() {
    DeclineReasonFragment target = this.target;
    // A second unbind throws, because the first unbind sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.declineReason = null;
  }
}
