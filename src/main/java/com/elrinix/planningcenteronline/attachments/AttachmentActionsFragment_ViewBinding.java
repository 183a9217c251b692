/*
 * Fills the fragment's edit and delete fields with views found by id in the given source view,
 * throwing if either is missing. unbind nulls both fields again.
 */
package com.elrinix.planningcenteronline.attachments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;

public class AttachmentActionsFragment_ViewBinding implements Unbinder {
  private AttachmentActionsFragment target;

  public AttachmentActionsFragment_ViewBinding(AttachmentActionsFragment target, View source) {
    this.target = target;

    target.edit = Utils.findRequiredView(source, R.id.edit, "field 'edit'");
    target.delete = Utils.findRequiredView(source, R.id.delete, "field 'delete'");
  }

  @Override
  public void unbind() {
    AttachmentActionsFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit = null;
    target.delete = null;
  }
}
