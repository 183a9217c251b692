/*
 * Extends the base fragment binding and binds two views into the fragment: a service-type filter
 * row and a show-archived checkbox. The superclass constructor runs first, so the base bindings
 * exist before these.
 */
package com.elrinix.planningcenteronline.songs.filtering;

import android.view.View;
import android.widget.CheckBox;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;
import com.elrinix.planningcenteronline.views.FilterTitleWithDetailInfoListRow;

public final class SongsFilterHistoryDetailsFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private SongsFilterHistoryDetailsFragment target;

  public SongsFilterHistoryDetailsFragment_ViewBinding(SongsFilterHistoryDetailsFragment target,
      View source) {
    super(target, source);
    this.target = target;

    target.serviceTypeSongFilterProperty = Utils.findRequiredViewAsType(source, R.id.service_type_song_filter_property, "field 'serviceTypeSongFilterProperty'", FilterTitleWithDetailInfoListRow.class);
    // Looked up as a CheckBox, not as a FilterTitleWithDetailInfoListRow, so the layout must
    // supply that view type under this id.
    target.showArchivedSongsCheckbox = Utils.findRequiredViewAsType(source, R.id.show_archived_songs_checkbox, "field 'showArchivedSongsCheckbox'", CheckBox.class);
  }
}
