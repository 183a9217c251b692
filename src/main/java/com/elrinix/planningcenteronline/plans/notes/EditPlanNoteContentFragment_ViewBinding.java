/*
 * Connects the fragment's note field to the view with id plan_note_content and clears it again on
 * unbind; the lookup throws if the view is missing or is not an EditText.
 */
package com.elrinix.planningcenteronline.plans.notes;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.elrinix.PlanningCenter.R;

import butterknife.internal.Utils;

public class EditPlanNoteContentFragment_ViewBinding implements Unbinder {
  private EditPlanNoteContentFragment target;

  public EditPlanNoteContentFragment_ViewBinding(EditPlanNoteContentFragment target, View source) {
    this.target = target;

    target.planNoteContentEditText = Utils.findRequiredViewAsType(source, R.id.plan_note_content, "field 'planNoteContentEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    EditPlanNoteContentFragment target = this.target;
    // Clearing target first makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.planNoteContentEditText = null;
  }
}
