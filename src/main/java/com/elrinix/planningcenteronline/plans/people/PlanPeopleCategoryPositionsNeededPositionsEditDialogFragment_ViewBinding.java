/*
 * Connects the fragment's two annotated view fields to views in an inflated layout and clears them
 * again. The constructor takes the dialog's root view and looks up each view by id and type;
 * unbind sets both fields back to null.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.elrinix.PlanningCenter.R;

import butterknife.internal.Utils;

public class PlanPeopleCategoryPositionsNeededPositionsEditDialogFragment_ViewBinding implements Unbinder {
  private PlanPeopleCategoryPositionsNeededPositionsEditDialogFragment target;

  public PlanPeopleCategoryPositionsNeededPositionsEditDialogFragment_ViewBinding(PlanPeopleCategoryPositionsNeededPositionsEditDialogFragment target,
      View source) {
    this.target = target;

    // The description string names the field in the error that is raised when a required view is
    // not found.
    target.positionsNeededDialogEditText = Utils.findRequiredViewAsType(source, R.id.positions_needed_edit_text, "field 'positionsNeededDialogEditText'", EditText.class);
    target.runningPositionsNeededProgress = Utils.findRequiredViewAsType(source, R.id.running_positions_needed_progress, "field 'runningPositionsNeededProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    PlanPeopleCategoryPositionsNeededPositionsEditDialogFragment target = this.target;
    // target is cleared after the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.positionsNeededDialogEditText = null;
    target.runningPositionsNeededProgress = null;
  }
}
