/*
 * Binds the two @BindView fields of PlanPositionParentFragment: after the base binding runs, it
 * finds the toolbar and loading indicator in the inflated source view, casts the toolbar, and
 * assigns both to the target, failing if either id is absent.
 */
package com.elrinix.planningcenteronline.plans.people.neededpositions;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class PlanPositionParentFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private PlanPositionParentFragment target;

    public PlanPositionParentFragment_ViewBinding(final PlanPositionParentFragment target, View source) {
        super(target, source);

        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    }
}
