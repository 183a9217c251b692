/*
 * Looks up the no-positions TextView in the inflated view and assigns it to the fragment's field,
 * after the base list fragment binding has run. The lookup fails, naming the field in its message,
 * if the view is missing or is not a TextView.
 */
package com.elrinix.planningcenteronline.plans.people.schedule;

import android.view.View;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment_ViewBinding;

import butterknife.internal.Utils;

public class CategoryPositionsFragment_ViewBinding extends PlanningCenterOnlineBaseListFragment_ViewBinding {

    private CategoryPositionsFragment target;

    public CategoryPositionsFragment_ViewBinding(CategoryPositionsFragment target,
                                                 View source) {
        super(target, source);
        this.target = target;

        target.noPositionsText = Utils.findRequiredViewAsType(source, R.id.no_positions_text, "field 'noPositionsText'", TextView.class);
    }
}
