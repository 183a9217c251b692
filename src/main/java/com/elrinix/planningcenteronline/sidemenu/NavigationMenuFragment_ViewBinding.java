/*
 * ButterKnife binding that assigns NavigationMenuFragment's two annotated views from the inflated
 * layout. The required-view lookups throw, naming the field, if an id is missing from the layout.
 */
package com.elrinix.planningcenteronline.sidemenu;

import android.view.View;
import android.widget.ListView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class NavigationMenuFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private NavigationMenuFragment target;

  public NavigationMenuFragment_ViewBinding(NavigationMenuFragment target, View source) {
    super(target, source);

    this.target = target;

    target.myScheduleView = Utils.findRequiredView(source, R.id.my_schedule_view_container, "field 'myScheduleView'");
    target.myScheduleList = Utils.findRequiredViewAsType(source, R.id.my_schedule_list, "field 'myScheduleList'", ListView.class);
  }

}
