/*
 * A confirmation dialog that reports the user's choice to its host activity through a listener
 * interface rather than the event bus. The host is captured as the listener in onAttach. The
 * positive button calls onConfirm. The negative button cancels the dialog, which routes through
 * onCancel to the listener, so back-press or outside-touch cancellation ends the same way.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class SendBlockoutNotificationsNoneConfirmationFragment extends PlanningCenterOnlineBaseDialogFragment {

    /**
     * Host activities implement this: onConfirm for the positive button, and onCancel for any
     * cancellation of the dialog.
     */
    public interface SendBlockoutNotificationsNoneConfirmationDialogListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Assigned in onAttach and null before attachment, which is why onCancel checks it.
     */
    private SendBlockoutNotificationsNoneConfirmationDialogListener listener;

    public static final String TAG = SendBlockoutNotificationsNoneConfirmationFragment.class.getSimpleName();

    public static SendBlockoutNotificationsNoneConfirmationFragment newInstance() {
        return new SendBlockoutNotificationsNoneConfirmationFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.blockout_notifications_none_title)
                .setMessage(R.string.blockout_notifications_none_message)
                .setPositiveButton(R.string.blockout_notifications_none_positive_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Relies on onAttach having set the listener; otherwise attachment would
                        // already have failed with a ClassCastException.
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(R.string.blockout_notifications_none_negative_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Uses cancel() rather than dismiss() so the fragment's onCancel runs and
                        // the host is notified.
                        dialog.cancel();
                    }
                })
                .create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (SendBlockoutNotificationsNoneConfirmationDialogListener) activity;
        } catch (ClassCastException e) {
            // The host activity does not implement the listener interface
            throw new ClassCastException(activity.toString() + " must implement SendBlockoutNotificationsNoneConfirmationDialogListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }
}
