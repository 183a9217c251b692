/*
 * Binds the summary fragment's tab strip, pager and overlay fields from the inflated layout, after
 * the base binding runs for inherited fields. Each lookup is required, so a missing id or a view
 * of the wrong type throws. The fields must be reachable from this package so they can be assigned
 * directly.
 */
package com.elrinix.planningcenteronline.media.filtering;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class MediaFilterSummaryFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private MediaFilterSummaryFragment fragment;

    public MediaFilterSummaryFragment_ViewBinding(MediaFilterSummaryFragment fragment, View view) {
        super(fragment, view);
        this.fragment = fragment;

        fragment.mediaFilterTabs = Utils.findRequiredViewAsType(view, R.id.media_filter_tabs, "field 'mediaFilterTabs'", TabLayout.class);
        fragment.mediaFilterViewPager = Utils.findRequiredViewAsType(view, R.id.media_filter_viewpager, "field 'mediaFilterViewPager'", ViewPager.class);
        fragment.runningFilterOverlay = Utils.findRequiredView(view, R.id.running_filter_overlay, "field 'runningFilterOverlay'");
    }
}
