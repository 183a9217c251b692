/*
 * Connects EditPlanItemNoteFragment to its layout: the constructor finds the note editor by id and
 * assigns it to the fragment's field, and unbind clears that field again.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.elrinix.PlanningCenter.R;

import butterknife.internal.Utils;

public class EditPlanItemNoteFragment_ViewBinding implements Unbinder {

    private EditPlanItemNoteFragment target;

    public EditPlanItemNoteFragment_ViewBinding(EditPlanItemNoteFragment target, View source) {
        this.target = target;

        target.planItemNoteContentEditText = Utils.findRequiredViewAsType(source, R.id.plan_item_note_content, "field 'planItemNoteContentEditText'", EditText.class);
    }

    @Override
    public void unbind() {
        EditPlanItemNoteFragment target = this.target;
        // A second unbind throws, because the first one nulled the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.planItemNoteContentEditText = null;
    }
}
