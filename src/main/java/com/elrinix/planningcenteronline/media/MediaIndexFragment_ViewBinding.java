/*
 * Sets MediaIndexFragment's view fields from an inflated root and clears them again on unbind.
 * Each required view is looked up by id and cast, and a missing one throws. The bottom sheet is
 * optional and stays null when the layout lacks it.
 */
package com.elrinix.planningcenteronline.media;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;
import com.elrinix.planningcenteronline.views.AutoFitGridLayoutRecyclerView;

import butterknife.internal.Utils;

public class MediaIndexFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private MediaIndexFragment target;

    /**
     * The base binding runs first, then the target's own fields are filled.
     */
    public MediaIndexFragment_ViewBinding(MediaIndexFragment target, View source) {
        super(target, source);
        this.target = target;

        target.headerSectionAppBar = Utils.findRequiredViewAsType(source, R.id.media_header_section_app_bar, "field 'headerSectionAppBar'", AppBarLayout.class);
        target.filterResultsCountInfo = Utils.findRequiredViewAsType(source, R.id.header_section_filter_results_count_info, "field 'filterResultsCountInfo'", TextView.class);
        target.mediaIndexViewToggleButton = Utils.findRequiredView(source, R.id.media_index_view_toggle_button, "field 'mediaIndexViewToggleButton'");
        target.mediaIndexGridView = Utils.findRequiredView(source, R.id.media_index_grid_view, "field 'mediaIndexGridView'");
        target.mediaIndexListView = Utils.findRequiredView(source, R.id.media_index_list_view, "field 'mediaIndexListView'");
        target.sortActionSection = Utils.findRequiredView(source, R.id.sort_action_section, "field 'sortActionSection'");
        target.mediaSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.media_swipe_refresh, "field 'mediaSwipeRefresh'", SwipeRefreshLayout.class);
        target.emptyView = Utils.findRequiredView(source, R.id.media_empty_view, "field 'emptyView'");
        target.mediaRecyclerView = Utils.findRequiredViewAsType(source, R.id.media_recycler_view, "field 'mediaRecyclerView'", AutoFitGridLayoutRecyclerView.class);
        // An optional lookup, so a layout without the sheet leaves the field null instead of
        // failing.
        target.filterSettingsBottomSheet = Utils.findOptionalViewAsType(source, R.id.filter_settings_bottom_sheet, "field 'filterSettingsBottomSheet'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MediaIndexFragment target = this.target;
        // A second unbind fails fast because the target reference is already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headerSectionAppBar = null;
        target.filterResultsCountInfo = null;
        target.mediaIndexViewToggleButton = null;
        target.mediaIndexGridView = null;
        target.mediaIndexListView = null;
        target.sortActionSection = null;
        target.mediaSwipeRefresh = null;
        target.emptyView = null;
        target.mediaRecyclerView = null;
        target.filterSettingsBottomSheet = null;

        // Nulls this class's fields before the base unbind clears its own.
        super.unbind();
    }
}
