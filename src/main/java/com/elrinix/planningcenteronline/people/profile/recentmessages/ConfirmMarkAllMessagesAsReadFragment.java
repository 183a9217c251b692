/*
 * Asks the user to confirm marking all messages as read. The positive button posts a
 * MarkAllMessagesAsReadEvent on the global bus, and the negative button dismisses the dialog. The
 * dialog does no marking itself and needs no message data, because whatever subscribes to the
 * event acts on it. The dialog is built fresh in onCreateDialog, so a recreated fragment shows the
 * same dialog.
 */
package com.elrinix.planningcenteronline.people.profile.recentmessages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.people.profile.recentmessages.events.MarkAllMessagesAsReadEvent;

public class ConfirmMarkAllMessagesAsReadFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = ConfirmMarkAllMessagesAsReadFragment.class.getSimpleName();

    public static ConfirmMarkAllMessagesAsReadFragment newInstance() {
        return new ConfirmMarkAllMessagesAsReadFragment();
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor after
     * configuration changes or process restore, so this constructor must stay.
     */
    public ConfirmMarkAllMessagesAsReadFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.person_recent_messages_mark_all_as_read_confirmation_title)
                .setMessage(R.string.person_recent_messages_mark_all_as_read_confirmation_message)
                .setPositiveButton(R.string.person_recent_messages_mark_all_as_read_confirmation_positive_button_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is not dismissed explicitly here because AlertDialog buttons
                        // close the dialog on their own after the listener runs.
                        markAllAsRead();
                    }
                })
                .setNegativeButton(R.string.person_recent_messages_mark_all_as_read_confirmation_negative_button_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }

    /**
     * Each call posts a new event instance; nothing is returned, and the outcome is left to bus
     * subscribers.
     */
    protected void markAllAsRead() {
        BusProvider.getBus().post(new MarkAllMessagesAsReadEvent());
    }
}
