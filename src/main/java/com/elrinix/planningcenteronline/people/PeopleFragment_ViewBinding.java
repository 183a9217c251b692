/*
 * Generated binding that, after the base class has bound its own views, fills PeopleFragment's
 * annotated view fields from the inflated layout. Each lookup matches one @BindView field by ID
 * and, where a type is given, casts to that type. Every field but the filter bottom sheet is
 * required.
 */
package com.elrinix.planningcenteronline.people;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class PeopleFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private PeopleFragment target;

    public PeopleFragment_ViewBinding(PeopleFragment target, View source) {
        super(target, source);
        this.target = target;
        // A required lookup fails with an error naming the field if the layout lacks that ID. The
        // description string passed in is what that error shows.
        target.headerSectionAppBar = Utils.findRequiredViewAsType(source,
            R.id.people_header_section_app_bar, "field 'headerSectionAppBar'", AppBarLayout.class);
        target.filterResultsCountInfo = Utils.findRequiredViewAsType(source,
            R.id.header_section_filter_results_count_info, "field 'filterResultsCountInfo'", TextView.class);
        target.sendMessageSection = Utils.findRequiredView(source,
            R.id.people_index_send_message_section, "field 'sendMessageSection'");
        target.sortActionSection = Utils.findRequiredView(source,
            R.id.sort_action_section, "field 'sortActionSection'");
        target.peopleSwipeRefresh = Utils.findRequiredViewAsType(source,
            R.id.people_swipe_refresh, "field 'peopleSwipeRefresh'", SwipeRefreshLayout.class);
        target.peopleRecyclerView = Utils.findRequiredViewAsType(source,
            android.R.id.list, "field 'peopleRecyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredView(source,
            android.R.id.empty, "field 'emptyView'");
        target.addPersonButton = Utils.findRequiredView(source,
            R.id.add_person_button, "field 'addPersonButton'");
        // An optional lookup returns null when the ID is missing, which is why the fragment checks
        // filterSettingsBottomSheet for null.
        target.filterSettingsBottomSheet = Utils.findOptionalViewAsType(source,
            R.id.filter_settings_bottom_sheet, "field 'filterSettingsBottomSheet'", LinearLayout.class);
    }
}
