/*
 * Shows a confirmation dialog before sending texts to a given number of recipients. `newInstance`
 * stores the count in the arguments, and `onCreate` reads it back before `onCreateDialog` formats
 * it. The positive button posts a `ConfirmSendPeopleTextEvent` on the scoped bus and dismisses;
 * the negative button only dismisses.
 */
package com.elrinix.planningcenteronline.people.sendmessages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.people.sendmessages.events.ConfirmSendPeopleTextEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmSendPeopleTextDialogFragment extends PlanningCenterOnlineBaseDialogFragment {

  public static final String TAG = ConfirmSendPeopleTextDialogFragment.class.getSimpleName();

  private int recipientCount;

  /**
   * Package-private, so only this package can create it; the count is kept in the arguments so a
   * recreated dialog shows the same number.
   */
  static ConfirmSendPeopleTextDialogFragment newInstance(int recipientCount) {
    ConfirmSendPeopleTextDialogFragment fragment = new ConfirmSendPeopleTextDialogFragment();

    Bundle args = new Bundle();
    args.putInt("recipient_count", recipientCount);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String alertTitle = "Send %d text?";
    String alertMessage = "You are about to send %d text. Are you sure you want to continue?";
    // Only a count of exactly 1 keeps the singular text; 0 gives "Send 0 texts?" and 12 gives
    // "Send 12 texts?".
    if (recipientCount != 1) {
      alertTitle = "Send %d texts?";
      alertMessage = "You are about to send %d texts. Are you sure you want to continue?";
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
            // Posting the event hands the send to a bus subscriber; the dialog itself does not
            // send anything.
            getScopedBus().post(new ConfirmSendPeopleTextEvent());
            dismiss();
          }
        })
        .create();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reads the count set by `newInstance`, before `onCreateDialog` builds the text.
    recipientCount = getArguments().getInt("recipient_count");
  }
}
