/*
 * Binds the song-filter summary fragment's tab layout, view pager and running-filter overlay to
 * views in the inflated layout, each required by resource id, after the superclass sets its
 * base-fragment bindings. The tabs and pager are cast to their widget types; the overlay stays a
 * plain View.
 */
package com.elrinix.planningcenteronline.songs.filtering;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class SongsFilterSummaryFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private SongsFilterSummaryFragment target;

  public SongsFilterSummaryFragment_ViewBinding(SongsFilterSummaryFragment target, View view) {
    super(target, view);
    this.target = target;

    target.songsFilterTabs = Utils.findRequiredViewAsType(view, R.id.songs_filter_tabs, "field 'songsFilterTabs'", TabLayout.class);
    target.songsFilterViewPager = Utils.findRequiredViewAsType(view, R.id.songs_filter_viewpager, "field 'songsFilterViewPager'", ViewPager.class);
    // Kept as a plain View because the fragment only passes it to the show and hide loading
    // animations.
    target.runningFilterOverlay = Utils.findRequiredView(view, R.id.running_filter_overlay, "field 'runningFilterOverlay'");
  }
}
