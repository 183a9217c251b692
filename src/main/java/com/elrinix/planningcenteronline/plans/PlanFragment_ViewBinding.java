/*
 * Binds a PlanFragment's drawer layout and its summary and detail panes from the layout, after the
 * base binding. The drawer lookup is optional and the panes use plain findViewById. Any of the
 * three fields may therefore be null when a layout lacks that id.
 */
package com.elrinix.planningcenteronline.plans;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class PlanFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private PlanFragment target;

    public PlanFragment_ViewBinding(PlanFragment target, View source) {
        super(target, source);

        this.target = target;

        target.planDrawerLayout = Utils.findOptionalViewAsType(source, R.id.plan_drawer_layout, "field 'planDrawerLayout'", DrawerLayout.class);
        target.planSummaryPane = source.findViewById(R.id.plan_summary_pane);
        target.planSubContainerDetailPane = source.findViewById(R.id.plan_sub_container_detail_pane);
    }
}
