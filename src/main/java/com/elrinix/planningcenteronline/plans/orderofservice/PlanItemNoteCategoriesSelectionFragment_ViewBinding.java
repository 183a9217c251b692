/*
 * Binds the fragment's planItemNoteCategoriesListView to the android.R.id.list view under the
 * given root view, and nulls that field on unbind so the fragment stops holding the view.
 */
package com.elrinix.planningcenteronline.plans.orderofservice;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlanItemNoteCategoriesSelectionFragment_ViewBinding implements Unbinder {
  private PlanItemNoteCategoriesSelectionFragment target;

  public PlanItemNoteCategoriesSelectionFragment_ViewBinding(
      PlanItemNoteCategoriesSelectionFragment target, View source) {
    this.target = target;

    // Fails with an exception if there is no view with that id or it is not a ListView.
    target.planItemNoteCategoriesListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'planItemNoteCategoriesListView'", ListView.class);
  }

  @Override
  public void unbind() {
    PlanItemNoteCategoriesSelectionFragment target = this.target;
    // target is nulled on the first unbind, so calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.planItemNoteCategoriesListView = null;
  }
}
