/*
 * Binds the note EditText from a given root view into EditPlanPersonNoteFragment's field for
 * ButterKnife, and unbind clears that field again.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.elrinix.PlanningCenter.R;

import butterknife.internal.Utils;

public class EditPlanPersonNoteFragment_ViewBinding implements Unbinder {
  private EditPlanPersonNoteFragment target;

  public EditPlanPersonNoteFragment_ViewBinding(EditPlanPersonNoteFragment target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or the view is not an EditText, rather than
    // leaving the field null.
    target.planPersonNoteContentEditText = Utils.findRequiredViewAsType(source, R.id.plan_person_note_content, "field 'planPersonNoteContentEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    EditPlanPersonNoteFragment target = this.target;
    // A second unbind call fails at once, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.planPersonNoteContentEditText = null;
  }
}
