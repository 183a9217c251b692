/*
 * Binds the song-filter tag-details fragment's fields to its inflated layout after the superclass
 * sets the base-fragment bindings. Two header views and two recycler lists are looked up by
 * resource id, one header and one list for song tags and one of each for arrangement tags; a
 * missing id throws naming the field.
 */
package com.elrinix.planningcenteronline.songs.filtering;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public final class SongsFilterTagDetailsFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private SongsFilterTagDetailsFragment target;

  public SongsFilterTagDetailsFragment_ViewBinding(SongsFilterTagDetailsFragment target,
      View view) {
    super(target, view);
    this.target = target;

    // Headers are plain Views, so only generic View operations such as visibility changes apply
    // without a cast.
    target.songTagsHeader = Utils.findRequiredView(view, R.id.song_tags_header, "field 'songTagsHeader'");
    // The list is cast to RecyclerView so an adapter and layout manager can be attached to it.
    target.songCustomPropertiesRecyclerView = Utils.findRequiredViewAsType(view, R.id.song_custom_properties_recycler_view, "field 'songCustomPropertiesRecyclerView'", RecyclerView.class);
    target.arrangementTagsHeader = Utils.findRequiredView(view, R.id.arrangement_tags_header, "field 'arrangementTagsHeader'");
    target.arrangementCustomPropertiesRecyclerView = Utils.findRequiredViewAsType(view, R.id.arrangement_custom_properties_recycler_view, "field 'arrangementCustomPropertiesRecyclerView'", RecyclerView.class);
  }
}
