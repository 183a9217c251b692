/*
 * Assigns the summary fragment's tab layout, view pager and overlay view from the inflated layout
 * by id. The tab and pager lookups also check the view type, so a missing id or wrong widget fails
 * at bind time.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class PeopleFilterSummaryFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private PeopleFilterSummaryFragment target;

    public PeopleFilterSummaryFragment_ViewBinding(PeopleFilterSummaryFragment target, View source) {
        super(target, source);

        this.target = target;

        // The typed lookup requires this view to be a TabLayout, since setupWithViewPager is
        // called on it.
        target.peopleFilterTabs = Utils.findRequiredViewAsType(source, R.id.people_filter_tabs, "field 'peopleFilterTabs'", TabLayout.class);
        target.peopleFilterViewPager = Utils.findRequiredViewAsType(source, R.id.people_filter_viewpager, "field 'peopleFilterViewPager'", ViewPager.class);
        target.runningFilterOverlay = Utils.findRequiredView(source, R.id.running_filter_overlay, "field 'runningFilterOverlay'");
    }
}
