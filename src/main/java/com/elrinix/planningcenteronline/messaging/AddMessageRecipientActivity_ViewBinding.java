/*
 * Looks up the main_content_loading_indicator view in the given source and assigns it to the
 * activity's field, and unbind clears it again, throwing IllegalStateException if called twice.
 */
package com.elrinix.planningcenteronline.messaging;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;

public class AddMessageRecipientActivity_ViewBinding implements Unbinder {
  private AddMessageRecipientActivity target;

  public AddMessageRecipientActivity_ViewBinding(AddMessageRecipientActivity target, View source) {
    this.target = target;

    target.loadingIndicator = Utils.findRequiredView(source, R.id.main_content_loading_indicator, "field 'loadingIndicator'");
  }

  @Override
  public void unbind() {
    AddMessageRecipientActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingIndicator = null;
  }
}
