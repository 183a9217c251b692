/*
 * Fills the view fields of PlanTimesFragment from an inflated layout. The base class binds its own
 * fields first, then each id is looked up in the source view and assigned. ButterKnife's
 * findRequired calls fail with the given field description when an id is missing from the layout.
 */
package com.elrinix.planningcenteronline.plans.times;

import android.view.View;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;
import com.elrinix.planningcenteronline.views.AutoFitGridLayoutRecyclerView;

public class PlanTimesFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding  {

    /**
     * The fragment whose fields were assigned in the constructor.
     */
    private PlanTimesFragment fragment;

    public PlanTimesFragment_ViewBinding(PlanTimesFragment fragment, View source) {
        super(fragment,source);
        this.fragment = fragment;
        // The list view is also cast to AutoFitGridLayoutRecyclerView, so an id bound to another
        // view type fails here.
        fragment.planTimesRecyclerView = Utils.findRequiredViewAsType(
                source, android.R.id.list, "field 'planTimesRecyclerView'", AutoFitGridLayoutRecyclerView.class);
        fragment.planTimesEmptyView = Utils.findRequiredView(
                source, R.id.plan_times_empty_view, "field 'planTimesEmptyView'");
        fragment.myTimesEmptyView = Utils.findRequiredView(
                source, R.id.my_times_empty_view, "field 'myTimesEmptyView'");
        fragment.myTimesEmptyStateAddOneSection = Utils.findRequiredView(
                source, R.id.my_times_empty_state_add_one_section, "field 'myTimesEmptyStateAddOneSection'");
        fragment.allTimesEmptyView = Utils.findRequiredView(
                source, R.id.all_times_empty_view, "field 'allTimesEmptyView'");
        fragment.allTimesEmptyStatAddOneSection = Utils.findRequiredView(
                source, R.id.all_times_empty_state_add_one_section, "field 'allTimesEmptyStatAddOneSection'");
    }

}
