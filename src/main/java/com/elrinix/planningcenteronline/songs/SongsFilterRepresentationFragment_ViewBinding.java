/*
 * Fills the fragment's four bound view fields by looking up their ids in the inflated layout,
 * after the base class binding has run. Each lookup gets a description naming its field, and
 * ButterKnife uses that text in the error it throws when a required view is missing.
 */
package com.elrinix.planningcenteronline.songs;

import android.view.View;
import android.view.ViewGroup;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class SongsFilterRepresentationFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private SongsFilterRepresentationFragment fragment;

    public SongsFilterRepresentationFragment_ViewBinding(SongsFilterRepresentationFragment fragment, View view) {
        super(fragment, view);
        this.fragment = fragment;
        fragment.filterSection = Utils.findRequiredView(view, R.id.filter_section, "field 'filterSection'");
        fragment.filterContainer = Utils.findRequiredViewAsType(view, R.id.filter_container, "field 'filterContainer'", ViewGroup.class);
        fragment.filterBottomPadding = Utils.findRequiredView(view, R.id.filter_padding_bottom, "field 'filterBottomPadding'");
        fragment.indexSearchSection = Utils.findRequiredView(view, R.id.index_search_section, "field 'indexSearchSection'");
    }
}
