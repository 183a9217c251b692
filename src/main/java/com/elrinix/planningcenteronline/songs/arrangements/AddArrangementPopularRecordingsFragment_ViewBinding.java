/*
 * Fills the popular recordings fragment's bound fields from its inflated layout. Each field is
 * looked up by id and, when the field's type is narrower than View, cast to SearchView, TextView
 * or RecyclerView. The superclass constructor runs first to bind the inherited fields.
 * ButterKnife's required lookups throw, naming the quoted field, if the layout lacks an id.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class AddArrangementPopularRecordingsFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private AddArrangementPopularRecordingsFragment target;

  public AddArrangementPopularRecordingsFragment_ViewBinding(AddArrangementPopularRecordingsFragment target, View view) {
    super(target, view);
    this.target = target;

    target.arrangementNameText = Utils.findRequiredViewAsType(view, R.id.arrangement_name, "field 'arrangementNameText'", SearchView.class);
    target.popularSongsHeaderInfo = Utils.findRequiredViewAsType(view, R.id.popular_songs_header_info, "field 'popularSongsHeaderInfo'", TextView.class);
    target.popularSongsRecyclerView = Utils.findRequiredViewAsType(view, R.id.popular_songs_recycler_view, "field 'popularSongsRecyclerView'", RecyclerView.class);
    // These four fields are declared as plain View in the fragment, so they are bound without a
    // cast.
    target.popularSongsEmptyView = Utils.findRequiredView(view, R.id.popular_songs_empty_view, "field 'popularSongsEmptyView'");
    target.createNewArrangementSection = Utils.findRequiredView(view, R.id.create_new_arrangement_section, "field 'createNewArrangementSection'");
    target.createNewArrangementButton = Utils.findRequiredView(view, R.id.create_new_arrangement_button, "field 'createNewArrangementButton'");
    target.createNewArrangementText = Utils.findRequiredViewAsType(view, R.id.create_new_arrangement_text, "field 'createNewArrangementText'", TextView.class);
  }
}
