/*
 * Extends the base fragment binding, then assigns four filter-row views (lyrics, themes,
 * arrangement name and author) by id into the fragment's fields. The superclass constructor runs
 * first, so the base bindings are in place before these.
 */
package com.elrinix.planningcenteronline.songs.filtering;

import android.view.View;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;
import com.elrinix.planningcenteronline.views.FilterTitleWithDetailInfoListRow;

public final class SongsFilterContentDetailsFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private SongsFilterContentDetailsFragment target;

  public SongsFilterContentDetailsFragment_ViewBinding(SongsFilterContentDetailsFragment target,
      View source) {
    super(target, source);
    // Keeps its own typed reference to the target, separate from the one held by the superclass.
    this.target = target;

    // Each lookup names its field in a description string, which findRequiredViewAsType uses when
    // the view is absent or has the wrong class.
    target.lyricsSongFilterProperty = Utils.findRequiredViewAsType(source, R.id.lyrics_song_filter_property, "field 'lyricsSongFilterProperty'", FilterTitleWithDetailInfoListRow.class);
    target.themesSongFilterProperty = Utils.findRequiredViewAsType(source, R.id.themes_song_filter_property, "field 'themesSongFilterProperty'", FilterTitleWithDetailInfoListRow.class);
    target.arrangementNameSongFilterProperty = Utils.findRequiredViewAsType(source, R.id.arrangement_name_song_filter_property, "field 'arrangementNameSongFilterProperty'", FilterTitleWithDetailInfoListRow.class);
    target.authorSongFilterProperty = Utils.findRequiredViewAsType(source, R.id.author_song_filter_property, "field 'authorSongFilterProperty'", FilterTitleWithDetailInfoListRow.class);
  }
}
