/*
 * Binds the dialog's toolbar field to the required toolbar view and clears it on unbind.
 * findRequiredViewAsType throws if the view is missing or is not a Toolbar.
 */
package com.elrinix.planningcenteronline.people.profile.recentmessages;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;

public class SentToPeopleDialogFragment_ViewBinding implements Unbinder {
  private SentToPeopleDialogFragment target;

  public SentToPeopleDialogFragment_ViewBinding(SentToPeopleDialogFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.person_profile_sub_container_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    SentToPeopleDialogFragment target = this.target;
    // A second unbind throws here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
