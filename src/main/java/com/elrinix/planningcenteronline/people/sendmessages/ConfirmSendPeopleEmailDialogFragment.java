/*
 * Shows a confirmation dialog before sending email to a given number of recipients. `newInstance`
 * stores the count in the arguments, and `onCreate` reads it back before the dialog is built.
 * Confirming posts a `ConfirmSendPeopleEmailEvent` on the scoped bus and dismisses; cancelling
 * only dismisses.
 */
package com.elrinix.planningcenteronline.people.sendmessages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.people.sendmessages.events.ConfirmSendPeopleEmailEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmSendPeopleEmailDialogFragment extends PlanningCenterOnlineBaseDialogFragment {

  /**
   * Tag to pass when showing this dialog through a fragment manager.
   */
  public static final String TAG = ConfirmSendPeopleEmailDialogFragment.class.getSimpleName();

  private int recipientCount;

  /**
   * The count goes into the arguments bundle rather than a field so it survives the fragment being
   * recreated.
   */
  public static ConfirmSendPeopleEmailDialogFragment newInstance(int recipientCount) {
    ConfirmSendPeopleEmailDialogFragment fragment = new ConfirmSendPeopleEmailDialogFragment();

    Bundle args = new Bundle();
    args.putInt("recipient_count", recipientCount);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String alertTitle = "Send %d email?";
    String alertMessage = "You are about to send %d email. Are you sure you want to continue?";
    // Singular wording is used only for exactly one; 0 and every other count read as plural, e.g.
    // 4 gives "Send 4 emails?".
    if (recipientCount != 1) {
      alertTitle = "Send %d emails?";
      alertMessage = "You are about to send %d emails. Are you sure you want to continue?";
    }
    return new MaterialAlertDialogBuilder(getActivity())
        .setTitle(String.format(alertTitle, recipientCount))
        .setMessage(String.format(alertMessage, recipientCount))
        .setNegativeButton(R.string.default_negative_button_label, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dismiss();
          }
        })
        .setPositiveButton(R.string.default_positive_button_label, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The send itself is not done here; whoever listens on the scoped bus for this event
            // does it.
            getScopedBus().post(new ConfirmSendPeopleEmailEvent());
            dismiss();
          }
        })
        .create();
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs before `onCreateDialog`, so the count is set by the time the text is formatted.
    recipientCount = getArguments().getInt("recipient_count");
  }
}
