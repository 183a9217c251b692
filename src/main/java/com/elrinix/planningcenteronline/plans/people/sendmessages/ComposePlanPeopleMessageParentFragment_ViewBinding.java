/*
 * ButterKnife binding that, after the base class binds its own views, finds the compose ViewPager
 * in the inflated layout and stores it on the target fragment.
 */
package com.elrinix.planningcenteronline.plans.people.sendmessages;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class ComposePlanPeopleMessageParentFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private ComposePlanPeopleMessageParentFragment target;

    public ComposePlanPeopleMessageParentFragment_ViewBinding(ComposePlanPeopleMessageParentFragment target, View source) {
        super(target, source);

        this.target = target;

        // Throws if the layout lacks this view or it is not a ViewPager.
        target.composeMessageViewPager = Utils.findRequiredViewAsType(source, R.id.compose_message_view_pager, "field 'composeMessageViewPager'", ViewPager.class);
    }
}
