/*
 * Binds the filter parent fragment's result count text and its reset and done buttons to views
 * found by id in the given layout, after the base class binds its own fields.
 */
package com.elrinix.planningcenteronline.media.filtering;

import android.view.View;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

final public class MediaFilterParentFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {

    private MediaFilterParentFragment boundFragment;

    public MediaFilterParentFragment_ViewBinding(MediaFilterParentFragment boundFragment, View view) {
        super(boundFragment, view);
        this.boundFragment = boundFragment;
        boundFragment.filterResultsCountInfo = Utils.findRequiredViewAsType(view, R.id.filter_results_count_info, "field 'filterResultsCountInfo'", TextView.class);
        // Both buttons are bound as plain Views, so any view type with these ids passes; only the
        // count info must be a TextView.
        boundFragment.resetFilterButton = Utils.findRequiredView(view, R.id.reset_filter_button, "field 'resetFilterButton'");
        boundFragment.filterDoneButton = Utils.findRequiredView(view, R.id.filter_done_button, "field 'filterDoneButton'");
    }
}
