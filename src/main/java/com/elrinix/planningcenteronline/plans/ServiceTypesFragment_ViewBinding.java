/*
 * Assigns the views of a ServiceTypesFragment layout to its protected fields by id, after the base
 * binding has handled the inherited fields. Every lookup is required, so a layout without one of
 * these ids fails during bind with a message naming the missing field.
 */
package com.elrinix.planningcenteronline.plans;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class ServiceTypesFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private ServiceTypesFragment target;

  public ServiceTypesFragment_ViewBinding(ServiceTypesFragment target, View source) {
    super(target, source);
    this.target = target;

    target.serviceTypeFoldersSection = Utils.findRequiredView(source, R.id.service_type_folders_section, "field 'serviceTypeFoldersSection'");
    // The AsType lookup also checks that the view found is a RecyclerView.
    target.serviceTypeFoldersRecyclerView = Utils.findRequiredViewAsType(source, R.id.service_type_folders_recycler_view, "field 'serviceTypeFoldersRecyclerView'", RecyclerView.class);
    target.serviceTypesSection = Utils.findRequiredView(source, R.id.service_types_section, "field 'serviceTypesSection'");
    target.serviceTypesRecyclerView = Utils.findRequiredViewAsType(source, R.id.service_types_recycler_view, "field 'serviceTypesRecyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
  }
}
