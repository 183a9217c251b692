/*
 * Assigns the permissions details fragment's views from the inflated root once the base binding
 * has run. The selection row is bound as a plain view, the highest-permission label as a TextView
 * and the archived-people toggle as a CheckBox. A missing ID, or a wrong class for either typed
 * view, stops binding with an error naming the field.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public final class PeopleFilterPermissionsDetailsFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private PeopleFilterPermissionsDetailsFragment target;

  public PeopleFilterPermissionsDetailsFragment_ViewBinding(
      PeopleFilterPermissionsDetailsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.permissionsHighestSelection = Utils.findRequiredView(source, R.id.permissions_highest_selection, "field 'permissionsHighestSelection'");
    target.permissionsHighest = Utils.findRequiredViewAsType(source, R.id.permissions_highest, "field 'permissionsHighest'", TextView.class);
    target.showArchivedPeopleCheckbox = Utils.findRequiredViewAsType(source, R.id.show_archived_people_checkbox, "field 'showArchivedPeopleCheckbox'", CheckBox.class);
  }
}
