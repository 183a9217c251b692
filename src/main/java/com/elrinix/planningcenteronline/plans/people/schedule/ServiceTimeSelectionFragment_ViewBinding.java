/*
 * Binds the fragment's timeListView to the view with id android.R.id.list after the base class
 * binding runs; that view is required and must be a ListView.
 */
package com.elrinix.planningcenteronline.plans.people.schedule;

import android.view.View;
import android.widget.ListView;

import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment_ViewBinding;

import butterknife.internal.Utils;

public class ServiceTimeSelectionFragment_ViewBinding extends PlanningCenterOnlineBaseListFragment_ViewBinding {

    private ServiceTimeSelectionFragment fragment;

    public ServiceTimeSelectionFragment_ViewBinding(ServiceTimeSelectionFragment fragment, View source) {
        super(fragment, source);
        this.fragment = fragment;
        fragment.timeListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'timeListView'", ListView.class);

    }
}
