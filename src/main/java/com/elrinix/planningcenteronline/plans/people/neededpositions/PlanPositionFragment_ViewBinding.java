/*
 * Extends the parent binding by finding the positions-needed TextView in the inflated view and
 * assigning it to the fragment's field; findRequiredViewAsType fails when the view is missing or
 * has another type.
 */
package com.elrinix.planningcenteronline.plans.people.neededpositions;

import android.view.View;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment_ViewBinding;

import butterknife.internal.Utils;

public class PlanPositionFragment_ViewBinding extends PlanningCenterOnlineBaseListFragment_ViewBinding
{
    private PlanPositionFragment fragment;

    public PlanPositionFragment_ViewBinding(PlanPositionFragment fragment, View source)
    {
        super(fragment, source);

        this.fragment = fragment;
        fragment.neededPositionsCountText = Utils.findRequiredViewAsType(source, R.id.positions_needed, "field 'neededPositionsCountText'", TextView.class);
    }
}
