/*
 * Binds PlanNoteFragment's four view fields to views in the inflated layout by id, and clears them
 * again on unbind, on top of the base fragment binding.
 */
package com.elrinix.planningcenteronline.plans.notes;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class PlanNoteFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private PlanNoteFragment target;

  public PlanNoteFragment_ViewBinding(PlanNoteFragment target, View view) {
    super(target, view);
    this.target = target;

    // Each lookup is required: if the id is missing from the layout, ButterKnife throws, naming
    // the quoted field in the message.
    target.noteCategoryContainer = Utils.findRequiredView(view, R.id.note_category_container, "field 'noteCategoryContainer'");
    target.noteCategory = Utils.findRequiredViewAsType(view, R.id.note_category, "field 'noteCategory'", TextView.class);
    target.planNoteTextView = Utils.findRequiredViewAsType(view, R.id.plan_note_content, "field 'planNoteTextView'", TextView.class);
    target.runningPlanNoteProcessingIndicator = Utils.findRequiredView(view, R.id.running_plan_note_processing_indicator, "field 'runningPlanNoteProcessingIndicator'");
  }

  @Override
  public void unbind() {
    PlanNoteFragment target = this.target;
    // Nulling target first makes a second unbind fail with this exception instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noteCategoryContainer = null;
    target.noteCategory = null;
    target.planNoteTextView = null;
    target.runningPlanNoteProcessingIndicator = null;

    // This class's own fields are cleared before the base class releases its bindings.
    super.unbind();
  }
}
