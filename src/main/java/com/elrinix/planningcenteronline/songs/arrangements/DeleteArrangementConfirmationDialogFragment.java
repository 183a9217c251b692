/*
 * Asks the user to confirm deleting an arrangement. Confirming posts a
 * DeleteArrangementConfirmedEvent on the scoped bus for a subscriber to act on, while the negative
 * button only dismisses the dialog. The fragment takes no arguments, so newInstance just
 * constructs it.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.songs.arrangements.events.DeleteArrangementConfirmedEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DeleteArrangementConfirmationDialogFragment extends PlanningCenterOnlineBaseDialogFragment {

    /**
     * The tag is the fully qualified class name, used to tell this dialog apart among fragments by
     * tag.
     */
    public static final String TAG = "com.elrinix.planningcenteronline.songs.arrangements.DeleteArrangementConfirmationDialogFragment";

    private void onDeleteConfirmed() {
        getScopedBus().post(new DeleteArrangementConfirmedEvent());
    }

    /**
     * The factory is package-private, so only classes in this package create the dialog through
     * it.
     */
    static DeleteArrangementConfirmationDialogFragment newInstance() {
        return new DeleteArrangementConfirmationDialogFragment();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                getActivity())

                .setTitle(R.string.song_delete_arrangement_alert_title)
                .setMessage(R.string.song_delete_arrangement_alert_message)
                .setPositiveButton(R.string.song_delete_arrangement_positive_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The AlertDialog closes itself after a button click. This handler only
                        // needs to post the event.
                        onDeleteConfirmed();
                    }
                })
                .setNegativeButton(R.string.song_delete_arrangement_negative_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                });

        return builder.create();

    }



}
