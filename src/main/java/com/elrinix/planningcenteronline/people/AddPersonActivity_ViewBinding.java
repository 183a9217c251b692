/*
 * Binds the activity's loading indicator from the given root view and clears that field on unbind.
 * unbind works once and throws on any later call because it nulls its target.
 */
package com.elrinix.planningcenteronline.people;

import android.view.View;

import butterknife.Unbinder;

import com.elrinix.PlanningCenter.R;

import butterknife.internal.Utils;

public class AddPersonActivity_ViewBinding implements Unbinder
{
  private AddPersonActivity target;

  public AddPersonActivity_ViewBinding(AddPersonActivity target, View source) {
    this.target = target;

    // Throws if the layout has no main_content_loading_indicator view.
    target.loadingIndicator = Utils.findRequiredView(source, R.id.main_content_loading_indicator, "field 'loadingIndicator'");
  }

  @Override
  public void unbind() {
    AddPersonActivity target = this.target;
    // The target is nulled below, so a second unbind lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingIndicator = null;
  }
}
