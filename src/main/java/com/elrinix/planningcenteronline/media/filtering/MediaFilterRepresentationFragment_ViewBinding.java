/*
 * Binds MediaFilterRepresentationFragment's four view fields by id in the inflated filter layout,
 * after the base binding runs. Each lookup throws, naming the field, if the id is absent.
 */
package com.elrinix.planningcenteronline.media.filtering;

import android.view.View;
import android.view.ViewGroup;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class MediaFilterRepresentationFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {

    private MediaFilterRepresentationFragment boundFragment;

    public MediaFilterRepresentationFragment_ViewBinding(MediaFilterRepresentationFragment boundFragment, View view) {
        super(boundFragment, view);
        this.boundFragment = boundFragment;
        boundFragment.filterSection = Utils.findRequiredView(view, R.id.filter_section, "field 'filterSection'");
        // The ViewGroup type check matters because the fragment adds chips and add-filter views to
        // this container.
        boundFragment.filterContainer = Utils.findRequiredViewAsType(view, R.id.filter_container, "field 'filterContainer'", ViewGroup.class);
        boundFragment.filterBottomPadding = Utils.findRequiredView(view, R.id.filter_padding_bottom, "field 'filterBottomPadding'");
        boundFragment.indexSearchSection = Utils.findRequiredView(view, R.id.index_search_section, "field 'indexSearchSection'");
    }
}
