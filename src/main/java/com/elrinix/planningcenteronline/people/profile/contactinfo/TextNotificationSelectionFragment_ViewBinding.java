/*
 * Connects TextNotificationSelectionFragment's four row fields to views in the given layout, and
 * clears them again on unbind.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import android.view.View;

import butterknife.Unbinder;

import com.elrinix.PlanningCenter.R;

import butterknife.internal.Utils;

public class TextNotificationSelectionFragment_ViewBinding implements Unbinder {
  private TextNotificationSelectionFragment target;

  public TextNotificationSelectionFragment_ViewBinding(TextNotificationSelectionFragment target,
      View source) {
    this.target = target;

    // findRequiredView fails with an error naming the field when the layout has no view with that
    // id.
    target.requests = Utils.findRequiredView(source, R.id.requests, "field 'requests'");
    target.replies = Utils.findRequiredView(source, R.id.replies, "field 'replies'");
    target.general = Utils.findRequiredView(source, R.id.general, "field 'general'");
    target.reminders = Utils.findRequiredView(source, R.id.reminders, "field 'reminders'");
  }

  @Override
  public void unbind() {
    TextNotificationSelectionFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.requests = null;
    target.replies = null;
    target.general = null;
    target.reminders = null;
  }
}
