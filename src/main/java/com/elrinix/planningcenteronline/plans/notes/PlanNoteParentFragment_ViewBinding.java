/*
 * Assigns PlanNoteParentFragment's toolbar and loading indicator from the inflated view by id,
 * after the base binding has set its own fields; a required view that is missing from the layout
 * fails the bind.
 */
package com.elrinix.planningcenteronline.plans.notes;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class PlanNoteParentFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private PlanNoteParentFragment target;

    public PlanNoteParentFragment_ViewBinding(PlanNoteParentFragment target, View view) {
        super(target, view);
        this.target = target;

        // The toolbar is looked up as a Toolbar, while the loading indicator stays a plain View.
        target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.loadingIndicator = Utils.findRequiredView(view, R.id.loading_indicator, "field 'loadingIndicator'");
    }
}
