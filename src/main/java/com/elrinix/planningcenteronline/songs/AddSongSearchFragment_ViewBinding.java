/*
 * Fills the fragment's seven bound view fields from its inflated layout, after the superclass
 * binding has bound its own fields. ButterKnife.bind in onCreateView runs this constructor, so
 * every field is set before the listeners are attached. Each lookup is required and fails with the
 * field's name if the view is missing or of the wrong type.
 */
package com.elrinix.planningcenteronline.songs;

import android.view.View;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class AddSongSearchFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    /**
     * Keeps the fragment whose fields were filled.
     */
    private AddSongSearchFragment target;

    public AddSongSearchFragment_ViewBinding(AddSongSearchFragment target, View source) {
        super(target, source);
        this.target = target;

        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view,
                "field 'searchView'", SearchView.class);
        target.searchTypeToggleButtonGroup = Utils.findRequiredViewAsType(source, R.id.search_type_toggle_button_group,
                "field 'searchTypeToggleButtonGroup'", MaterialButtonToggleGroup.class);
        target.searchTypeViewFlipper = Utils.findRequiredViewAsType(source, R.id.search_type_view_flipper,
                "field 'searchTypeViewFlipper'", ViewFlipper.class);
        target.popularSongsRecyclerView = Utils.findRequiredViewAsType(source, R.id.popular_songs_recycler_view,
                "field 'popularSongsRecyclerView'", RecyclerView.class);
        target.allSongsRecyclerView = Utils.findRequiredViewAsType(source, R.id.all_songs_recycler_view,
                "field 'allSongsRecyclerView'", RecyclerView.class);
        // Plain View lookups for these two, since only visibility and click handling are used.
        target.createNewSongSection = Utils.findRequiredView(source, R.id.create_new_song_section,
                "field 'createNewSongSection'");
        target.createNewSongButton =
                Utils.findRequiredView(source, R.id.create_new_song_button,
                        "field 'createNewSongButton'");
    }
}
