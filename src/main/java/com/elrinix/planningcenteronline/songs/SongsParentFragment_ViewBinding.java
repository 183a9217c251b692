/*
 * Fills the fragment's drawer and toolbar fields from the inflated view; both lookups are
 * optional, so either field is null when the layout lacks that view, which is why
 * SongsParentFragment null-checks the drawer.
 */
package com.elrinix.planningcenteronline.songs;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class SongsParentFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private SongsParentFragment target;

  public SongsParentFragment_ViewBinding(SongsParentFragment target, View view) {
    super(target, view);
    this.target = target;

    target.songsDrawerLayout = Utils.findOptionalViewAsType(view, R.id.songs_drawer_layout, "field 'songsDrawerLayout'", DrawerLayout.class);
    target.toolbar = Utils.findOptionalViewAsType(view, R.id.song_detail_sub_container_toolbar, "field 'toolbar'", Toolbar.class);
  }
}
