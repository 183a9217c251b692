/*
 * Binds the fragment's timesListView to the android.R.id.list view found under the given root
 * view, and clears that field again on unbind.
 */
package com.elrinix.planningcenteronline.plans.orderofservice;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OrderOfServiceTimeDisplaySelectionFragment_ViewBinding implements Unbinder {
  private OrderOfServiceTimeDisplaySelectionFragment target;

  public OrderOfServiceTimeDisplaySelectionFragment_ViewBinding(
      OrderOfServiceTimeDisplaySelectionFragment target, View source) {
    this.target = target;

    // Fails with an exception if the root view has no view with that id or it is not a ListView.
    target.timesListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'timesListView'", ListView.class);
  }

  @Override
  public void unbind() {
    OrderOfServiceTimeDisplaySelectionFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timesListView = null;
  }
}
