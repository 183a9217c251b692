/*
 * Binds and clears the list view field. The constructor looks up android.R.id.list in the source
 * view and assigns it to the target, failing if the view is absent or of another type. unbind
 * nulls the field, and a second call throws.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CarrierSelectionFragment_ViewBinding implements Unbinder {
  private CarrierSelectionFragment target;

  public CarrierSelectionFragment_ViewBinding(CarrierSelectionFragment target, View source) {
    this.target = target;

    target.carriersListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'carriersListView'", ListView.class);
  }

  @Override
  public void unbind() {
    CarrierSelectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.carriersListView = null;
  }
}
