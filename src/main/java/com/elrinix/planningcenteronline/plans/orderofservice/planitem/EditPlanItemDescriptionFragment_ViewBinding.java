/*
 * Binds the description EditText of EditPlanItemDescriptionFragment from a view and clears it on
 * unbind. The constructor looks the view up by id and assigns it to the fragment's field; unbind
 * nulls that field and its own target.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.elrinix.PlanningCenter.R;

import butterknife.internal.Utils;

public class EditPlanItemDescriptionFragment_ViewBinding implements Unbinder {
    private EditPlanItemDescriptionFragment target;

    public EditPlanItemDescriptionFragment_ViewBinding(EditPlanItemDescriptionFragment target, View source) {
        this.target = target;

        target.planItemDescriptionEditText = Utils.findRequiredViewAsType(source, R.id.plan_item_description, "field 'planItemDescriptionEditText'", EditText.class);
    }

    @Override
    public void unbind() {
        EditPlanItemDescriptionFragment target = this.target;
        // A second unbind call throws, because the first one cleared the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.planItemDescriptionEditText = null;
    }
}
