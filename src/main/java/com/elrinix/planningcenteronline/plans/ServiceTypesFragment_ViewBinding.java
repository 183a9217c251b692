package com.elrinix.planningcenteronline.plans;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import v3.a_2;

/**
 * Every id must be present in the layout passed as source. The string names the target field for
 * each lookup.
 */
public class ServiceTypesFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private ServiceTypesFragment target;

  public ServiceTypesFragment_ViewBinding(ServiceTypesFragment target, View source) {
    super(target, source);
    this.target = target;

    target.serviceTypeFoldersSection = a_2.c(source, R.id.service_type_folders_section, "field 'serviceTypeFoldersSection'");
    target.serviceTypeFoldersRecyclerView = a_2.d(source, R.id.service_type_folders_recycler_view, "field 'serviceTypeFoldersRecyclerView'", RecyclerView.class);
    target.serviceTypesSection = a_2.c(source, R.id.service_types_section, "field 'serviceTypesSection'");
    target.serviceTypesRecyclerView = a_2.d(source, R.id.service_types_recycler_view, "field 'serviceTypesRecyclerView'", RecyclerView.class);
    target.emptyView = a_2.c(source, android.R.id.empty, "field 'emptyView'");
  }
}
