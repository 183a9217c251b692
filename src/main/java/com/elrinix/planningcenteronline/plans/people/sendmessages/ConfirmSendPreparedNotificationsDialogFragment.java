/*
 * Builds a confirmation dialog asking whether to send a number of prepared notifications, with the
 * count taken from the fragment arguments set in newInstance. The message text is the singular
 * string when the count is 1 and the plural string otherwise, and in both cases the count is
 * formatted into it. Confirming posts a ConfirmSendPreparedNotificationsEvent on the shared bus so
 * a subscriber elsewhere does the sending; cancelling only dismisses the dialog.
 */
package com.elrinix.planningcenteronline.plans.people.sendmessages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.plans.people.sendmessages.events.ConfirmSendPreparedNotificationsEvent;

import java.util.Locale;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmSendPreparedNotificationsDialogFragment extends PlanningCenterOnlineAlertDialogFragment {
    public static final String TAG = "ConfirmSendPreparedNotificationsDialogFragment";

    /**
     * The count goes into the arguments bundle rather than a field so onCreateDialog can read it
     * again after the fragment is recreated.
     */
    static ConfirmSendPreparedNotificationsDialogFragment newInstance(int preparedNotificationsCount) {
        ConfirmSendPreparedNotificationsDialogFragment f = new ConfirmSendPreparedNotificationsDialogFragment();
        Bundle args = new Bundle();
        args.putInt("prepared_notifications_count", preparedNotificationsCount);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        // With a count of 3 the plural string is chosen and 3 is formatted into it; with 1 the
        // singular string is used. Locale.US keeps digit formatting fixed whatever the device
        // locale.
        Dialog dialog = builder
                .setTitle(R.string.plan_people_text_send_prepared_notifications_title)
                .setMessage(String.format(
                        Locale.US,
                        (getArguments().getInt("prepared_notifications_count") == 1)
                                ? getString(R.string.plan_people_text_send_prepared_notifications_message_single)
                                : getString(R.string.plan_people_text_send_prepared_notifications_message_multiple),
                        getArguments().getInt("prepared_notifications_count")))
                .setPositiveButton(R.string.plan_people_text_send_prepared_notifications_positive_label,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendPreparedNotifications();
                            }
                        })
                .setNegativeButton(R.string.plan_people_text_send_prepared_notifications_negative_label,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        }).create();
        return dialog;
    }

    /**
     * The dialog only announces the confirmation on the bus and keeps no reference to whoever
     * performs the send.
     */
    protected void sendPreparedNotifications() {
        BusProvider.getBus().post(new ConfirmSendPreparedNotificationsEvent());
    }
}
