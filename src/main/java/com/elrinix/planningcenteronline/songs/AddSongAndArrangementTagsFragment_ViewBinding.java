/*
 * Binds the tags fragment's loading overlay by id after the parent binding runs; findRequiredView
 * fails with the given field description if the layout lacks that view.
 */
package com.elrinix.planningcenteronline.songs;

import android.view.View;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment_ViewBinding;

public class AddSongAndArrangementTagsFragment_ViewBinding extends PlanningCenterOnlineBaseListFragment_ViewBinding {
  private AddSongAndArrangementTagsFragment target;

  public AddSongAndArrangementTagsFragment_ViewBinding(AddSongAndArrangementTagsFragment target, View source) {
    super(target, source);
    this.target = target;
    target.runningAddSongOverlay = Utils.findRequiredView(source, R.id.running_add_song_overlay, "field 'runningAddSongOverlay'");
  }

}
