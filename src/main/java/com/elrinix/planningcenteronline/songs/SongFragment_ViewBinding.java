/*
 * Binds SongFragment's view fields to their views in the inflated layout, after the parent binding
 * has bound the fields it declares. Each lookup is required, so a missing id or a view of the
 * wrong type fails at bind time instead of leaving a field null.
 */
package com.elrinix.planningcenteronline.songs;

import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class SongFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private SongFragment fragment;

  public SongFragment_ViewBinding(SongFragment fragment, View source) {
    super(fragment, source);
    this.fragment = fragment;
    fragment.songViewFlipper = Utils.findRequiredViewAsType(source, R.id.song_view_flipper , "field 'songViewFlipper'", ViewFlipper.class);
    fragment.arrangementsListView = Utils.findRequiredViewAsType(source, R.id.arrangements_list , "field 'arrangementsListView'", ListView.class);
    fragment.allArrangementsListView = Utils.findRequiredViewAsType(source, R.id.all_arrangements_list , "field 'allArrangementsListView'", ListView.class);
    // Bound as a plain View, so a view of any type with this id is accepted.
    fragment.addFileSectionContainer = Utils.findRequiredView(source, R.id.add_file_section_container , "field 'addFileSectionContainer'");
  }
}
