/*
 * Extends the base list fragment's generated bindings by also binding the loading indicator view
 * of PlanPeopleMessageFilterFragment; all other bindings come from the superclass constructor.
 */
package com.elrinix.planningcenteronline.plans.people.sendmessages;

import android.view.View;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment_ViewBinding;

import butterknife.internal.Utils;

public class PlanPeopleMessageFilterFragment_ViewBinding extends PlanningCenterOnlineBaseListFragment_ViewBinding {
    private PlanPeopleMessageFilterFragment fragment;

    public PlanPeopleMessageFilterFragment_ViewBinding(PlanPeopleMessageFilterFragment fragment, View source) {
        super(fragment, source);
        this.fragment = fragment;
        // Throws if the layout has no view with the loading_indicator ID.
        fragment.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    }
}
