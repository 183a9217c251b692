/*
 * Asks the user to confirm deleting an attachment. A positive answer posts a
 * ConfirmDeleteAttachmentEvent on the shared bus. The event carries no data, so whatever handles
 * it must already know which attachment is meant. A negative answer only dismisses the dialog.
 */
package com.elrinix.planningcenteronline.attachments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.planningcenteronline.attachments.events.ConfirmDeleteAttachmentEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;

public class DeleteAttachmentConfirmationFragment extends PlanningCenterOnlineAlertDialogFragment {

    /**
     * The fully qualified class name, used as the fragment tag so lookups by tag find this dialog.
     */
    public static final String FRAGMENT_TAG = DeleteAttachmentConfirmationFragment.class.getName();

    private void confirmDelete() {
        BusProvider.getBus().post(new ConfirmDeleteAttachmentEvent());
    }

    /**
     * Takes no arguments, so nothing has to be restored from a bundle after recreation.
     */
    static DeleteAttachmentConfirmationFragment newInstance() {
        return new DeleteAttachmentConfirmationFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.confirm_delete_attachment_title)
                .setMessage(R.string.confirm_delete_attachment_message)
                .setPositiveButton(R.string.confirm_delete_attachment_positive_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The alert dialog closes itself after a button click, so only the event
                        // post is needed here.
                        confirmDelete();
                    }
                })
                .setNegativeButton(R.string.confirm_delete_attachment_negative_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }
}
