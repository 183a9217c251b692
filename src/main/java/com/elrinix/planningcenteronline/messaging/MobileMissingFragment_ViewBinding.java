/*
 * Binds MobileMissingFragment's RecyclerView from the inflated layout, after the base class
 * binding sets the fields it owns.
 */
package com.elrinix.planningcenteronline.messaging;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class MobileMissingFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {

    private MobileMissingFragment fragment;

    public MobileMissingFragment_ViewBinding(MobileMissingFragment target, View source) {
        // The base binding runs first, so the base fragment's fields are set before this subclass
        // binds its list.
        super(target, source);
        this.fragment = target;


        // A layout without android.R.id.list fails here when the fragment binds.
        fragment.peopleRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'peopleRecyclerView'", RecyclerView.class);

    }
}
