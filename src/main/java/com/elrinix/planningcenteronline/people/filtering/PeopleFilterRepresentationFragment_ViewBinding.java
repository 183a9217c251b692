/*
 * Assigns the representation fragment's four view fields from views found by id in the inflated
 * layout, and sets them back to null on unbind. Each lookup is required, so a layout missing one
 * of these ids fails when the fragment binds.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.view.View;
import android.view.ViewGroup;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class PeopleFilterRepresentationFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private PeopleFilterRepresentationFragment target;

    public PeopleFilterRepresentationFragment_ViewBinding(PeopleFilterRepresentationFragment target, View source) {
        super(target, source);

        this.target = target;

        target.filterSection = Utils.findRequiredView(source, R.id.filter_section, "field 'filterSection'");
        // The typed lookup also requires the view to be a ViewGroup, because chips and add buttons
        // are added to it.
        target.filterContainer = Utils.findRequiredViewAsType(source, R.id.filter_container, "field 'filterContainer'", ViewGroup.class);
        target.filterBottomPadding = Utils.findRequiredView(source, R.id.filter_padding_bottom, "field 'filterBottomPadding'");
        target.indexSearchSection = Utils.findRequiredView(source, R.id.index_search_section, "field 'indexSearchSection'");
    }

    @Override
    public void unbind() {
        // Clearing target before nulling the fields makes a second unbind call skip straight to
        // the parent's unbind.
        PeopleFilterRepresentationFragment target = this.target;
        if (target != null) {
            this.target = null;

            target.filterSection = null;
            target.filterContainer = null;
            target.filterBottomPadding = null;
            target.indexSearchSection = null;
        }

        super.unbind();
    }
}
