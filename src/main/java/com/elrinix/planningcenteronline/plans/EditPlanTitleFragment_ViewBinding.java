/*
 * Assigns the fragment's edit field from the plan_title view of a given layout, failing if that
 * view is missing or is not an EditText. unbind clears the field and drops the target, and only
 * the first call does anything.
 */
package com.elrinix.planningcenteronline.plans;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;

public class EditPlanTitleFragment_ViewBinding implements Unbinder {
    private EditPlanTitleFragment target;

    public EditPlanTitleFragment_ViewBinding(EditPlanTitleFragment target, View source) {
        this.target = target;

        target.planTitleEditText = Utils.findRequiredViewAsType(source, R.id.plan_title, "field 'planTitleEditText'", EditText.class);
    }

    @Override
    public void unbind() {
        if (target != null) {
            target.planTitleEditText = null;
            target = null;
        }
    }

}
