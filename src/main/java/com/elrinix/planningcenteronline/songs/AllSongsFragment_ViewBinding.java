/*
 * Fills AllSongsFragment's view fields from an inflated root after the base binding has bound the
 * inherited ones. Each field is looked up by ID and cast to its declared type where one is given.
 * Every lookup here is required, so a missing view fails, except the filter sheet, which is left
 * null when the layout lacks it.
 */
package com.elrinix.planningcenteronline.songs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class AllSongsFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private AllSongsFragment target;

  public AllSongsFragment_ViewBinding(AllSongsFragment target, View source) {
    super(target, source);
    // The target is kept in a field after the super constructor has bound the base-class views.
    this.target = target;

    target.headerSectionAppBar = Utils.findRequiredViewAsType(source, R.id.songs_header_section_app_bar, "field 'headerSectionAppBar'", AppBarLayout.class);
    target.filterResultsCountInfo = Utils.findRequiredViewAsType(source, R.id.header_section_filter_results_count_info, "field 'filterResultsCountInfo'", TextView.class);
    target.sortActionSection = Utils.findRequiredView(source, R.id.sort_action_section, "field 'sortActionSection'");
    target.songsSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.songs_swipe_refresh, "field 'songsSwipeRefresh'", SwipeRefreshLayout.class);
    target.songsRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'songsRecyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    // Optional lookup: the compact layout can omit the sheet, and the fragment null-checks it.
    target.filterSettingsBottomSheet = Utils.findOptionalViewAsType(source, R.id.filter_settings_bottom_sheet, "field 'filterSettingsBottomSheet'", LinearLayout.class);
    target.addSongButton = Utils.findRequiredView(source, R.id.add_song_button, "field 'addSongButton'");
  }
}
