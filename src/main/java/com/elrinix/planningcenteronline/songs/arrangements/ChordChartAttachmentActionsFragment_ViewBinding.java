/*
 * Fills the edit field of ChordChartAttachmentActionsFragment from the R.id.edit view of the given
 * source view, and sets it back to null on unbind. Calling unbind a second time throws
 * IllegalStateException.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.view.View;

import butterknife.Unbinder;

import com.elrinix.PlanningCenter.R;

import butterknife.internal.Utils;

public class ChordChartAttachmentActionsFragment_ViewBinding implements Unbinder {
  private ChordChartAttachmentActionsFragment target;

  public ChordChartAttachmentActionsFragment_ViewBinding(ChordChartAttachmentActionsFragment target, View source) {
    this.target = target;

    // The lookup requires a view with R.id.edit to exist in source.
    target.edit = Utils.findRequiredView(source, R.id.edit, "field 'edit'");
  }

  @Override
  public void unbind() {
    ChordChartAttachmentActionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind reach the exception above.
    this.target = null;

    target.edit = null;
  }
}
