/*
 * Binds the parent fragment's toolbar from the inflated layout after the base binding runs; the
 * lookup fails at bind time if R.id.toolbar is missing or is not a Toolbar.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class PlanPersonParentFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {

    private PlanPersonParentFragment target;

    public PlanPersonParentFragment_ViewBinding(PlanPersonParentFragment target, View source) {
        super(target, source);
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }
}
