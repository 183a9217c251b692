/*
 * Assigns the fragment's four ButterKnife fields from the inflated view by resource id, after the
 * base class binding has run. Each lookup is a required one, so a missing id or a view of the
 * wrong type fails with an exception naming the field.
 */
package com.elrinix.planningcenteronline.plans;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class PlanSectionNavigationFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private PlanSectionNavigationFragment target;

    public PlanSectionNavigationFragment_ViewBinding(PlanSectionNavigationFragment target, View source) {
        // The base binding runs first, so the inherited fields are bound before this subclass
        // fills in its own.
        super(target, source);
        this.target = target;
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
        target.planHeaderContainer = Utils.findRequiredView(source, R.id.plan_header_container, "field 'planHeaderContainer'");
        target.planSectionTabsBackground = Utils.findRequiredView(source, R.id.plan_section_tabs_background, "field 'planSectionTabsBackground'");
        target.planSectionTabs = Utils.findRequiredViewAsType(source, R.id.plan_section_tabs, "field 'planSectionTabs'", TabLayout.class);
    }
}
